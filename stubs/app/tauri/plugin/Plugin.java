// Stand-in for Tauri's Android library (not served): the base class of the app's plugins.
package app.tauri.plugin;

import android.app.Activity;

public abstract class Plugin {
    public final Activity activity;

    public Plugin(Activity activity) {
        this.activity = activity;
    }
}
