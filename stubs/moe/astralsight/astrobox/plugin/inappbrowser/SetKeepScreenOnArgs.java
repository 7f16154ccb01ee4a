// Stand-in for the bundled in-app browser plugin (not served): a command's arguments.
package moe.astralsight.astrobox.plugin.inappbrowser;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public class SetKeepScreenOnArgs {
    public boolean on;

    public boolean getOn() {
        return on;
    }
}
