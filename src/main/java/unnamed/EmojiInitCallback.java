package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class EmojiInitCallback {
    private EmojiInitCallback() {
    }

    /** Closes the resource, keeping the throwable that is already on its way. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
