/*
 * Forwards each posted message and its reply proxy straight to AppBridge.onMessage; the view, the
 * source origin and the frame flag are not passed on.
 */
package popup;

import android.net.Uri;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import bridge.AppBridge;

/** The web message listener that hands each message from the page to the bridge. */
public final class BridgeCallback implements WebViewCompat.WebMessageListener {
    public final int type;
    public final AppBridge bridge;

    public BridgeCallback(int type, AppBridge bridge) {
        this.type = type;
        this.bridge = bridge;
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin,
            boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        // There is no origin or main-frame check here, so a message from any frame the listener
        // covers reaches the bridge.
        bridge.onMessage(message, replyProxy);
    }
}
