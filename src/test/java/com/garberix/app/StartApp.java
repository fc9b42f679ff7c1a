/*
 * Runs the real activity once, without assertions, and prints what it ends up showing, for
 * checking the app against a live or local server by hand. The loop runs up to 30 rounds of 100
 * ms. Each round sleeps in real time so work on other threads can progress, then idles the paused
 * main looper so anything posted back runs. It stops early once an update banner or overlay
 * appears.
 */
package com.garberix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.chromium.support_lib_glue.GlueWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=StartApp
 * (add -Dapp.base.url=http://127.0.0.1:8000 to point it at a local server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlueWebView.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // give the update check its time
        for (int i = 0; i < 30 && activity.binding.softUpdateBanner.getVisibility() != View.VISIBLE
                && activity.binding.hardUpdateOverlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("screen: " + screen(activity));
        System.out.println("bridge: " + (activity.bridge.supported ? "on" : "off"));
    }

    /**
     * Checks the views in order of precedence: the hard overlay first, then offline, then splash
     * or page, each with a note when the banner shows.
     */
    static String screen(MainActivity activity) {
        if (activity.binding.hardUpdateOverlay.getVisibility() == View.VISIBLE) return "hard update overlay";
        if (activity.binding.offlineView.getVisibility() == View.VISIBLE) return "offline";
        String banner = activity.binding.softUpdateBanner.getVisibility() == View.VISIBLE ? " with update banner" : "";
        if (activity.binding.splash.getVisibility() == View.VISIBLE) return "splash" + banner;
        return "page" + banner;
    }
}
