package popup;

import android.view.ViewGroup;
import android.webkit.WebView;

import host.HostCallback;

/** Holds the one popup WebView that the page may open over itself. */
public final class PopupManager {
    public final ViewGroup container;
    public final HostCallback configurator;
    public WebView popupView;

    public PopupManager(ViewGroup container, HostCallback configurator) {
        this.container = container;
        this.configurator = configurator;
    }

    /** Ignores null and any WebView other than the open popup. */
    public void close(WebView window) {
        if (window == null || window != popupView) return;
        popupView = null;
        container.removeView(window);
        window.destroy();
    }
}
