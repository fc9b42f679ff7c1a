/*
 * Lazily builds a menu popup for an anchor view, picking a standard or cascading implementation
 * from the display's shorter side, and shows it, optionally around a given point. Callback,
 * gravity and overlapAnchor are copied into the popup only when it is built. dismiss drops the
 * popup, so the next show builds a fresh one with the current settings.
 */
package ui.popup;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

public class MenuPopupHelper {
    public final Context context;
    public final MenuBuilder menu;
    public final ForwardingListener forwarder;
    public final boolean isOverflowStyle;
    public final int defStyleAttr;

    public MenuPresenter.Callback callback;
    public PopupWindow.OnDismissListener dismissListener;
    public int gravity = Gravity.START;

    public View anchorView;
    public boolean overlapAnchor;
    public MenuPopup popup;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean isOverflowStyle, int defStyleAttr, int defStyleRes) {
        this.forwarder = new ForwardingListener(this);
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.isOverflowStyle = isOverflowStyle;
        this.defStyleAttr = defStyleAttr;
    }

    public final MenuPopup getPopup() {
        if (popup == null) {
            Context context = this.context;
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point displaySize = new Point();
            display.getRealSize(displaySize);
            // Uses the real display size and its shorter side, so the choice does not change with
            // rotation: a 1080x2340 screen compares 1080 against the dimension resource.
            int minSide = Math.min(displaySize.x, displaySize.y);
            int minWidthMajor = context.getResources().getDimensionPixelSize(2131099670);
            // large enough displays get the cascading popup
            if (minSide < minWidthMajor) {
                popup = new StandardMenuPopup(context, menu, anchorView, defStyleAttr, isOverflowStyle);
            } else {
                popup = new CascadingMenuPopup(context, anchorView, defStyleAttr, isOverflowStyle);
            }
            // Settings are handed over only here, at creation; changing the fields afterwards does
            // not reach a popup already built.
            popup.l(menu);
            popup.r(forwarder);
            popup.n(anchorView);
            popup.i(callback);
            popup.o(overlapAnchor);
            popup.p(gravity);
        }
        return popup;
    }

    public final boolean isShowing() {
        ShowableMenu menu = popup;
        // False when no popup has been built yet.
        return menu != null && menu.b();
    }

    public void dismiss() {
        popup = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public final void show(int x, int y, boolean useOffsets, boolean forceShowIcon) {
        MenuPopup menu = getPopup();
        menu.s(forceShowIcon);
        if (useOffsets) {
            int layoutDirection = anchorView.getLayoutDirection();
            int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
            // 5 is Gravity.RIGHT after start and end are resolved for the layout direction;
            // right-aligned popups move left by the anchor width, so x 300 with a 200px anchor
            // becomes 100.
            if ((absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 5) {
                x -= anchorView.getWidth();
            }
            menu.q(x);
            menu.t(y);
            // Half of 48dp in pixels: at density 2.0 this is 48, giving a 96px square centred on
            // (x, y).
            int width = (int) ((48.0f * context.getResources().getDisplayMetrics().density) / 2.0f);
            menu.g = new Rect(x - width, y - width, x + width, y + width);
        }
        menu.e();
    }
}
