// Stand-in for Tauri's dialog plugin (not served): the plugin object, of which the app reads only
// the activity it shows dialogs on.
package app.tauri.dialog;

import android.app.Activity;

public class DialogPlugin {
    public final Activity a;

    public DialogPlugin(Activity activity) {
        this.a = activity;
    }
}
