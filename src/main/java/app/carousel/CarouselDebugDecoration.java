package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;


/** Decoration that draws a line along the carousel's edge for each entry in {@link #items}. */
public final class CarouselDebugDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final List items = Collections.unmodifiableList(new ArrayList<>());

    public CarouselDebugDecoration() {
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void onDrawOver(Canvas canvas, RecyclerView recyclerView) {
        // Stroke width is reset from a dimension resource on every draw, replacing the
        // constructor's 5.
        paint.setStrokeWidth(recyclerView.getResources().getDimension(2131099887));
        Iterator iterator = this.items.iterator();
        while (iterator.hasNext()) {
            CarouselItem item = (CarouselItem) iterator.next();
            item.getClass();
            // blend 0xFFFF00FF toward 0xFF0000FF at ratio 0
            float inverseRatio = 1.0f - 0.0f;
            // Each channel is blended as to * ratio + from * (1 - ratio). At ratio 0 this yields
            // -65281 exactly: red = 0 * 0 + 255 * 1 = 255.
            float alpha = Color.alpha(-16776961) * 0.0f + Color.alpha(-65281) * inverseRatio;
            float red = Color.red(-16776961) * 0.0f + Color.red(-65281) * inverseRatio;
            float green = Color.green(-16776961) * 0.0f + Color.green(-65281) * inverseRatio;
            float blue = Color.blue(-16776961) * 0.0f + Color.blue(-65281) * inverseRatio;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // If isHorizontal(), the line is vertical at x = 0. Otherwise it is horizontal at y =
            // 0.
            boolean horizontal = ((CarouselLayoutManager) recyclerView.getLayoutManager()).isHorizontal();
            int start = 0;
            if (horizontal) {
                // line from the top edge to the bottom edge
                CarouselState startState = CarouselState.of((CarouselLayoutManager) recyclerView.getLayoutManager());
                // Orientation 0 keeps the top at 0. Any other starts at the top padding.
                switch (startState.orientation) {
                    case 0:
                        break;
                    default:
                        start = startState.layoutManager.getPaddingTop();
                        break;
                }
                float top = start;
                CarouselState endState = CarouselState.of((CarouselLayoutManager) recyclerView.getLayoutManager());
                int bottom;
                // Orientation 0 ends at the full height, any other at height minus bottom padding.
                switch (endState.orientation) {
                    case 0:
                        bottom = endState.layoutManager.getHeight();
                        break;
                    default: {
                        RecyclerView.LayoutManager manager = endState.layoutManager;
                        bottom = manager.getHeight() - manager.getPaddingBottom();
                        break;
                    }
                }
                canvas.drawLine(0.0f, top, 0.0f, bottom, paint);
            } else {
                // line from the left edge to the right edge
                CarouselState startState = CarouselState.of((CarouselLayoutManager) recyclerView.getLayoutManager());
                // Mirrors the vertical case: only orientation 0 starts at the left padding.
                switch (startState.orientation) {
                    case 0:
                        start = startState.layoutManager.getPaddingLeft();
                        break;
                    default:
                        break;
                }
                float left = start;
                CarouselState endState = CarouselState.of((CarouselLayoutManager) recyclerView.getLayoutManager());
                int right;
                // Orientation 0 ends at width minus right padding, any other at the full width.
                switch (endState.orientation) {
                    case 0: {
                        RecyclerView.LayoutManager manager = endState.layoutManager;
                        right = manager.getWidth() - manager.getPaddingRight();
                        break;
                    }
                    default:
                        right = endState.layoutManager.getWidth();
                        break;
                }
                canvas.drawLine(left, 0.0f, right, 0.0f, paint);
            }
        }
    }
}
