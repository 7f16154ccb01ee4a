/*
 * Bundles the activity, WebView and script so that the evaluation can be queued and run later as a
 * Runnable.
 */
package unnamed;

import com.valvovik.app.MainActivity;
import com.valvovik.app.RustWebView;

/**
 * Runs a script in the page, on the WebView's thread.
 */
public final class ScriptRunnable implements Runnable {
    public final MainActivity activity;
    public final RustWebView webView;
    public final String script;

    public ScriptRunnable(MainActivity activity, RustWebView webView, String script) {
        this.activity = activity;
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        // The null callback drops the script's return value, so nothing reports back.
        webView.evaluateJavascript(script, null);
    }
}
