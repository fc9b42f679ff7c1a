/*
 * Callback that gets a view with its insets and returns the insets to pass on.
 */
package compat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsInfo onApplyInsets(View view, WindowInsetsInfo insets);
}
