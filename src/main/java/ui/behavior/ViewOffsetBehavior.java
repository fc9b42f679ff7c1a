package ui.behavior;

import A.b_2;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.m_2;

public abstract class ViewOffsetBehavior extends b_2 {
    public m_2 offsetHelper;

    @Override // A.b_2
    public boolean g(CoordinatorLayout parent, View child, int layoutDirection) {
        // The parent lays out the child first, so the top and left captured below are its new
        // positions.
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            // The helper is created once and bound to the child passed on the first call.
            this.offsetHelper = new m_2(child);
        }
        m_2 helper = this.offsetHelper;
        View offsetView = helper.g;
        helper.h = offsetView.getTop();
        helper.i = offsetView.getLeft();
        offsetView.offsetTopAndBottom(0 - (offsetView.getTop() - helper.h));
        offsetView.offsetLeftAndRight(0 - (offsetView.getLeft() - helper.i));
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }
}
