// Stand-in for Tauri's dialog plugin (not served): the plugin object, of which the app reads only
// the activity it shows dialogs on.
package app.tauri.dialog;

import android.app.Activity;

import app.tauri.plugin.Plugin;

public class DialogPlugin extends Plugin {
    public DialogPlugin(Activity activity) {
        super(activity);
    }
}
