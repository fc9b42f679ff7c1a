package host;

import android.webkit.WebView;

import app.webview.AppChromeClient;
import app.webview.AppWebViewClient;

import com.garberix.app.MainActivity;

/** Configures a popup WebView with the activity's own clients. */
public final class HostCallback {
    public final int type;
    public final MainActivity activity;

    public HostCallback(int type, MainActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    /** MainActivity ignores the popup's page events, since they come from another WebView. */
    public void configure(WebView popup) {
        popup.setWebViewClient(new AppWebViewClient(activity));
        popup.setWebChromeClient(new AppChromeClient(activity));
    }
}
