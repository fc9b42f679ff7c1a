/*
 * Builds its own WindowInsetsImpl around the insets and reads the bottom edge of the systemBars
 * insets through it.
 */
package compat;

import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsInfo {
    public final WindowInsetsImpl impl;

    public WindowInsetsInfo(WindowInsetsCompat insets) {
        this.impl = new WindowInsetsImpl(insets);
    }

    /** The system window's bottom inset. */
    public int bottomInset() {
        return impl.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
    }
}
