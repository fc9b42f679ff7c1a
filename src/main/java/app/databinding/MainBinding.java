/*
 * Holds the views of the main layout. The constructor stores each argument in its matching final
 * field and does nothing else, so each field is fixed for the binding's lifetime and no view is
 * looked up or checked here.
 */
package app.databinding;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** Views of layout main, looked up by MainActivity.onCreate. */
public final class MainBinding {
    public final FrameLayout fullscreenContainer;
    public final ImageView splashLogo;
    public final LinearLayout splash;
    public final TextView offlineMessage;
    public final MaterialButton offlineRetryButton;
    public final TextView offlineTitle;
    public final LinearLayout offlineView;
    public final ProgressBar progress;
    public final FrameLayout root;
    public final MaterialButton hardUpdateButton;
    public final MaterialCardView softUpdateBanner;
    public final MaterialButton softUpdateButton;
    public final MaterialButton softUpdateDismissButton;
    public final TextView hardUpdateMessage;
    public final TextView hardUpdateTitle;
    public final TextView softUpdateMessage;
    public final LinearLayout hardUpdateOverlay;
    public final WebView webView;

    /**
     * Arguments are positional, and several share a type (TextView, MaterialButton, LinearLayout,
     * FrameLayout). A caller that swaps two of them still compiles but binds the wrong view, so
     * keep the call in the same order as this list.
     */
    public MainBinding(FrameLayout fullscreenContainer, ImageView splashLogo, LinearLayout splash,
            TextView offlineMessage, MaterialButton offlineRetryButton, TextView offlineTitle,
            LinearLayout offlineView, ProgressBar progress, FrameLayout root,
            MaterialButton hardUpdateButton, MaterialCardView softUpdateBanner,
            MaterialButton softUpdateButton, MaterialButton softUpdateDismissButton,
            TextView hardUpdateMessage, TextView hardUpdateTitle, TextView softUpdateMessage,
            LinearLayout hardUpdateOverlay, WebView webView) {
        // There are no null checks: a missing view is stored as null and only fails where it is
        // later used.
        this.fullscreenContainer = fullscreenContainer;
        this.splashLogo = splashLogo;
        this.splash = splash;
        this.offlineMessage = offlineMessage;
        this.offlineRetryButton = offlineRetryButton;
        this.offlineTitle = offlineTitle;
        this.offlineView = offlineView;
        this.progress = progress;
        this.root = root;
        this.hardUpdateButton = hardUpdateButton;
        this.softUpdateBanner = softUpdateBanner;
        this.softUpdateButton = softUpdateButton;
        this.softUpdateDismissButton = softUpdateDismissButton;
        this.hardUpdateMessage = hardUpdateMessage;
        this.hardUpdateTitle = hardUpdateTitle;
        this.softUpdateMessage = softUpdateMessage;
        this.hardUpdateOverlay = hardUpdateOverlay;
        this.webView = webView;
    }
}
