/*
 * Runs one of two posted actions chosen by kind. Any kind other than 17 is treated as the probe
 * ending with a null result.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A posted action: kind 17 closes the overlay view, kind 18 ends the WebView probe without an answer.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 17) {
            View view = (View) target;
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // The shared overlay state is reset even when the view had no ViewGroup parent to be
            // removed from.
            OverlayState.showing = false;
            OverlayState.view = null;
        } else {
            ((WebViewProbeHandler) target).onProbeResult(null);
        }
    }
}
