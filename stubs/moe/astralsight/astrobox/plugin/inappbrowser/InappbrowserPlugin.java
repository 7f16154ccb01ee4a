// Stand-in for the bundled in-app browser plugin (not served): its activity and its Back lock,
// which swallows Back presses while locked.
package moe.astralsight.astrobox.plugin.inappbrowser;

import android.app.Activity;

import app.tauri.plugin.Plugin;

import com.valvovik.app.TauriActivity;

import unnamed.BackPressedCallback;

public class InappbrowserPlugin extends Plugin {
    public final BackLockCallback backLockCallback = new BackLockCallback();

    public InappbrowserPlugin(Activity activity) {
        super(activity);
        if (activity instanceof TauriActivity) {
            ((TauriActivity) activity).getBackDispatcher().addCallback((TauriActivity) activity, backLockCallback);
        }
    }

    public static final class BackLockCallback extends BackPressedCallback {
        BackLockCallback() {
            super(false);
        }

        public void setLocked(boolean locked) {
            setEnabled(locked);
        }

        @Override
        public void handleBackPressed() {
        }
    }
}
