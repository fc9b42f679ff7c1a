/*
 * Forwards WebView page and error events to a WebViewEventListener and decides where each
 * navigation goes. Failures are reported only for the main frame: network errors always, and HTTP
 * errors only for allowed hosts, non-speculative requests and statuses 502, 503 or 504. SSL errors
 * and HTTP auth requests are cancelled. shouldOverrideUrlLoading first maps a URL to a RouteAction
 * (pass through, handled or redirect), then turns that action into the boolean the WebView
 * expects, launching external apps for non-web schemes.
 */
package app.webview;

import F2.h;

import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;

import route.RouteAction;

import app.url.AppUrls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AppWebViewClient extends WebViewClient {
    public final WebViewEventListener listener;

    public AppWebViewClient(WebViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        h.e(view, "view");
        h.e(url, "url");
        this.listener.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        h.e(view, "view");
        h.e(url, "url");
        listener.onPageStarted(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        h.e(view, "view");
        h.e(request, "request");
        h.e(error, "error");
        boolean mainFrame = request.isForMainFrame();
        // Subresource and subframe failures return here, so only a failed top-level page reaches
        // the listener.
        if (!mainFrame) {
            return;
        }
        int mainError = error.getErrorCode();
        CharSequence mainDescription = error.getDescription();
        Uri mainUrl = request.getUrl();
        Log.w("AppWebViewClient", "main frame error " + mainError + " " + mainDescription + " for " + mainUrl);
        String failingUrl = request.getUrl().toString();
        h.d(failingUrl, "toString(...)");
        CharSequence currentDescription = error.getDescription();
        String descriptionText;
        // A null description becomes an empty string, so the listener always receives non-null
        // text.
        if (currentDescription == null || (descriptionText = currentDescription.toString()) == null) {
            descriptionText = "";
        }
        this.listener.onReceivedMainFrameError(view, failingUrl, descriptionText);
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        h.e(view, "view");
        h.e(handler, "handler");
        h.e(host, "host");
        h.e(realm, "realm");
        Log.w("AppWebViewClient", "HTTP auth requested by " + host + " (" + realm + ") - no credentials, cancelling");
        // No credentials are ever supplied; cancelling makes the WebView abandon the request
        // instead of leaving it waiting on the handler.
        handler.cancel();
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        h.e(view, "view");
        h.e(request, "request");
        h.e(errorResponse, "errorResponse");
        if (!request.isForMainFrame()) {
            return;
        }
        int mainStatusCode = errorResponse.getStatusCode();
        String mainHost = request.getUrl().getHost();
        // Responses from hosts that AppUrls.isAllowedHost rejects are dropped without even being
        // logged.
        if (!AppUrls.isAllowedHost(mainHost)) {
            return;
        }

        // value of the first "Sec-Purpose" or "Purpose" request header
        String purpose;
        // The search takes the first header whose name matches Sec-Purpose or Purpose, ignoring
        // case. A missing map, a missing entry set, no match or a null value all leave purpose
        // empty.
        Map<String, String> mainRequestHeaders = request.getRequestHeaders();
        if (mainRequestHeaders != null) {
            Set<Map.Entry<String, String>> entries = mainRequestHeaders.entrySet();
            if (entries == null) {
                purpose = "";
            } else {
                Iterator<Map.Entry<String, String>> iterator = entries.iterator();

                Map.Entry<String, String> found;
                String key;
                // Each pass breaks on a Sec-Purpose key, otherwise the loop condition tests for
                // Purpose; running out of entries sets found to null. Example: headers Accept and
                // Purpose: prefetch stop on the second entry, so purpose is prefetch.
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                    String secPurposeKey = found.getKey();
                    if (secPurposeKey != null && secPurposeKey.equalsIgnoreCase("Sec-Purpose")) {
                        break;
                    }
                    key = found.getKey();
                } while (key == null || !key.equalsIgnoreCase("Purpose"));

                if (found != null) {
                    String value = found.getValue();
                    purpose = value == null ? "" : value;
                } else {
                    purpose = "";
                }
            }
        } else {
            purpose = "";
        }

        // The match is a case-insensitive substring test, so values such as prefetch;anonymous or
        // Prerender skip all logging and reporting.
        boolean isPrefetch = StringsKt.contains(purpose, "prefetch", true);
        if (!isPrefetch) {
            boolean isPrerender = StringsKt.contains(purpose, "prerender", true);
            if (!isPrerender) {
                // skip responses the origin marked as a refused speculation
                checkHeaders:
                {
                    // If any response header is named cf-speculation-refused in any case, the
                    // method returns silently. A null or empty map, or no match, falls through to
                    // logging through the labelled break.
                    Map<String, String> responseHeaders = errorResponse.getResponseHeaders();
                    if (responseHeaders != null) {
                        Set<String> headerNames = responseHeaders.keySet();
                        if (headerNames != null && !headerNames.isEmpty()) {
                            Iterator<String> nameIterator = headerNames.iterator();

                            String headerName;
                            do {
                                if (!nameIterator.hasNext()) {
                                    break checkHeaders;
                                }

                                headerName = nameIterator.next();
                            } while (headerName == null || !headerName.equalsIgnoreCase("cf-speculation-refused"));

                            return;
                        }
                    }
                }

                Log.w("AppWebViewClient", "main frame HTTP " + mainStatusCode + " for " + request.getUrl());
                // Every remaining main-frame HTTP error is logged, but only statuses in
                // retryableStatusCodes reach the listener: 503 is reported, while 404 or 500 is
                // only logged.
                boolean isReportedStatus = retryableStatusCodes.contains(mainStatusCode);
                if (isReportedStatus) {
                    String mainUrl = request.getUrl().toString();
                    h.d(mainUrl, "toString(...)");
                    listener.onReceivedHttpError(view, mainUrl, mainStatusCode);
                }
            }

        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        h.e(view, "view");
        h.e(handler, "handler");
        h.e(error, "error");
        Log.e("AppWebViewClient", "SSL error " + error.getPrimaryError() + " for " + error.getUrl());
        // The handler is cancelled before the listener is told, so the page does not load over the
        // failed connection whatever the listener does.
        handler.cancel();
        listener.onReceivedSslError(view, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        h.e(view, "view");
        h.e(request, "request");
        // The outcome is first computed into action and turned into the return value at the end:
        // false lets the WebView load the URL itself, and true means the navigation was consumed
        // here.
        String url = request.getUrl().toString();
        h.d(url, "toString(...)");
        Context context = view.getContext();
        h.d(context, "getContext(...)");

        RouteAction action;

        Uri parsed = Uri.parse(url);
        String scheme = parsed.getScheme();
        // A URL with no scheme, such as a relative path, is left to the WebView.
        if (scheme == null) {
            action = RouteActionType.PASS_THROUGH;
        } else {
            Locale mLocale = Locale.ROOT;
            // Locale.ROOT keeps lowercasing independent of the device language, so HTTPS or Intent
            // still match the cases below.
            String lowerScheme = scheme.toLowerCase(mLocale);
            h.d(lowerScheme, "toLowerCase(...)");
            // web and in-page schemes stay in the WebView
            switch (lowerScheme) {
                case "http":
                case "https":
                case "blob":
                case "data":
                case "about":
                case "javascript":
                    action = RouteActionType.PASS_THROUGH;
                    break;
                // unrecognized, tell the os to handle it
                default:
                    RouteAction result;
                    Intent intent;
                    try {
                        // intent: URLs are parsed with flag 1 (Intent.URI_INTENT_SCHEME) so their
                        // embedded action, package and extras are read. Any other scheme, such as
                        // mailto or tel, becomes a plain VIEW intent on the URI.
                        if (lowerScheme.equals("intent")) {
                            intent = Intent.parseUri(url, 1);
                        } else {
                            intent = new Intent("android.intent.action.VIEW", parsed);
                        }
                        h.b(intent);
                    } catch (Exception e) {
                        Log.w("UrlRouter", "unparsable url ".concat(url), e);
                        action = RouteActionType.HANDLED;
                        break;
                    }
                    // FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(268435456);
                    // intents from the web are never allowed to target a specific activity
                    intent.setComponent(null);
                    // The selector is cleared along with the component, and BROWSABLE is required,
                    // so only activities that accept links from a browser can resolve it.
                    intent.setSelector(null);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    try {
                        context.startActivity(intent);
                        result = RouteActionType.HANDLED;
                    } catch (ActivityNotFoundException e) {
                        // When no activity resolves, a browser_fallback_url extra starting with
                        // http (which includes https) is loaded in this WebView through
                        // RedirectAction. Otherwise a named package is opened as a store details
                        // page, and failing that a toast is shown.
                        String fb = intent.getStringExtra("browser_fallback_url");
                        if (fb == null || fb.length() == 0 || !fb.startsWith("http")) {
                            String targetPackage = intent.getPackage();
                            if (targetPackage == null || targetPackage.length() == 0) {
                                Toast.makeText(context, 2131755194, 0).show();
                                result = RouteActionType.HANDLED;
                            } else {
                                try {
                                    String marketPrefix = "market://details?id=";
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse(marketPrefix.concat(targetPackage)));
                                    intent.addFlags(268435456);
                                    context.startActivity(intent);
                                    result = RouteActionType.HANDLED;
                                } catch (ActivityNotFoundException e1) {
                                    Toast.makeText(context, 2131755194, 0).show();
                                    result = RouteActionType.HANDLED;
                                }
                            }
                        } else {
                            result = new RedirectAction(fb);
                        }
                    } catch (SecurityException e) {
                        // A SecurityException from startActivity is also treated as handled, so
                        // the URL is dropped rather than loaded in the WebView.
                        Log.w("UrlRouter", "not allowed to start ".concat(url), e);
                        result = RouteActionType.HANDLED;
                    }
                    action = result;
            }
        }
        // PASS_THROUGH returns false and HANDLED returns true. A RedirectAction loads its url into
        // the same view and returns true, so the original navigation is cancelled.
        RouteActionType passThrough = RouteActionType.PASS_THROUGH;
        if (action.equals(passThrough)) return false;

        if (action.equals(RouteActionType.HANDLED)) {
            return true;
        }

        if (action instanceof RedirectAction) {
            RedirectAction redirectAction = (RedirectAction) action;
            view.loadUrl(redirectAction.url);
            return true;
        }

        throw new NoWhenBranchMatchedException();
    }

    /** Main-frame HTTP status codes that are reported to the listener. */
    public static final Set retryableStatusCodes = ArraysKt.toSet(new Integer[] { 502, 503, 504 });
}
