package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

/** tauri invoke 入参：设备地址与名称。 */
@InvokeArg
public final class StartArg {
    public String addr;
    public String name;
    /**
     * Each getter throws UninitializedPropertyAccessException when its field is null. The
     * setters accept null.
     */
    public final String getAddr() { String s = addr; if (s == null) Intrinsics.throwUninitializedPropertyAccessException("addr"); return s; }
    public final String getName() { String s = name; if (s == null) Intrinsics.throwUninitializedPropertyAccessException("name"); return s; }
    public final void setAddr(String v) { this.addr = v; }
    public final void setName(String v) { this.name = v; }
}
