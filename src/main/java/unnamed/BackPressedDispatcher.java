package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a Back press to the newest enabled callback, or to the default action when none is
 * enabled.
 */
public final class BackPressedDispatcher {
    private final Runnable fallback;
    private final List<BackPressedCallback> callbacks = new ArrayList<>();

    public BackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(LifecycleHost owner, BackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void dispatchBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
