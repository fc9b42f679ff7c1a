/*
 * CoordinatorLayout behavior that lays out its child through an overridable layoutChild, which
 * defaults to the parent's standard layout, then records the child's resulting top and left in a
 * ViewOffsetHelper.
 */
package ui.behavior;


import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;


public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior<View> {
    public ViewOffsetHelper offsetHelper;

    @Override // androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        // Created lazily and bound to the first child laid out; later calls reuse it for that same
        // view.
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }
        ViewOffsetHelper helper = this.offsetHelper;
        View offsetView = helper.view;
        helper.layoutTop = offsetView.getTop();
        helper.layoutLeft = offsetView.getLeft();
        offsetView.offsetTopAndBottom(0 - (offsetView.getTop() - helper.layoutTop));
        offsetView.offsetLeftAndRight(0 - (offsetView.getLeft() - helper.layoutLeft));
        // Returning true tells CoordinatorLayout the behavior has handled the child's layout.
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }
}
