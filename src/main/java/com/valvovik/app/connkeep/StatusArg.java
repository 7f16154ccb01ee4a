package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import unnamed.EmojiFontLoader;

@InvokeArg
public final class StatusArg {
    public String text;
    /**
     * Throws via EmojiFontLoader.throwUninitialized when text is null.
     */
    public final String getText() { String s = text; if (s == null) EmojiFontLoader.throwUninitialized("text"); return s; }
    public final void setText(String v) { this.text = v; }
}
