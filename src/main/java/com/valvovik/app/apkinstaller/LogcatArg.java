/*
 * Argument holder for readLogcat. lines defaults to 2000, and readLogcat replaces out-of-range
 * values with 2000.
 */
package com.valvovik.app.apkinstaller;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class LogcatArg {
    private int lines = 2000;

    public final int getLines() {
        return this.lines;
    }

    public final void setLines(int lines) {
        this.lines = lines;
    }
}
