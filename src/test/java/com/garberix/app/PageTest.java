/*
 * Checks how the WebViewClient and WebChromeClient installed at start-up drive the screen. This
 * covers the progress bar and splash, where links go, the offline screen and its delayed
 * server-error variant, SSL and HTTP-auth handling, and reloading. Each test gets a fresh activity
 * from start and calls the client methods as the WebView would. It then advances the paused main
 * looper with idle, so delayed hides, fades and retries run before the views are checked.
 */
package com.garberix.app;

import static com.garberix.app.AppTestSupport.idle;
import static com.garberix.app.AppTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

/** Page life cycle, link routing, error screens and retry, through the clients onCreate installs. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    private MainActivity activity;
    private WebViewClient client;

    @Before
    public void start() {
        activity = AppTestSupport.start();
        // The client comes from the WebView's shadow, so the tests exercise exactly what onCreate
        // installed.
        client = shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Sends a main-frame request with no headers. A result of true means the app handled the URL
     * and the WebView must not load it.
     */
    private boolean route(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, request(url, true, Collections.emptyMap()));
    }

    /**
     * Builds a response with an empty body. The headers may be null, to cover responses that have
     * none.
     */
    private static WebResourceResponse response(int status, Map<String, String> headers) {
        return new WebResourceResponse("text/html", "utf-8", status, "Error", headers, new ByteArrayInputStream(new byte[0]));
    }

    @Test
    public void progressAndSplashHandOff() {
        client.onPageStarted(activity.webView, "https://www.webcasino.example/", null);
        assertEquals(View.VISIBLE, activity.binding.progress.getVisibility());
        // Progress 100 does not hide the bar at once. The hide is delayed, and 300 ms later the
        // bar is gone.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.VISIBLE, activity.binding.progress.getVisibility());
        idle(300);
        assertEquals(View.GONE, activity.binding.progress.getVisibility());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        idle(100);
        // A new page begins while the hide from the earlier progress 100 is still pending.
        client.onPageStarted(activity.webView, "https://www.webcasino.example/next", null);
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 30);
        idle(150); // the next page still loads when the last page's hide runs
        assertEquals(View.VISIBLE, activity.binding.progress.getVisibility());
        // Finishing the page starts the splash hand-off. A second later the splash is gone and its
        // alpha is back at 1, so the fade does not leave it transparent.
        client.onPageFinished(activity.webView, "https://www.webcasino.example/");
        idle(1000);
        assertEquals(View.GONE, activity.binding.splash.getVisibility());
        assertEquals(1f, activity.binding.splash.getAlpha(), 0f);
    }

    @Test
    public void splashLogoPulsesWhileTheSplashShows() {
        // Samples the logo's alpha every 50 ms for 3 s. min holds the lowest value seen, and after
        // holds the highest value seen once min has dropped below 0.56.
        float min = 1f;
        float after = 0f;
        for (int i = 0; i < 60; i++) {
            idle(50);
            float alpha = activity.binding.splashLogo.getAlpha();
            min = Math.min(min, alpha);
            if (min < 0.56f) after = Math.max(after, alpha);
        }
        // The pulse bottoms out at 0.55 and then climbs back to full opacity.
        assertEquals(0.55f, min, 0.01f);
        assertEquals(1f, after, 0.01f);
    }

    @Test
    public void webSchemesStayOthersOpenTheirApp() {
        // Web and about URLs return false and load in the WebView. Other schemes, such as mailto,
        // start an activity with the same data.
        assertFalse(route("https://www.webcasino.example/games"));
        assertFalse(route("about:blank"));
        assertTrue(route("mailto:help@webcasino.example"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@webcasino.example", started.getDataString());
    }

    @Test
    public void intentUrlsLoseTheirComponentAndSelector() {
        assertTrue(route("intent://scan/#Intent;scheme=zxing;component=com.evil/.Steal;end"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("zxing://scan/", started.getDataString());
    }

    @Test
    public void unhandledIntentFallsBackToUrlThenStoreThenToast() {
        // With activity checking on, Robolectric throws for any intent that nothing resolves.
        // Every launch here fails, so the fallbacks run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The decoded browser_fallback_url is loaded in the WebView.
        assertTrue(route("intent://x#Intent;scheme=foo;S.browser_fallback_url=https%3A%2F%2Fwww.webcasino.example%2Fhelp;end"));
        assertEquals("https://www.webcasino.example/help", shadowOf(activity.webView).getLastLoadedUrl());
        // With only a package and no fallback URL, the chain ends at the toast.
        assertTrue(route("intent://x#Intent;scheme=foo;package=com.example.wallet;end"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        // A javascript: fallback is not loaded, so the last loaded URL is still the help page.
        assertTrue(route("intent:#Intent;S.browser_fallback_url=javascript%3Aalert(1);end"));
        assertEquals("https://www.webcasino.example/help", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void mainFrameErrorShowsOfflineScreenAtOnce() {
        // A host-lookup failure on the main frame shows the offline screen at once and hides the
        // splash.
        client.onReceivedError(activity.webView, request("https://www.webcasino.example/", true, null), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());
        assertEquals(View.GONE, activity.binding.splash.getVisibility());
        assertEquals("You are offline", activity.binding.offlineTitle.getText().toString());
        assertTrue(activity.binding.offlineMessage.getText().toString().startsWith("Garberix "));
    }

    @Test
    public void serverErrorShowsAfterItsDelayUnlessANewLoadStarts() {
        // A 503 on the main frame waits: the screen is still hidden at 2 s and shown by 3 s. The
        // retry task is cleared once it has run.
        client.onReceivedHttpError(activity.webView, request("https://www.webcasino.example/", true, Collections.emptyMap()), response(503, null));
        idle(2000);
        assertEquals(View.GONE, activity.binding.offlineView.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, activity.binding.offlineView.getVisibility());
        assertEquals("Service unavailable", activity.binding.offlineTitle.getText().toString());
        assertNull(activity.retryTask);

        activity.retry();
        // A page start after the error cancels the pending screen, so it never appears.
        client.onReceivedHttpError(activity.webView, request("https://www.webcasino.example/", true, Collections.emptyMap()), response(502, null));
        client.onPageStarted(activity.webView, "https://www.webcasino.example/", null);
        idle(3000);
        assertEquals(View.GONE, activity.binding.offlineView.getVisibility());
    }

    @Test
    public void httpErrorsThatAreNotReportedLeaveThePage() {
        String url = "https://www.webcasino.example/";
        // None of these five schedules the error screen: a prefetch, a response that refuses
        // speculation, a 500, a subframe, and another host.
        client.onReceivedHttpError(activity.webView, request(url, true, Collections.singletonMap("Sec-Purpose", "prefetch;prerender")), response(503, null));
        client.onReceivedHttpError(activity.webView, request(url, true, Collections.emptyMap()), response(503, Collections.singletonMap("CF-Speculation-Refused", "1")));
        client.onReceivedHttpError(activity.webView, request(url, true, Collections.emptyMap()), response(500, null));
        client.onReceivedHttpError(activity.webView, request(url, false, Collections.emptyMap()), response(503, null));
        client.onReceivedHttpError(activity.webView, request("https://cdn.other.example/", true, Collections.emptyMap()), response(503, null));
        assertNull(activity.retryTask);
    }

    @Test
    public void sslErrorCancelsTheLoadAndShowsOneDialog() {
        // A one-element array lets the anonymous handler record the call.
        boolean[] cancelled = new boolean[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("www.webcasino.example", "CA", "20260101000000Z", "20270101000000Z"), "https://www.webcasino.example/");
        // The load is cancelled, and the second error shows no second dialog while the first is
        // still up.
        client.onReceivedSslError(activity.webView, handler, error);
        assertTrue(cancelled[0]);
        client.onReceivedSslError(activity.webView, handler, error);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ssl_error_message), message.getText().toString());
        // Dismissing the dialog clears sslErrorShown once the looper runs.
        dialog.dismiss();
        idle(50);
        assertFalse(activity.sslErrorShown);
    }

    @Test
    public void httpAuthIsCancelled() {
        boolean[] cancelled = new boolean[1];
        // The auth challenge is answered by cancelling it.
        client.onReceivedHttpAuthRequest(activity.webView, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "www.webcasino.example", "members");
        assertTrue(cancelled[0]);
    }

    @Test
    public void retryButtonReloadsTheFailedUrl() {
        activity.showOfflineError("https://www.webcasino.example/live", R.string.offline_title, R.string.offline_message, true);
        // The retry hides the offline screen and reloads the URL passed in as failed, not the base
        // URL.
        activity.binding.offlineRetryButton.performClick();
        assertEquals(View.GONE, activity.binding.offlineView.getVisibility());
        assertEquals("https://www.webcasino.example/live", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void networkBackReloadsAnOfflineScreen() {
        activity.showOfflineError("https://www.webcasino.example/live", R.string.offline_title, R.string.offline_message, true);
        // A network that comes back while the offline screen shows reloads the failed URL. The
        // idle lets any posted work run first.
        activity.networkCallback.onAvailable(ShadowNetwork.newInstance(1));
        idle(10);
        assertEquals("https://www.webcasino.example/live", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
