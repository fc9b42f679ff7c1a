package ui.popup;

import android.widget.PopupWindow;

/** The popup's dismiss listener: a dismissed popup ends the helper's popup too. */
public final class ForwardingListener implements PopupWindow.OnDismissListener {
    public final MenuPopupHelper helper;

    public ForwardingListener(MenuPopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        helper.dismiss();
    }
}
