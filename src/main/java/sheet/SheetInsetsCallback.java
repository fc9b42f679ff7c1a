package sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet's window-insets settings (which sides take the insets as padding or margin) and
 * the insets it last received.
 */
public final class SheetInsetsCallback {
    public final BottomSheetBehavior<?> behavior;
    public final boolean handleGestureInsets;

    public boolean paddingBottomSystemWindowInsets;
    public boolean paddingLeftSystemWindowInsets;
    public boolean paddingRightSystemWindowInsets;
    public boolean marginLeftSystemWindowInsets;
    public boolean marginRightSystemWindowInsets;
    public boolean marginTopSystemWindowInsets;

    public int insetTop;
    public int insetBottom;
    public int gestureInsetBottom;

    public SheetInsetsCallback(BottomSheetBehavior<?> behavior, boolean handleGestureInsets) {
        this.behavior = behavior;
        this.handleGestureInsets = handleGestureInsets;
    }
}
