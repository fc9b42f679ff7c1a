/*
 * Parses each page message as JSON and acts only on the login event, passing its payload's
 * customerId to MainActivity.reportLogin. Any other event is dropped, and a message that fails to
 * parse is logged.
 */
package bridge;

import android.util.Log;
import android.webkit.WebView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewFeature;

import com.garberix.app.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** The page's side of the bridge: messages {"event": …, "payload": …} posted by bridge.js. */
public final class AppBridge {
    public final WebView webView;
    public final MainActivity host;
    public final boolean supported;
    /**
     * Overwritten by every message, so it refers to the sender of the most recent one.
     */
    public JavaScriptReplyProxy replyProxy;

    public AppBridge(WebView webView, MainActivity host) {
        this.webView = webView;
        this.host = host;
        this.supported = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
                && WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT);
    }

    public void onMessage(WebMessageCompat message, JavaScriptReplyProxy replyProxy) {
        this.replyProxy = replyProxy;
        try {
            JSONObject json = new JSONObject(message.getData());
            if ("login".equals(json.optString("event"))) {
                JSONObject payload = json.optJSONObject("payload");
                // A missing payload and a missing customerId both report null; for example,
                // {"event":"login"} calls reportLogin(null).
                host.reportLogin(payload == null ? null : payload.optString("customerId", null));
            }
        } catch (JSONException | RuntimeException e) {
            Log.w("AppBridge", "bad message from page", e);
        }
    }
}
