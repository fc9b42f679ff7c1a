/*
 * Drives the JavaScript bridge the way a page would. Each test starts the activity and fetches the
 * listener that start-up registered in SupportLibReflectionUtil.installed. It then calls the
 * listener's onPostMessage with message and reply-proxy objects built from handlers. Replies the
 * app sends through the proxy collect in replies, which belongs to one test instance, so each test
 * starts with it empty. Other tests call the activity or the installed WebViewClient directly and
 * check what reaches the WebView.
 */
package com.garberix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_glue.GlueWebView;
import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The JavaScript bridge, with a WebView that has the message-listener features (the glue
 * stand-in). Its own sandbox (by the instrumented package) keeps the WebView's cached features
 * from the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "bridge", shadows = GlueWebView.class)
public class BridgeTest {

    private final List<String> replies = new ArrayList<>();

    /** The page posts a message to the listener that onCreate installed. */
    private void post(MainActivity activity, String data, boolean withReplyProxy) throws Throwable {
        // The key pairs the listener with the page-side object name. If the key is missing, the
        // cast yields null and the invoke below throws a NullPointerException.
        InvocationHandler listener = (InvocationHandler) SupportLibReflectionUtil.installed.get("listener:__casinoAppNative");
        // The message answers getData with the raw string, getPorts and getSupportedFeatures with
        // empty arrays, and any other call with null.
        InvocationHandler message = (proxy, method, args) -> method.getName().equals("getData") ? data
                : method.getName().equals("getPorts") ? new InvocationHandler[0] : method.getName().equals("getSupportedFeatures") ? new String[0] : null;
        // getOrCreatePeer runs the Callable it receives and returns its result. postMessage
        // records the sent string, so replies holds every answer in order.
        InvocationHandler replyProxy = (proxy, method, args) -> {
            if (method.getName().equals("getOrCreatePeer")) return ((Callable<?>) args[0]).call();
            if (method.getName().equals("postMessage")) replies.add((String) args[0]);
            return null;
        };
        // The arguments follow the boundary method's signature: the activity's WebView, the
        // message, the allowed origin as the source, true for the main frame, and the proxy or
        // null.
        listener.invoke(null, WebMessageListenerBoundaryInterface.class.getMethod("onPostMessage", WebView.class,
                InvocationHandler.class, Uri.class, boolean.class, InvocationHandler.class),
                new Object[] {activity.webView, message, Uri.parse("https://www.webcasino.example"), true, withReplyProxy ? replyProxy : null});
    }

    @Test
    public void loginReachesReportLoginAndTheAnswerTheReplyProxy() throws Throwable {
        MainActivity activity = AppTestSupport.start();
        // Under the GlueWebView shadow the features exist, so start-up turns the bridge on and
        // registers the listener for both the www origin and the bare origin.
        assertTrue(activity.bridge.supported);
        assertArrayEquals(new String[] {"https://www.webcasino.example", "https://webcasino.example"},
                (String[]) SupportLibReflectionUtil.installed.get("listenerOrigins"));
        assertTrue(((String) SupportLibReflectionUtil.installed.get("script")).contains("window.CasinoApp"));

        // A login event yields exactly one reply, the notification permission state, which is
        // unsupported here.
        post(activity, "{\"event\": \"login\", \"payload\": {\"customerId\": \"C-12345\"}}", true);
        assertEquals("[{\"event\":\"notificationPermission\",\"payload\":{\"notificationPermission\":\"unsupported\"}}]", replies.toString());
        // An unknown event and input that is not JSON send nothing, so the count stays at one.
        post(activity, "{\"event\": \"other\"}", true);
        post(activity, "not json", true);
        assertEquals(1, replies.size());
    }

    @Test
    public void withoutAProxyTheAnswerGoesToAnAllowedPageOnly() {
        MainActivity activity = AppTestSupport.start();
        // With no reply proxy stored, reportLogin evaluates an __emit call in the page instead.
        activity.reportLogin("C-12345");
        assertEquals("window.CasinoApp && window.CasinoApp.__emit(\"notificationPermission\", {\"notificationPermission\":\"unsupported\"})",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Once the WebView is on another host, reportLogin evaluates nothing, so the marker stays
        // the last script.
        activity.webView.loadUrl("https://evil.example/");
        activity.webView.evaluateJavascript("marker", null);
        activity.reportLogin(null);
        assertEquals("marker", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aNewPageDropsTheReplyProxy() throws Throwable {
        MainActivity activity = AppTestSupport.start();
        post(activity, "{\"event\": \"login\", \"payload\": {\"customerId\": \"C-1\"}}", true);
        // Starting any page, even one on the allowed host, clears the proxy that the login stored.
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "https://www.webcasino.example/", null);
        assertNull(activity.bridge.replyProxy);
    }
}
