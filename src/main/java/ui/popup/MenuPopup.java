package ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu shown as a list popup anchored to a view. Choosing an item performs it and closes the
 * popup; subclasses decide what a submenu item does.
 */
public abstract class MenuPopup implements ShowableMenu {
    /** Epicenter bounds of the popup's transitions, or null. */
    public Rect g;

    public final Context context;
    public final int defStyleAttr;
    public final boolean overflowOnly;
    public MenuBuilder menu;
    public View anchor;
    public MenuPresenter.Callback callback;
    public PopupWindow.OnDismissListener dismissListener;
    public boolean overlapAnchor;
    public boolean forceShowIcon;
    public int gravity;
    public int horizontalOffset;
    public int verticalOffset;
    /** The open lists, the root menu's first. */
    public final List<ListPopupWindow> lists = new ArrayList<>();

    protected MenuPopup(Context context, int defStyleAttr, boolean overflowOnly) {
        this.context = context;
        this.defStyleAttr = defStyleAttr;
        this.overflowOnly = overflowOnly;
    }

    /** Adds the menu. */
    public void l(MenuBuilder menu) {
        this.menu = menu;
    }

    /** Sets the dismiss listener. */
    public void r(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Sets the anchor. */
    public void n(View anchor) {
        this.anchor = anchor;
    }

    /** Sets the callback. */
    public void i(MenuPresenter.Callback callback) {
        this.callback = callback;
    }

    /** Sets whether the popup overlaps its anchor. */
    public void o(boolean overlapAnchor) {
        this.overlapAnchor = overlapAnchor;
    }

    /** Sets the gravity. */
    public void p(int gravity) {
        this.gravity = gravity;
    }

    /** Sets whether icons are shown. */
    public void s(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    /** Sets the horizontal offset. */
    public void q(int x) {
        this.horizontalOffset = x;
    }

    /** Sets the vertical offset. */
    public void t(int y) {
        this.verticalOffset = y;
    }

    @Override
    public boolean b() {
        return !lists.isEmpty() && lists.get(0).isShowing();
    }

    /** Shows the menu. */
    public void e() {
        if (b()) return;
        ListPopupWindow list = showList(menu, anchor, horizontalOffset, verticalOffset);
        list.setOnDismissListener(() -> {
            // the root list's dismissal closes the submenus and ends the popup
            for (int i = lists.size() - 1; i > 0; i--) lists.get(i).dismiss();
            lists.clear();
            if (callback != null) callback.onCloseMenu(menu, true);
            if (dismissListener != null) dismissListener.onDismiss();
        });
    }

    public void dismiss() {
        if (!lists.isEmpty()) lists.get(0).dismiss();
    }

    /** Shows the visible items of items in a list anchored to anchor at the given offsets. */
    protected ListPopupWindow showList(MenuBuilder items, View anchor, int x, int y) {
        ListPopupWindow list = new ListPopupWindow(context, null, defStyleAttr);
        ArrayList<MenuItemImpl> visible = items.getVisibleItems();
        List<CharSequence> titles = new ArrayList<>();
        for (MenuItemImpl item : visible) titles.add(item.getTitle());
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        list.setAnchorView(anchor);
        list.setModal(true);
        list.setDropDownGravity(gravity);
        list.setOverlapAnchor(overlapAnchor);
        list.setHorizontalOffset(x);
        list.setVerticalOffset(y);
        list.setEpicenterBounds(g);
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                onItemChosen(items, visible.get(position), list));
        lists.add(list);
        list.show();
        return list;
    }

    /** Performs a chosen item and closes the popup. */
    protected void onItemChosen(MenuBuilder items, MenuItemImpl item, ListPopupWindow list) {
        items.performItemAction(item, 0);
        dismiss();
    }
}
