// Stand-in for the bundled Bluetooth Classic SPP plugin (its classes are absent): the arguments of
// its connect command.
package com.astralsight.astrobox.plugin.btclassic_spp;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public class ConnectArg {
    public String addr;
    public boolean remove_bond;
    public int[] fallback_channels = new int[0];
}
