/*
 * Carries the image file name that LivePhotoPlugin.findPairedVideo parses from an invoke and
 * strips of its extension to look up the matching video.
 */
package com.valvovik.app.livephoto;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class FindPairedVideoArgs {
    public String name;   // 图片完整文件名（含扩展名）
    /**
     * Throws UninitializedPropertyAccessException when the name was not supplied.
     */
    public final String getName() { String s = name; if (s == null) Intrinsics.throwUninitializedPropertyAccessException("name"); return s; }
    public final void setName(String v) { name = v; }
}
