/*
 * Permission entry points: a check goes through PermissionCompat, and a request goes straight to
 * the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkPermission(Context context, String permission) {
        return PermissionCompat.checkSelfPermission(context, permission);
    }

    /** Asks the user; the answer reaches the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The requestCode comes back unchanged with the answer, so the activity can tell which
        // request finished.
        activity.requestPermissions(permissions, requestCode);
    }
}
