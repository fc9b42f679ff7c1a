/*
 * Hosts one full-screen WebView and builds native chrome around it: a splash, a progress bar, an
 * offline/error panel, a fullscreen container for custom views and update prompts. onCreate must
 * run first because it builds the binding, the WebView clients, the script bridge and the popup
 * manager, then loads a URL, and every later method uses those fields without null checks. WebView
 * callbacks then change the shared fields loadFailed, retryTask, pendingUrl and offline, and these
 * decide which panel is visible. Page-bound messages go through the bridge's reply proxy, or
 * through evaluateJavascript as a fallback. The network callback is registered in onResume and
 * unregistered in onPause.
 */
package com.garberix.app;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.view.WindowInsetsControllerCompat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import bridge.AppBridge;

import chooser.FileChooserHolder;

import app.databinding.MainBinding;

import host.HostCallback;

import app.listeners.DialogClickListener;
import app.listeners.DialogDismissListener;
import app.listeners.MainActivityCallbacks;
import app.listeners.MainActivityTask;
import app.listeners.NetworkListener;
import app.listeners.PermissionCallback;
import app.listeners.UpdateStateRenderer;
import app.listeners.ViewClickListener;

import navigation.BackPressCallback;

import popup.BridgeCallback;
import popup.PopupManager;

import tasks.DelayedErrorTask;

import app.update.UpdateDecision;

import app.url.AppUrls;

import app.webview.AppChromeClient;
import app.webview.AppWebViewClient;
import app.webview.FileChooserResultCallback;
import app.webview.WebViewEventListener;
import webview.WebViewHost;

import app.config.WebViewDefaults;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import recycler.UpdateGate;

