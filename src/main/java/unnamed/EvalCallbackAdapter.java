package unnamed;

import android.webkit.ValueCallback;

/**
 * Hands a script's result on: kind 0 to a ResultCallback, kind 1 to the WebView probe handler.
 */
public final class EvalCallbackAdapter implements ValueCallback<String> {
    public final Object target;
    public final int kind;

    public EvalCallbackAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        if (kind == 0) {
            ((ResultCallback) target).onResult(value);
        } else {
            ((WebViewProbeHandler) target).onProbeResult(value);
        }
    }
}
