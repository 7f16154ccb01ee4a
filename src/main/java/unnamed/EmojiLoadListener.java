/*
 * Wraps another load callback so either outcome, a typeface or an error, reaches it first and the
 * executor is shut down after; the finally blocks shut it down even when the wrapped callback
 * throws.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Passes the load's outcome on and then shuts the load's executor down.
 */
public final class EmojiLoadListener implements EmojiLoadCallback {
    private final EmojiLoadCallback callback;
    private final ThreadPoolExecutor executor;

    public EmojiLoadListener(EmojiLoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Typeface typeface) {
        try {
            callback.onLoaded(typeface);
        } finally {
            // shutdown only stops new tasks from being accepted; a task already running, including
            // the one that called this, still finishes.
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