/** Single-activity shell. */
public final class MainActivity extends AppCompatActivity implements WebViewHost, WebViewEventListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
     * newer activity's handle survives the destruction of an older one. It is weak, so the static
     * field does not keep a destroyed activity alive.
     */
    public static WeakReference<MainActivity> instance = null;

    public MainBinding binding;
    public WebView webView;

    public AppBridge bridge;

    /**
     * Set by showOfflineError and cleared by retry.
     */
    public boolean offline;
    /**
     * Set by HTTP and main-frame errors and reset in onPageStarted; onPageFinished checks it to
     * leave the error state in place.
     */
    public boolean loadFailed;
    /**
     * At most one pending delayed error task is posted on the root; the previous one is removed
     * before a new one is posted or when a new page starts.
     */
    public DelayedErrorTask retryTask;
    /**
     * The URL that retry reloads; when null, retry falls back to the base URL.
     */
    public String pendingUrl;

    /**
     * Holds this activity and the "update_gate" preferences; checkForUpdates reads last_check from
     * its extra field.
     */
    public UpdateGate updateGate;

    public FileChooserHolder fileChooser;
    public SharedPreferences push;

    public PopupManager popups;

    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Once set, onReceivedSslError returns at once, so at most one SSL dialog appears per activity
     * instance.
     */
    public boolean sslErrorShown;

    /**
     * When true, showOfflineError does nothing.
     */
    public boolean blocked;

    public PermissionCallback notifier;

    /**
     * Resolved on the first getValue call, which happens in onResume or onPause.
     */
    public final Lazy<ConnectivityManager> connectivity = LazyKt.lazy(() -> getSystemService(ConnectivityManager.class));

    /**
     * A single instance, so the object registered in onResume is the same one onPause unregisters.
     */
    public final NetworkListener networkCallback = new NetworkListener(this);

    public final ActivityResultLauncher<String[]> permissionLauncher;

    public MainActivity() {
        // Result launchers must be registered before the activity is started; registering here in
        // the constructor meets that requirement.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new MainActivityCallbacks(this));
    }

    /**
     * Uses the intent's data only when AppUrls accepts it; a null intent, missing data or a
     * rejected URL falls back to the base URL. A ref_id parameter is appended only when none is
     * present, so "page?x=1" becomes "page?x=1&ref_id=<tag>", while "page?ref_id=a" loads
     * unchanged.
     */
    public final void loadIntentUrl(@Nullable Intent intent) {
        String deepLink = null;
        if (intent != null) {
            String data = intent.getDataString();
            if (data != null && AppUrls.isAllowedUrl(data)) deepLink = data;
        }
        String url = deepLink != null ? deepLink : AppUrls.BASE_URL;
        String finalUrl = url;
        Uri uri = Uri.parse(url);
        // getQueryParameter returns null only when the key is absent; an empty ref_id value counts
        // as present and is kept.
        if (uri.getQueryParameter("ref_id") == null) {
            finalUrl = uri.buildUpon().appendQueryParameter("ref_id", AppUrls.getAppSourceTag(this)).build().toString();
        }
        Log.i("MainActivity", "loading " + finalUrl);
        webView.loadUrl(finalUrl);
    }

    /**
     * Does nothing unless a custom view is showing. The field is cleared before any UI work, so a
     * nested call returns early.
     */
    public final void exitCustomView() {
        WebChromeClient.CustomViewCallback cb = customViewCallback;
        if (cb == null) return;
        customViewCallback = null;
        binding.fullscreenContainer.removeAllViews();
        binding.fullscreenContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // Undoes the fullscreen state: system bars, orientation lock and keep-screen-on; it then
        // asks for insets again so the root re-applies its padding.
        Window w = getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(w, binding.root);
        int sdk = Build.VERSION.SDK_INT;
        // bring back the system bars hidden while in fullscreen
        controller.show(WindowInsetsCompat.Type.systemBars());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewCompat.requestApplyInsets(binding.root);
        // The chrome client's callback runs last, after the WebView is visible again.
        cb.onCustomViewHidden();
    }

    /**
     * Logs at most the first four characters of customerId ("ABCDEFG" logs "ABCD", "AB" logs "AB",
     * null logs "null"). It then sends a notificationPermission event whose payload is
     * {"notificationPermission":"unsupported"}. JSONException and anything else thrown are
     * rethrown unchecked through sneakyThrow.
     */
    public final void reportLogin(@Nullable String customerId) {
        try {
            String masked = customerId == null
                    ? null
                    : customerId.substring(0, Math.min(4, customerId.length()));
            Log.i("MainActivity", "login reported by page (customer " + masked + "…)");
            AppBridge b = bridge;

            JSONObject payload = new JSONObject().put("notificationPermission", "unsupported");
            WebView bridgeView = (WebView) b.webView;
            String message = new JSONObject().put("event", "notificationPermission")
                    .put("payload", payload).toString();
            // The reply proxy is tried first; on success the method returns and the fallback is
            // skipped.
            JavaScriptReplyProxy replyProxy = b.replyProxy;
            if (replyProxy != null) {
                try {
                    replyProxy.postMessage(message);
                    return;
                } catch (Exception ignored) {
                    // A proxy that threw is dropped, so this call and later ones take the
                    // evaluateJavascript path until a new proxy is set.
                    b.replyProxy = null;
                }
            }
            // fall back to the page's JS object when no reply channel is available
            if (AppUrls.isAllowedUrl(bridgeView.getUrl())) {
                // The event name is quoted with JSONObject.quote, while payload is inserted as a
                // raw JSON object literal through its toString.
                bridgeView.evaluateJavascript("window.CasinoApp && window.CasinoApp.__emit("
                        + JSONObject.quote("notificationPermission") + ", " + payload + ")", null);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Store updates first try the market: scheme and, when no app handles it, open the web listing
     * instead. Otherwise the APK URL is opened with ACTION_VIEW, and a null apkUrl does nothing.
     */
    public final void handleAction(UpdateDecision action) {
        if (action.viaPlayStore) {
            Intent market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=org.example.client"));
            try {
                startActivity(market);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=org.example.client")));
            }
            return;
        }
        String apk = action.apkUrl;
        if (apk == null) return;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk)));
    }

    /**
     * Loads the stored URL directly, so the ref_id step of loadIntentUrl does not apply here.
     */
    public final void retry() {
        binding.offlineView.setVisibility(View.GONE);
        offline = false;
        webView.loadUrl(pendingUrl != null ? pendingUrl : AppUrls.BASE_URL);
    }

    /**
     * Unless forced, returns while at most 3600000 ms (one hour) has passed since last_check. A
     * missing last_check reads as 0, so the elapsed time is huge and the check runs. onCreate
     * forces the check and onResume does not.
     */
    public final void checkForUpdates(boolean force) {
        UpdateGate gate = updateGate;
        if (!force && System.currentTimeMillis()
                - ((SharedPreferences) gate.extra).getLong("last_check", 0L) <= 3600000L) return;

        // lifecycle-bound coroutine scope, created once and cached on the lifecycle
        // The renderer runs on every call that gets past the throttle, whether the scope was just
        // created or reused.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> UpdateStateRenderer.INSTANCE.render(this, continuation));
    }

    /**
     * Stores url and offline for a later retry. The splash is hidden without a fade so the panel
     * shows at once.
     */
    public final void showOfflineError(@Nullable String url, @StringRes int titleRes,
            @StringRes int bodyRes, boolean offline) {
        if (blocked) return;
        hideSplash(false);
        this.pendingUrl = url;
        this.offline = offline;
        ProgressBar progress = binding.progress;
        progress.setVisibility(View.GONE);
        binding.offlineTitle.setText(titleRes);
        // The body string is formatted with a second string resource as its argument.
        binding.offlineMessage.setText(getString(bodyRes, getString(2131755044)));
        binding.offlineView.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the splash logo to 55% alpha over 900 ms and runs task 0 when the fade ends normally;
     * hideSplash cancels this animation, and a cancelled animation skips the end action.
     */
    public final void dimPage() {
        Runnable show = new MainActivityTask(this, 0);
        binding.splashLogo.animate()
                .alpha(0.55f)
                .setDuration(900)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(show)
                .start();
    }

    @Override
    public final void onPageStarted(WebView view, String url) {
        // Events from any WebView other than the main one are ignored here.
        if (view != webView) return;

        AppBridge b = bridge;
        // The reply proxy belongs to the previous document, so it is cleared; reportLogin uses the
        // fallback until a new proxy is set.
        b.replyProxy = null;

        loadFailed = false;
        // Cancelling the pending HTTP error task stops an error from the previous load from
        // showing over the new page.
        DelayedErrorTask pending = retryTask;
        if (pending != null) {
            binding.root.removeCallbacks(pending);
            retryTask = null;
        }

        ProgressBar progress = binding.progress;
        // Progress is reset to 0 without animation, then animated to 10 so the bar shows movement
        // straight away.
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(10, true);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslError error) {
        // Later SSL errors skip the dialog entirely.
        if (sslErrorShown) return;
        sslErrorShown = true;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(2131755217);
        builder.setMessage(2131755216);
        DialogClickListener positive = new DialogClickListener(this);
        builder.setPositiveButton(2131755080, positive);
        // The dismiss listener is separate from the positive button, so closing the dialog by
        // other means also reaches this activity.
        builder.setOnDismissListener(new DialogDismissListener(this));
        builder.show();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (view != webView) return;
        ProgressBar progress = binding.progress;
        // The progress bar is hidden whether the load succeeded or failed.
        progress.setVisibility(View.GONE);
        // After a failure the offline panel and splash stay as the error path left them.
        if (loadFailed) return;

        binding.offlineView.setVisibility(View.GONE);
        // A successful load hides any earlier error panel and fades the splash out.
        hideSplash(true);
    }

    @Override
    public final void onReceivedHttpError(WebView view, String url, int statusCode) {
        if (view != webView) return;
        // Errors are debounced: a new error replaces the pending task, and the task runs 2500 ms
        // later unless onPageStarted cancels it. Two errors 1 s apart leave one task carrying the
        // second url and status.
        loadFailed = true;
        DelayedErrorTask prev = retryTask;
        if (prev != null) binding.root.removeCallbacks(prev);
        DelayedErrorTask task = retryTask = new DelayedErrorTask(this, url, statusCode);
        binding.root.postDelayed(task, 2500);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // The splash screen is installed before super.onCreate, as the SplashScreen API
            // requires.
            SplashScreen.installSplashScreen(this);
            super.onCreate(savedInstanceState);
            instance = new WeakReference<>(this);

            View view = getLayoutInflater().inflate(2131427356, null, false);
            // look up every bound view; missingId names the first one that is absent
            int missingId;
            MainBinding views = null;
            // The labeled block is left by break at the first null result, leaving views null and
            // missingId set to that ID. MainBinding is built only when every result is non-null.
            lookup:
            {
                missingId = 2131230903;
                FrameLayout fullscreenContainer = (FrameLayout) L1.b_2.x(view, 2131230903);
                if (fullscreenContainer == null) break lookup;
                missingId = 2131230944;
                if ((LinearProgressIndicator) L1.b_2.x(view, 2131230944) == null) break lookup;
                missingId = 2131230945;
                ImageView splashLogo = (ImageView) L1.b_2.x(view, 2131230945);
                if (splashLogo == null) break lookup;
                missingId = 2131230946;
                LinearLayout splash = (LinearLayout) L1.b_2.x(view, 2131230946);
                if (splash == null) break lookup;
                missingId = 2131231021;
                TextView offlineMessage = (TextView) L1.b_2.x(view, 2131231021);
                if (offlineMessage == null) break lookup;
                missingId = 2131231022;
                MaterialButton offlineRetryButton = (MaterialButton) L1.b_2.x(view, 2131231022);
                if (offlineRetryButton == null) break lookup;
                missingId = 2131231023;
                TextView offlineTitle = (TextView) L1.b_2.x(view, 2131231023);
                if (offlineTitle == null) break lookup;
                missingId = 2131231024;
                LinearLayout offlineView = (LinearLayout) L1.b_2.x(view, 2131231024);
                if (offlineView == null) break lookup;
                missingId = 2131231057;
                ProgressBar progressBar = (ProgressBar) L1.b_2.x(view, 2131231057);
                if (progressBar == null) break lookup;
                FrameLayout rootLayout = (FrameLayout) view;
                missingId = 2131231183;
                MaterialButton updateFirstButton = (MaterialButton) L1.b_2.x(view, 2131231183);
                if (updateFirstButton == null) break lookup;
                missingId = 2131231184;
                MaterialCardView updateCard = (MaterialCardView) L1.b_2.x(view, 2131231184);
                if (updateCard == null) break lookup;
                missingId = 2131231185;
                MaterialButton updateSecondButton = (MaterialButton) L1.b_2.x(view, 2131231185);
                if (updateSecondButton == null) break lookup;
                missingId = 2131231186;
                MaterialButton updateButton = (MaterialButton) L1.b_2.x(view, 2131231186);
                if (updateButton == null) break lookup;
                missingId = 2131231187;
                TextView updateFirstText = (TextView) L1.b_2.x(view, 2131231187);
                if (updateFirstText == null) break lookup;
                missingId = 2131231188;
                TextView updateSecondText = (TextView) L1.b_2.x(view, 2131231188);
                if (updateSecondText == null) break lookup;
                missingId = 2131231189;
                TextView updateThirdText = (TextView) L1.b_2.x(view, 2131231189);
                if (updateThirdText == null) break lookup;
                missingId = 2131231190;
                LinearLayout updateLayout = (LinearLayout) L1.b_2.x(view, 2131231190);
                if (updateLayout == null) break lookup;
                missingId = 2131231200;
                WebView mainWebView = (WebView) L1.b_2.x(view, 2131231200);
                if (mainWebView == null) break lookup;
                views = new MainBinding(fullscreenContainer, splashLogo, splash, offlineMessage,
                        offlineRetryButton, offlineTitle, offlineView, progressBar, rootLayout,
                        updateFirstButton, updateCard, updateSecondButton, updateButton,
                        updateFirstText, updateSecondText, updateThirdText, updateLayout,
                        mainWebView);
            }
            if (views == null) {
                // The message names the first absent view by its resource name.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(view.getResources().getResourceName(missingId)));
            }

            binding = views;
            setContentView(binding.root);
            Window window = getWindow();
            // Edge-to-edge layout; the insets listener set below applies the system bar insets
            // instead.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            binding.root.setBackgroundColor(getColor(2131034147));

            FrameLayout root = binding.root;
            ViewCompat.setOnApplyWindowInsetsListener(root, new MainActivityCallbacks(this));

            Window window1 = getWindow();
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window1, binding.root);
            int sdk = Build.VERSION.SDK_INT;
            // Status bar icons use the light-on-dark style.
            controller.setAppearanceLightStatusBars(false);

            // A recreated activity hides the splash at once; only a fresh launch runs the dim
            // animation.
            if (savedInstanceState != null) {
                binding.splash.setVisibility(View.GONE);
            } else {
                dimPage();
            }

            FileChooserHolder chooser = new FileChooserHolder();
            chooser.activity = this;
            // Registering in onCreate is still before the activity starts, so these launchers are
            // valid. Index 0 and 1 choose which result branch each callback handles.
            chooser.pickLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new FileChooserResultCallback(chooser, 0)
            );
            chooser.captureLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new FileChooserResultCallback(chooser, 1)
            );
            fileChooser = chooser;

            // Read in onResume.
            push = getSharedPreferences("push", Context.MODE_PRIVATE);

            UpdateGate gate = new UpdateGate();
            gate.target = this;
            gate.extra = getSharedPreferences("update_gate", Context.MODE_PRIVATE);
            updateGate = gate;

            binding.softUpdateDismissButton.setOnClickListener(new ViewClickListener(this, 0));

            webView = binding.webView;
            // Defaults are applied before the clients are set, and both clients send events back
            // to this activity through WebViewEventListener.
            WebViewDefaults.applyTo(webView);
            webView.setWebViewClient(new AppWebViewClient(this));
            webView.setWebChromeClient(new AppChromeClient(this));

            AppBridge appBridge = new AppBridge(webView, this);
            this.bridge = appBridge;
            // A missing or unreadable asset throws, and sneakyThrow rethrows it, so onCreate
            // fails.
            InputStream inputStream = getAssets().open("bridge.js");
            Charset charset = StandardCharsets.UTF_8;
            BufferedReader reader1 = new BufferedReader(new InputStreamReader(inputStream, charset),
                    8192);
            String script;
            // On failure, closeFinally closes the reader and keeps the original exception primary.
            // On success, the reader is closed below.
            try {
                script = TextStreamsKt.readText(reader1);
            } catch (Throwable throwable) {
                try {
                    throw throwable;
                } finally {
                    CloseableKt.closeFinally(reader1, throwable);
                }
            }
            reader1.close();
            // When the bridge is unsupported, only a warning is logged and the page runs without
            // the injected script or listener.
            if (!appBridge.supported) {
                Log.w("AppBridge", "WebView too old for WebMessageListener/DocumentStartScript" +
                        " - bridge disabled");
            } else {
                Set origins = AppUrls.ALLOWED_URLS;
                BridgeCallback onMessage = new BridgeCallback(11, appBridge);
                // Even when supported is true, a missing feature ends onCreate with
                // UnsupportedOperationException.
                if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }

                // Messages are accepted only from frames whose origin matches ALLOWED_URLS.
                WebViewCompat.addWebMessageListener(webView,
                        "__casinoAppNative",
                        origins,
                        onMessage);
                if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                    throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                }
                // The script runs before page scripts in every matching frame on each navigation,
                // so it must be added once, not per page.
                WebViewCompat.addDocumentStartJavaScript(webView, script, origins);
                Log.i("AppBridge", "bridge installed for " + origins);
            }

            // The popup manager shares the root layout and reports back through a host callback of
            // kind 3.
            PopupManager popupManager = new PopupManager(
                    binding.root,
                    new HostCallback(3, this));
            popups = popupManager;

            binding.offlineRetryButton.setOnClickListener(new ViewClickListener(this, 1));

            // Tied to this activity's lifecycle, so the callback is removed on destroy.
            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this));

            if (savedInstanceState != null) {
                Bundle savedInstanceState1 = savedInstanceState;
                webView.restoreState(savedInstanceState1);
                // A restored WebView with no URL loads the base URL; the intent's deep link is not
                // used in this case.
                if (webView.getUrl() == null) loadIntentUrl(null);
            } else {
                loadIntentUrl(getIntent());
            }

            // Each creation runs a forced update check, whatever the throttle says.
            checkForUpdates(true);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void onDestroy() {
        if (instance != null && instance.get() == this) instance = null;
        DelayedErrorTask cb = retryTask;
        // Stops a delayed error task from running against a destroyed activity.
        if (cb != null) binding.root.removeCallbacks(cb);

        FileChooserHolder c = fileChooser;
        try {
            // Deletes the files in the cache's camera directory; listFiles returns null when the
            // directory is missing, and any failure is ignored.
            File[] files = new File(((MainActivity) c.activity).getCacheDir(), "camera").listFiles();
            if (files != null) for (File f : files) f.delete();
        } catch (Exception ignored) {
        }

        PopupManager popupManager = popups;
        popupManager.close((WebView) popupManager.popupView);

        // The WebView is detached from the hierarchy before destroy, then super.onDestroy runs
        // last.
        binding.root.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent.
        setIntent(intent);
        String url = intent.getDataString();
        // Intents with no data or a URL outside the allowed set are ignored.
        if (url == null || !AppUrls.isAllowedUrl(url)) return;
        PopupManager popupManager = popups;
        popupManager.close((WebView) popupManager.popupView);
        // The popup is closed first, then the URL loads as given, without the ref_id step.
        webView.loadUrl(url);
    }

    @Override
    public final void onPause() {
        try {
            ConnectivityManager m = connectivity.getValue();
            // Unregistering a callback that was never registered, for example when registration
            // failed in onResume, throws; that is swallowed here.
            m.unregisterNetworkCallback(networkCallback);
        } catch (Exception ignored) {
        }
        // Pauses the main WebView and any open popup so their timers and media stop while the
        // activity is in the background.
        webView.onPause();
        PopupManager popupManager = popups;
        WebView p = (WebView) popupManager.popupView;
        if (p != null) p.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
        PopupManager popupManager = popups;
        WebView p = (WebView) popupManager.popupView;
        if (p != null) p.onResume();
        try {
            ConnectivityManager m = connectivity.getValue();
            // Listens only for networks with internet capability; a failed registration is logged
            // and the activity keeps running.
            m.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build(),
                    networkCallback);
        } catch (Exception e) {
            Log.w("MainActivity", "cannot register network callback", e);
        }
        // The unforced check here is throttled to once per hour by last_check.
        checkForUpdates(false);
        SharedPreferences pushManager = push;
        pushManager.getBoolean("fcm_token_dirty", false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward state; onCreate restores it when savedInstanceState is
        // non-null.
        webView.saveState(outState);
    }

    @Override
    public final void onReceivedMainFrameError(WebView view, String url, String description) {
        if (view != webView) return;
        // Unlike HTTP errors, this shows the offline panel at once with offline set to true;
        // loadFailed keeps onPageFinished from hiding it.
        loadFailed = true;
        showOfflineError(url, 2131755197, 2131755195, true);
    }

    public final void hideSplash(boolean smooth) {
        // Does nothing unless the splash is visible, so repeated calls are harmless.
        if (binding.splash.getVisibility() != View.VISIBLE) return;
        // Cancelling stops the dim animation's end action from running.
        binding.splashLogo.animate().cancel();
        if (!smooth) {
            binding.splash.setVisibility(View.GONE);
            return;
        }
        Runnable hide = new MainActivityTask(this, 2);
        // The smooth path fades the splash over 250 ms, then runs task 2.
        binding.splash.animate().alpha(0f).setDuration(250).withEndAction(hide).start();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T adds no runtime check, so checked throwables pass through
        // unchecked. Because the return type is RuntimeException, callers can write throw
        // sneakyThrow(t) to end the path; the method itself never returns.
        throw (T) thrown;
    }
}
