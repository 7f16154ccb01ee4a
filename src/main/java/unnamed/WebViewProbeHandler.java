package unnamed;

import android.os.Handler;
import android.webkit.WebView;

import com.valvovik.app.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ends the start-up probe of an old WebView, once: the script's answer, or null when the time ran
 * out first. Only the answer '1' (optional chaining parses) keeps the old-WebView dialog away.
 */
public final class WebViewProbeHandler {
    public final AtomicBoolean completed;
    public final Handler handler;
    public final MainActivity activity;
    public final int major;
    public final WebView testWebView;

    public WebViewProbeHandler(AtomicBoolean completed, Handler handler, MainActivity activity, int major,
            WebView testWebView) {
        this.completed = completed;
        this.handler = handler;
        this.activity = activity;
        this.major = major;
        this.testWebView = testWebView;
    }

    /** The result comes JSON-encoded, as evaluateJavascript gives it: "\"1\"" or "\"0\"". */
    public void onProbeResult(String result) {
        if (!completed.compareAndSet(false, true)) {
            return;
        }
        // The handler carries only the timeout, which is no longer needed.
        handler.removeCallbacksAndMessages(null);
        testWebView.destroy();
        if (!"\"1\"".equals(result)) {
            activity.showOldWebViewDialog(major);
        }
    }
}
