package unnamed;

import android.graphics.Typeface;

/**
 * Hears how an emoji font load ended: the loaded font, or the failure.
 */
public interface EmojiLoadCallback {
    void onLoaded(Typeface typeface);

    void onFailed(Throwable error);
}
