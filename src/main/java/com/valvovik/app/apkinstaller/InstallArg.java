/*
 * Argument holder for the install command, filled by parseArgs. getPath throws
 * UninitializedPropertyAccessException if path was never set, and setPath throws
 * NullPointerException on null.
 */
package com.valvovik.app.apkinstaller;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class InstallArg {
    public String path;

    public final String getPath() {
        String path = this.path;
        if (path != null) {
            return path;
        }
        Intrinsics.throwUninitializedPropertyAccessException("path");
        throw null;
    }

    public final void setPath(String path) {
        path.getClass();
        this.path = path;
    }
}
