/*
 * Receives page and main-frame failure events from AppWebViewClient, which sends HTTP errors only
 * for statuses 502, 503 and 504, with URLs as strings.
 */
package app.webview;

import android.net.http.SslError;
import android.webkit.WebView;

/** All webview events from [AppWebViewClient]. */
public interface WebViewEventListener {

  void onPageFinished(WebView webView, String url);

  void onPageStarted(WebView webView, String url);

  void onReceivedHttpError(WebView webView, String url, int statusCode);

  void onReceivedMainFrameError(WebView webView, String url, String description);

  void onReceivedSslError(WebView webView, SslError sslError);
}
