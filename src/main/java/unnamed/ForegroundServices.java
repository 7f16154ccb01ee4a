package unnamed;

import android.content.Context;
import android.content.Intent;

public final class ForegroundServices {
    private ForegroundServices() {
    }

    /** Starts the service with the promise that it goes to the foreground (API 26+). */
    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
