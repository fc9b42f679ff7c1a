/*
 * Runs the update gate against an HTTP server on a free loopback port that serves version.json
 * with the body and status each test sets. Each test starts the activity and waits, using real
 * sleeps and looper idling, until the server has been hit. For a 200 it also waits until the gate
 * has stamped last_check in its preferences, which are reached through updateGate.extra. The test
 * then checks the overlay, the banner, the block on the page and what was stored.
 */
package com.garberix.app;

import static com.garberix.app.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cache.InstallSourceCache;

/**
 * The update gate against a local server that serves version.json. Its own sandbox (by the
 * instrumented package) gives it an AppUrls that reads app.base.url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.url")
public class UpdateGateTest {
    private static HttpServer server;
    /**
     * These are volatile because the server's handler thread reads body and status and writes
     * agent, while the test thread does the opposite.
     */
    private static volatile String body;
    private static volatile int status;
    private static volatile String agent;
    private static final AtomicInteger hits = new AtomicInteger();

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/version.json", exchange -> {
            // Records the User-Agent and counts the hit before replying, so tests can wait on hits
            // and check the header.
            agent = exchange.getRequestHeaders().getFirst("User-Agent");
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The positive length sends a fixed Content-Length equal to the UTF-8 byte count.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("app.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stop() {
        System.clearProperty("app.base.url");
        server.stop(0);
    }

    @Before
    public void reset() {
        // Clears the install source that one test sets, so each test starts from the default, and
        // resets status to 200 and hits to 0.
        InstallSourceCache.source = null;
        status = 200;
        hits.set(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 300 rounds of 10 ms real sleep plus 16 ms of looper time, then fails if done
        // is still false.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(16);
        }
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity startWith(String json) throws InterruptedException {
        body = json;
        MainActivity activity = AppTestSupport.start();
        SharedPreferences prefs = (SharedPreferences) activity.updateGate.extra;
        // For a non-200 status there is no stamp to wait for, so the hit alone ends the wait. The
        // extra sleep and idle after it let the result reach the screen.
        await(() -> hits.get() > 0 && (status != 200 || prefs.getLong("last_check", 0) > 0));
        Thread.sleep(100);
        idle(100);
        return activity;
    }

    @Test
    public void requiredShowsTheOverlayAndBlocksThePage() throws Exception {
        // minVersionCode 2 makes the update required. The overlay names latestVersionName, the
        // splash is hidden, the page is blocked and the WebView is paused.
        MainActivity activity = startWith("{\"minVersionCode\": 2, \"latestVersionCode\": 3, \"latestVersionName\": \"3.0\"}");
        assertEquals(View.VISIBLE, activity.binding.hardUpdateOverlay.getVisibility());
        assertEquals("Update required", activity.binding.hardUpdateTitle.getText().toString());
        assertEquals("This version is no longer supported. Please install version 3.0 to continue.",
                activity.binding.hardUpdateMessage.getText().toString());
        assertEquals(View.GONE, activity.binding.splash.getVisibility());
        assertTrue(activity.blocked && shadowOf(activity.webView).wasOnPauseCalled());

        // a later NONE lifts the block
        body = "{\"minVersionCode\": 1, \"latestVersionCode\": 1}";
        // true forces a check, and with minVersionCode 1 the answer clears the block and hides the
        // overlay.
        activity.checkForUpdates(true);
        await(() -> !activity.blocked);
        assertEquals(View.GONE, activity.binding.hardUpdateOverlay.getVisibility());
    }

    @Test
    public void hintShowsTheBannerWhoseDismissRemembersTheVersion() throws Exception {
        // A higher latestVersionCode with an apkUrl shows the banner, and its button opens that
        // URL.
        MainActivity activity = startWith("{\"latestVersionCode\": 4, \"latestVersionName\": \"4.0\", \"apkUrl\": \"https://www.webcasino.example/app.apk\"}");
        assertEquals(View.VISIBLE, activity.binding.softUpdateBanner.getVisibility());
        assertEquals("Version 4.0 is available.", activity.binding.softUpdateMessage.getText().toString());
        activity.binding.softUpdateButton.performClick();
        assertEquals("https://www.webcasino.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.binding.softUpdateDismissButton.performClick();
        assertEquals(View.GONE, activity.binding.softUpdateBanner.getVisibility());
        SharedPreferences prefs = (SharedPreferences) activity.updateGate.extra;
        // Dismissing stores the version code that was offered, here 4.
        assertEquals(4, prefs.getInt("dismissed_version", -1));

        // the dismissed version is not offered again
        hits.set(0);
        // Resetting the stamp and forcing a check fetches the same answer again, and the stored
        // dismissal keeps the banner hidden.
        prefs.edit().putLong("last_check", 0).commit();
        activity.checkForUpdates(true);
        await(() -> hits.get() > 0 && prefs.getLong("last_check", 0) > 0);
        Thread.sleep(100);
        idle(100);
        assertEquals(View.GONE, activity.binding.softUpdateBanner.getVisibility());
    }

    @Test
    public void storeHintUsesItsMessageAndOpensTheStore() throws Exception {
        // With playStoreAvailable, the message field replaces the default text and the button
        // opens the store details link.
        MainActivity activity = startWith("{\"latestVersionCode\": 1, \"playStoreAvailable\": true, \"message\": \"New games inside\"}");
        assertEquals("New games inside", activity.binding.softUpdateMessage.getText().toString());
        assertEquals("Open Google Play", activity.binding.softUpdateButton.getText().toString());
        activity.binding.softUpdateButton.performClick();
        assertEquals("market://details?id=org.example.client", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeInstallsGetNoHint() throws Exception {
        // An install source of playstore suppresses both the banner and the overlay, even with a
        // much newer version.
        InstallSourceCache.source = "playstore";
        MainActivity activity = startWith("{\"latestVersionCode\": 9, \"playStoreAvailable\": true}");
        assertEquals(View.GONE, activity.binding.softUpdateBanner.getVisibility());
        assertEquals(View.GONE, activity.binding.hardUpdateOverlay.getVisibility());
    }

    @Test
    public void noneShowsNeitherAndTheNextCheckWaitsAnHour() throws Exception {
        MainActivity activity = startWith("{\"minVersionCode\": 1, \"latestVersionCode\": 1}");
        assertEquals(View.GONE, activity.binding.softUpdateBanner.getVisibility());
        assertEquals(View.GONE, activity.binding.hardUpdateOverlay.getVisibility());
        // A non-forced check right after a stamped one makes no request, so hits stays at 1.
        activity.checkForUpdates(false);
        Thread.sleep(200);
        idle(50);
        assertEquals(1, hits.get());
        // The request carries the same user agent suffix as the WebView.
        assertTrue(agent.endsWith(" CasinoApp/1.0.0 (Android; webcasino; prod; apk)"));
    }

    @Test
    public void notFoundLeavesTheScreenAndStampsNothing() throws Exception {
        // A 404 changes nothing on screen: there is no block, the splash stays, and last_check
        // remains 0.
        status = 404;
        MainActivity activity = startWith("{\"minVersionCode\": 5}");
        assertEquals(View.GONE, activity.binding.hardUpdateOverlay.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.splash.getVisibility());
        assertFalse(activity.blocked);
        assertEquals(0, ((SharedPreferences) activity.updateGate.extra).getLong("last_check", 0));
    }
}
