package ui.popup;

public interface ShowableMenu {
    /** Whether the menu is showing. */
    boolean b();
}
