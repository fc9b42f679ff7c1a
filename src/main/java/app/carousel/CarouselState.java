package app.carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

/** Orientation-dependent access to a {@link CarouselLayoutManager}'s bounds. */
public final class CarouselState {
    public final int type;

    public CarouselLayoutManager layoutManager;
    public int orientation;

    public CarouselState(int type) {
        this.type = type;
    }

    /**
     * A containerSize of 1 maps to type 0 and any other value to type 1; the raw value is kept as
     * orientation.
     */
    public CarouselState(CarouselLayoutManager layoutManager, int containerSize) {
        this(containerSize == 1 ? 0 : 1);
        this.orientation = containerSize;
        this.layoutManager = layoutManager;
    }

    /** The helper for the layout manager's current orientation. */
    public static CarouselState of(CarouselLayoutManager layoutManager) {
        return new CarouselState(layoutManager, layoutManager.isHorizontal() ? 1 : 0);
    }

    /**
     * Returns 0 for orientation 0. Otherwise returns the width when right-to-left, else 0.
     */
    public final int orientation() {
        switch (orientation) {
            case 0:
                return 0;
        }
        return layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? layoutManager.getWidth() : 0;
    }
}
