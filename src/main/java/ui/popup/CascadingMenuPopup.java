/*
 * Overrides only item choice: a plain item is performed and dismisses the popup, while a submenu
 * item opens another list beside the current one.
 */
package ui.popup;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ListPopupWindow;

/** Like StandardMenuPopup, and a submenu item opens its submenu's list beside its own. */
public final class CascadingMenuPopup extends MenuPopup {

    public CascadingMenuPopup(Context context, View anchor, int defStyleAttr, boolean overflowOnly) {
        super(context, defStyleAttr, overflowOnly);
        this.anchor = anchor;
    }

    @Override
    protected void onItemChosen(MenuBuilder items, MenuItemImpl item, ListPopupWindow list) {
        if (!item.hasSubMenu()) {
            super.onItemChosen(items, item, list);
            return;
        }
        View listView = list.getListView();
        // The offsets shift the new list right by the list's width and up by its height; for
        // example, a 300-by-200 list gives 300 and -200.
        showList((MenuBuilder) item.getSubMenu(), listView, listView.getWidth(), -listView.getHeight());
    }
}
