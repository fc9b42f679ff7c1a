package webview;

/** The host that AppChromeClient serves; MainActivity implements it. */
public interface WebViewHost {
}
