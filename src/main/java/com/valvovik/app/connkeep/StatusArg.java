/*
 * Carries one status text as an invoke argument, stored through the public field or the setter and
 * read back through the checked getter.
 */
package com.valvovik.app.connkeep;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class StatusArg {
    public String text;
    /**
     * Throws UninitializedPropertyAccessException when text is null.
     */
    public final String getText() { String s = text; if (s == null) Intrinsics.throwUninitializedPropertyAccessException("text"); return s; }
    public final void setText(String v) { this.text = v; }
}
