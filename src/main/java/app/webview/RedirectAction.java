/*
 * A routing outcome carrying the URL to load in the WebView instead of the original navigation, as
 * AppWebViewClient does with a browser_fallback_url. Equality and the hash depend only on url.
 */
package app.webview;

import F2.h;


import route.RouteAction;

public final class RedirectAction extends RouteAction {
    public final String url;

    public RedirectAction(String url) {
        this.url = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RedirectAction)) {
            return false;
        }
        RedirectAction redirectAction = (RedirectAction) obj;
        return h.a(this.url, redirectAction.url);
    }

    @Override
    public final int hashCode() {
        return this.url.hashCode();
    }

    @Override
    public final String toString() {
        return "Redirect(url=" + this.url + ")";
    }
}
