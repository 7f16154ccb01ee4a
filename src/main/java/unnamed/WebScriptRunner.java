package unnamed;

import android.webkit.WebView;

/**
 * Runs page scripts in the WebView it holds, once one is set.
 */
public final class WebScriptRunner {
    public WebView webView;
}
