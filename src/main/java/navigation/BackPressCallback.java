/*
 * Enabled from construction, it handles every back press, checks the activity's state in a fixed
 * priority and acts on the first match only.
 */
package navigation;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.garberix.app.MainActivity;

/** Back: leaves fullscreen, else closes the popup, else goes back in the page, else finishes. */
public final class BackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // Fullscreen is checked first, so a popup left open under a custom view survives that
        // press and closes on the next one.
        WebView popup = activity.popups.popupView;
        if (activity.customViewCallback != null) {
            activity.exitCustomView();
        } else if (popup != null) {
            activity.popups.close(popup);
        } else if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
