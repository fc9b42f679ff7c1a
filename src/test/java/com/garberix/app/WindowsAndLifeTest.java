/*
 * Drives MainActivity under Robolectric through the calls that its WebView, the back dispatcher,
 * incoming intents and the ActivityController would make, then checks views, window flags,
 * orientation and the shadow WebViews' records. The two helpers stand in for the page engine: they
 * call the WebChromeClient that the activity installed on its main WebView. Tests that build the
 * activity themselves pause the choreographer first, so that frame callbacks stay queued instead
 * of running during setup. Each test relies on the order of its own calls, for example a popup
 * opened before fullscreen so that back presses can be checked one layer at a time.
 */
package com.garberix.app;

import static com.garberix.app.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/** Popups, fullscreen video, back navigation, deep links and the activity's life cycle. */
@RunWith(RobolectricTestRunner.class)
public class WindowsAndLifeTest {

    /**
     * Returns the chrome client's answer, which is true when a popup was accepted; the message
     * carries a WebViewTransport on the main looper, as onCreateWindow expects, so the client can
     * hand its new WebView back through it.
     */
    private static boolean openPopup(MainActivity activity) {
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, activity.webView.new WebViewTransport());
        return shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, message);
    }

    /**
     * The callback sets hidden[0] only when the activity calls onCustomViewHidden, which lets a
     * test see whether this fullscreen view was dismissed.
     */
    private static WebChromeClient.CustomViewCallback enterFullscreen(MainActivity activity, boolean[] hidden) {
        WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;
        shadowOf(activity.webView).getWebChromeClient().onShowCustomView(new View(activity), callback);
        return callback;
    }

    @Test
    public void onePopupOpensOverThePageAndCloses() {
        MainActivity activity = AppTestSupport.start();
        // The first request is accepted and the popup is laid over the page inside the root view,
        // with scripts enabled and both clients installed.
        assertTrue(openPopup(activity));
        WebView popup = activity.popups.popupView;
        assertSame(activity.binding.root, popup.getParent());
        assertTrue(popup.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(popup).getWebChromeClient() != null && shadowOf(popup).getWebViewClient() != null);
        // A second request is refused while a popup is already open, so at most one popup exists
        // at a time.
        assertFalse(openPopup(activity));

        // Asking to close with the main WebView leaves the popup in place; only onCloseWindow
        // called with the popup itself detaches it, destroys it and clears the field.
        activity.popups.close(activity.webView);
        assertSame(popup, activity.popups.popupView);
        shadowOf(activity.webView).getWebChromeClient().onCloseWindow(popup);
        assertNull(activity.popups.popupView);
        assertNull(popup.getParent());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void fullscreenVideoTakesTheScreenAndGivesItBack() {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        boolean[] hidden = new boolean[1];
        enterFullscreen(activity, hidden);
        assertEquals(View.VISIBLE, activity.binding.fullscreenContainer.getVisibility());
        assertEquals(1, activity.binding.fullscreenContainer.getChildCount());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // A second fullscreen request while one is showing is dismissed at once through its own
        // callback, and the container still holds a single child.
        boolean[] second = new boolean[1];
        enterFullscreen(activity, second);
        assertTrue(second[0]);

        RuntimeEnvironment.setQualifiers("+land"); // the device turns: the activity and its video stay
        // assertSame shows that the activity handles this configuration change itself rather than
        // being rebuilt, so the video survives the rotation.
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(1, activity.binding.fullscreenContainer.getChildCount());
        // Back leaves fullscreen: the callback fires, both views swap back, orientation returns to
        // unspecified and keep-screen-on is cleared.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, activity.binding.fullscreenContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void rootIsPaddedByBarsAndKeyboardButNotInFullscreen() {
        MainActivity activity = AppTestSupport.start();
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 3, 16))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build();
        ViewCompat.dispatchApplyWindowInsets(activity.binding.root, insets);
        View root = activity.binding.root;
        // Left, top and right come from the bars (1, 24, 3), while the bottom takes the keyboard's
        // 300 over the bars' 16.
        assertEquals("1,24,3,300", root.getPaddingLeft() + "," + root.getPaddingTop() + "," + root.getPaddingRight() + "," + root.getPaddingBottom());
        // In fullscreen the same insets give no padding at all, so the video can cover the whole
        // screen.
        enterFullscreen(activity, new boolean[1]);
        ViewCompat.dispatchApplyWindowInsets(activity.binding.root, insets);
        assertEquals("0,0,0,0", root.getPaddingLeft() + "," + root.getPaddingTop() + "," + root.getPaddingRight() + "," + root.getPaddingBottom());
    }

    @Test
    public void backLeavesFullscreenThenClosesThePopupThenGoesBackThenFinishes() {
        MainActivity activity = AppTestSupport.start();
        boolean[] hidden = new boolean[1];
        // The popup is opened before fullscreen so that each back press can be seen peeling off
        // exactly one layer.
        openPopup(activity);
        enterFullscreen(activity, hidden);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hidden[0]);
        assertTrue(activity.popups.popupView != null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(activity.popups.popupView);
        // Two history entries give the page somewhere to go back to, so the third press calls
        // goBack instead of finishing.
        shadowOf(activity.webView).pushEntryToHistory("https://www.webcasino.example/a");
        shadowOf(activity.webView).pushEntryToHistory("https://www.webcasino.example/b");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no popup, no fullscreen and no earlier page left, the fourth press finishes the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksOnAllowedHostsAreLoaded() {
        ShadowChoreographer.setPaused(true);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webcasino.example/promo?a=1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The allowed launch link has no ref_id of its own, so the app's ref_id is appended with
        // '&' after the existing query.
        assertEquals("https://webcasino.example/promo?a=1&ref_id=android_app_apk", shadowOf(activity.webView).getLastLoadedUrl());

        openPopup(activity);
        // A plain http link and a link to another host are both ignored, which is why the popup is
        // still open afterwards.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.webcasino.example/x")));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/x")));
        assertTrue(activity.popups.popupView != null);
        // An https link on the allowed host that already has a ref_id is loaded unchanged, and
        // loading it closes the popup.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.webcasino.example/live?ref_id=7")));
        assertEquals("https://www.webcasino.example/live?ref_id=7", shadowOf(activity.webView).getLastLoadedUrl());
        assertNull(activity.popups.popupView);

        // A launch link to another host is not loaded; the activity falls back to its home page,
        // with the ref_id added after '?'.
        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/x"))).setup().get();
        assertEquals("https://www.webcasino.example?ref_id=android_app_apk", shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void recreationRestoresThePageWithoutTheSplash() {
        ShadowChoreographer.setPaused(true);
        Bundle state = new Bundle();
        // The state is saved from one instance and handed to a fresh one, as the system does when
        // it recreates the activity.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(state);
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(View.GONE, recreated.binding.splash.getVisibility());
        assertEquals("https://www.webcasino.example?ref_id=android_app_apk", shadowOf(recreated.webView).getLastLoadedUrl());
    }

    @Test
    public void pauseResumeAndDestroyCleanUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        openPopup(activity);
        WebView popup = activity.popups.popupView;
        controller.pause();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled() && shadowOf(popup).wasOnPauseCalled());
        // Pausing pauses both WebViews and unregisters the network callback; resuming resumes both
        // WebViews and registers the same callback again.
        assertTrue(shadowOf(activity.connectivity.getValue()).getNetworkCallbacks().isEmpty());
        controller.resume();
        assertTrue(shadowOf(activity.webView).wasOnResumeCalled() && shadowOf(popup).wasOnResumeCalled());
        assertTrue(shadowOf(activity.connectivity.getValue()).getNetworkCallbacks().contains(activity.networkCallback));

        // A file left in the cache's camera folder must be gone after destroy; idle(10) runs
        // pending work first, so the deletion need not finish inside destroy itself.
        File camera = new File(activity.getCacheDir(), "camera");
        camera.mkdirs();
        File leftover = new File(camera, "capture.jpg");
        assertTrue(leftover.createNewFile());
        controller.pause().stop().destroy();
        idle(10);
        assertFalse(leftover.exists());
        assertTrue(shadowOf(popup).wasDestroyCalled() && shadowOf(activity.webView).wasDestroyCalled());
        // Destroy detaches the main WebView from its parent as well as destroying it and the
        // popup.
        assertNull(activity.webView.getParent());
    }
}
