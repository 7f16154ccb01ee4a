package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import unnamed.EmojiFontLoader;

/** tauri invoke 入参：设备地址与名称。 */
@InvokeArg
public final class StartArg {
    public String addr;
    public String name;
    /**
     * Each getter throws via EmojiFontLoader.throwUninitialized when its field is null. The
     * setters accept null.
     */
    public final String getAddr() { String s = addr; if (s == null) EmojiFontLoader.throwUninitialized("addr"); return s; }
    public final String getName() { String s = name; if (s == null) EmojiFontLoader.throwUninitialized("name"); return s; }
    public final void setAddr(String v) { this.addr = v; }
    public final void setName(String v) { this.name = v; }
}
