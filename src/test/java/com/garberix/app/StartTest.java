/*
 * Checks the state right after start: the base URL with its ref_id query loaded behind the visible
 * splash, the WebView settings, and the user agent suffix.
 */
package com.garberix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsBaseUrlWithRefIdBehindTheSplash() {
        MainActivity activity = AppTestSupport.start();
        assertEquals("https://www.webcasino.example?ref_id=android_app_apk",
                shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.binding.splash.getVisibility());
        WebSettings settings = activity.webView.getSettings();
        // JavaScript, DOM storage and multiple windows must all be on.
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.supportMultipleWindows());
        // The app's tag is appended to the default user agent, so only the ending is fixed.
        assertTrue(settings.getUserAgentString().endsWith(" CasinoApp/1.0.0 (Android; webcasino; prod; apk)"));
        // without the WebView's message-listener features the page loads with the bridge off
        assertFalse(activity.bridge.supported);
    }
}
