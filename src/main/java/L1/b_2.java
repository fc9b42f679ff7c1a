package L1;

import android.view.View;
import android.view.ViewGroup;

/** View binding's child-view lookup, under the short name that the compiled callers use. */
public final class b_2 {
    private b_2() {
    }

    /** Finds the view with the id among the root's descendants, not the root itself. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T x(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return (T) found;
        }
        return null;
    }
}
