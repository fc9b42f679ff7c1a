/*
 * Shows a MenuBuilder through MenuPopupHelper, anchored to a button in a real AppCompat activity,
 * and checks which popup kind it builds and what its lists hold. helper() puts the anchor on
 * screen before the helper is built, because show needs an anchor in the window. JUnit makes a
 * fresh instance for each test, so every test gets its own activity, menu and anchor.
 */
package ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupHelperTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final MenuBuilder menu = new MenuBuilder(activity);
    private final Button anchor = new Button(activity);

    private MenuPopupHelper helper() {
        activity.setContentView(anchor);
        return new MenuPopupHelper(activity, menu, anchor, false, 0, 0);
    }

    @Test
    public void showsTheItemsAndAChosenOneRunsAndCloses() {
        boolean[] chosen = new boolean[1];
        menu.add("Deposit").setOnMenuItemClickListener(item -> chosen[0] = true);
        menu.add("Withdraw");
        menu.add("Help");
        MenuPopupHelper helper = helper();
        helper.show(0, 0, false, false);
        MenuPopup popup = helper.popup;
        assertTrue(popup instanceof StandardMenuPopup && helper.isShowing());
        ListView list = popup.lists.get(0).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking the first row runs that item's click listener and dismisses the popup.
        list.performItemClick(null, 0, 0);
        assertTrue(chosen[0]);
        assertFalse(popup.b());
        // Dismissal clears the helper's popup, so getPopup builds a new one instead of returning
        // the old one.
        assertNull(helper.popup);
        assertNotSame(popup, helper.getPopup());
    }

    @Test
    public void offsetsAndEpicenterApplyWhenAsked() {
        menu.add("Deposit");
        MenuPopupHelper helper = helper();
        // The offsets apply because the third argument is true; the expected rectangle is 48
        // pixels square and centred on (30, 40).
        helper.show(30, 40, true, false);
        assertEquals(30, helper.popup.lists.get(0).getHorizontalOffset());
        assertEquals(40, helper.popup.lists.get(0).getVerticalOffset());
        assertEquals(new Rect(6, 16, 54, 64), helper.popup.g);
    }

    @Test
    @Config(qualifiers = "w800dp-h900dp")
    public void largeDisplaysCascadeIntoSubmenus() {
        menu.addSubMenu("Games").add("Slots");
        MenuPopupHelper helper = helper();
        helper.show(0, 0, false, false);
        assertTrue(helper.popup instanceof CascadingMenuPopup);
        // Clicking the submenu row opens a second list holding the submenu's single item.
        helper.popup.lists.get(0).getListView().performItemClick(null, 0, 0);
        assertEquals(2, helper.popup.lists.size());
        assertEquals(1, helper.popup.lists.get(1).getListView().getAdapter().getCount());
    }
}
