package com.garberix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void pauseFrames() {
        // the splash logo pulses until the page finishes: frames run only as a test advances the clock
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void startLoadsBaseUrlWithRefIdBehindTheSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://www.webcasino.example?ref_id=android_app_apk",
                shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.binding.splash.getVisibility());
    }
}
