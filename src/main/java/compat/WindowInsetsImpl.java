/*
 * Wraps one WindowInsetsCompat and forwards getInsets to it, so a WindowInsetsCompat.Type mask
 * yields that mask's combined insets.
 */
package compat;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsImpl {
    public final WindowInsetsCompat insets;

    public WindowInsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    /** typeMask is a WindowInsetsCompat.Type mask. */
    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }
}
