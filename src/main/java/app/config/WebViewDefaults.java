/*
 * Turns on JavaScript, DOM storage and script-opened windows for a WebView, and sets its user
 * agent from AppUrls using the view's own context.
 */
package app.config;

import android.webkit.WebSettings;
import android.webkit.WebView;

import app.url.AppUrls;

/** Settings shared by the main WebView and its popups. */
public final class WebViewDefaults {
    private WebViewDefaults() {
    }

    public static void applyTo(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with the line above, this lets window.open reach onCreateWindow.
        settings.setSupportMultipleWindows(true);
        settings.setUserAgentString(AppUrls.getUserAgent(webView.getContext()));
    }
}
