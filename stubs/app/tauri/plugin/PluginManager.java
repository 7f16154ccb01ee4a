// Stand-in for Tauri's Android library (not served): asks the activity for permissions and calls
// back when the activity receives the result.
package app.tauri.plugin;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class PluginManager {

    public interface PermissionCallback {
        void onResult(int[] grantResults);
    }

    private static final int FIRST_REQUEST_CODE = 9000;
    private static final Map<Integer, PermissionCallback> pending = new HashMap<>();
    private static Activity activity;
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    private PluginManager() {
    }

    /** The runtime hands over the activity whose WebView the plugins serve. */
    public static synchronized void load(Activity hostActivity) {
        activity = hostActivity;
    }

    public static synchronized void requestPermissions(String[] permissions, PermissionCallback callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        activity.requestPermissions(permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback;
        synchronized (PluginManager.class) {
            callback = pending.remove(requestCode);
        }
        if (callback != null) {
            callback.onResult(grantResults);
        }
    }
}
