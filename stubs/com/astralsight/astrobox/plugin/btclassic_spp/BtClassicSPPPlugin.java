// Stand-in for the bundled Bluetooth Classic SPP plugin (its classes are absent): the plugin whose
// activity the SPP connect runs with.
package com.astralsight.astrobox.plugin.btclassic_spp;

import android.app.Activity;

import app.tauri.plugin.Plugin;

public class BtClassicSPPPlugin extends Plugin {
    public BtClassicSPPPlugin(Activity activity) {
        super(activity);
    }
}
