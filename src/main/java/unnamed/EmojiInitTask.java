package unnamed;

import android.content.Context;

/**
 * Loads the emoji font in the background for the given context.
 */
public final class EmojiInitTask {
    public final Context context;

    public EmojiInitTask(Context context) {
        this.context = context;
    }
}
