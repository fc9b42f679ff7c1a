package ui.behavior;

import android.view.View;

/** A view's position from its last layout, from which ViewOffsetBehavior offsets it. */
public final class ViewOffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }
}
