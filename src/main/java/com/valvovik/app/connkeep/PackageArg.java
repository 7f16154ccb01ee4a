/*
 * Holds one package name as an invoke argument; the setter stores any value, null included, and a
 * null is only caught when the getter is read.
 */
package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class PackageArg {
    public String packageName;
    /**
     * Throws UninitializedPropertyAccessException when packageName is null; it never returns
     * null.
     */
    public final String getPackageName() {
        String s = packageName;
        if (s == null) Intrinsics.throwUninitializedPropertyAccessException("packageName");
        return s;
    }
    public final void setPackageName(String v) {
        packageName = v;
    }
}
