package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import unnamed.EmojiFontLoader;

@InvokeArg
public final class PackageArg {
    public String packageName;
    /**
     * Throws via EmojiFontLoader.throwUninitialized when packageName is null; it never returns
     * null.
     */
    public final String getPackageName() {
        String s = packageName;
        if (s == null) EmojiFontLoader.throwUninitialized("packageName");
        return s;
    }
    public final void setPackageName(String v) {
        packageName = v;
    }
}
