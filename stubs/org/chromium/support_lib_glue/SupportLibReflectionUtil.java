// Stand-in for the WebView APK's support-library glue, on the test class path (stubs/).
package org.chromium.support_lib_glue;

import java.lang.reflect.InvocationHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WebView APK's support-library glue, which Robolectric has no WebView for: it
 * offers the message-listener and document-start-script features and records what the app
 * installs, so that a test can post the page's messages to the listener.
 */
public final class SupportLibReflectionUtil {
    /** The listener's handler and the script, per name ("listener:NAME", "script"). */
    public static final Map<String, Object> installed = new HashMap<>();

    private SupportLibReflectionUtil() {
    }

    public static InvocationHandler createWebViewProviderFactory() {
        InvocationHandler provider = (proxy, method, args) -> {
            if (method.getName().equals("addWebMessageListener")) {
                installed.put("listener:" + args[0], args[2]);
                installed.put("listenerOrigins", args[1]);
            } else if (method.getName().equals("addDocumentStartJavaScript")) {
                installed.put("script", args[0]);
                return (InvocationHandler) (p, m, a) -> null;
            }
            return null;
        };
        return (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures":
                    return new String[] {"WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT:1"};
                case "createWebView":
                    return provider;
                default:
                    return null;
            }
        };
    }
}
