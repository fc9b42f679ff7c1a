/*
 * Provides the two data-free outcomes: HANDLED consumes a navigation, and PASS_THROUGH lets the
 * WebView load it.
 */
package app.webview;

import route.RouteAction;

/** Routing outcomes that carry no data. */
public final class RouteActionType extends RouteAction {
    public RouteActionType() {

    }

    public static final RouteActionType HANDLED = new RouteActionType();
    public static final RouteActionType PASS_THROUGH = new RouteActionType();
}
