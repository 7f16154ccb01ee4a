/*
 * Fetches a font family from a font provider without blocking the caller. load reads the executor
 * under the lock and queues one task on it. That task fetches the fonts, checks the status and
 * result codes, builds a Typeface, and passes it to onLoaded or any failure to onFailed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontRequest;
import android.provider.FontsContract;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Fetches a font from a font provider on the executor set under the lock, and builds its typeface.
 */
public final class FontMetadataLoader {
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;
    private final Context context;
    private final FontRequest request;

    public FontMetadataLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(EmojiLoadCallback listener) {
        ThreadPoolExecutor loadExecutor;
        // The executor must be set before load is called; a null here throws on the caller's
        // thread, and the listener is not told.
        synchronized (lock) {
            loadExecutor = executor;
        }
        loadExecutor.execute(() -> {
            try {
                // The null cancellation signal means the fetch cannot be cancelled once it starts.
                FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
                if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContract.FontInfo[] fonts = result.getFonts();
                // Only the first font's result code is checked; an empty array is a failure too,
                // so fonts[0] is never read out of range.
                if (fonts.length == 0 || fonts[0].getResultCode() != FontsContract.Columns.RESULT_CODE_OK) {
                    throw new RuntimeException("fetchFonts result is not OK");
                }
                Typeface typeface = FontsContract.buildTypeface(context, null, fonts);
                if (typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                listener.onLoaded(typeface);
            } catch (Throwable error) {
                listener.onFailed(error);
            }
        });
    }
}
