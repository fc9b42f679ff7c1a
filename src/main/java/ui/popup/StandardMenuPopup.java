package ui.popup;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/** Shows the menu's visible items in one list anchored to the view. */
public final class StandardMenuPopup extends MenuPopup {

    public StandardMenuPopup(Context context, MenuBuilder menu, View anchor, int defStyleAttr,
            boolean overflowOnly) {
        super(context, defStyleAttr, overflowOnly);
        this.menu = menu;
        this.anchor = anchor;
    }
}
