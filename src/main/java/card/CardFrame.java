package card;

import android.graphics.Rect;
import android.view.View;

/** A card's view with its requested content padding and the padding its shadow takes. */
public final class CardFrame {
    public final View view;
    public final Rect contentPadding = new Rect();
    public final Rect shadowPadding = new Rect();

    public CardFrame(View view) {
        this.view = view;
    }

    public static void applyPadding(CardFrame frame, int left, int top, int right, int bottom) {
        frame.view.setPadding(left, top, right, bottom);
    }
}
