package com.valvovik.app.livephoto;

import app.tauri.annotation.InvokeArg;

import unnamed.EmojiFontLoader;

@InvokeArg
public final class FindPairedVideoArgs {
    public String name;   // 图片完整文件名（含扩展名）
    /**
     * Throws via EmojiFontLoader.throwUninitialized when the name was not supplied.
     */
    public final String getName() { String s = name; if (s == null) EmojiFontLoader.throwUninitialized("name"); return s; }
    public final void setName(String v) { name = v; }
}
