/*
 * Argument holder for shareFile, with a required path and a mime type that defaults to
 * application/zip. getPath throws if path was never set, and both setters reject null through
 * getClass. An empty mime is accepted, and shareFile maps it back to application/zip.
 */
package com.valvovik.app.apkinstaller;

import app.tauri.annotation.InvokeArg;

import kotlin.jvm.internal.Intrinsics;

@InvokeArg
public final class ShareArg {
    public String path;
    private String mime = "application/zip";

    public final String getMime() {
        return this.mime;
    }

    public final String getPath() {
        String path = this.path;
        if (path != null) {
            return path;
        }
        Intrinsics.throwUninitializedPropertyAccessException("path");
        throw null;
    }

    public final void setMime(String mime) {
        mime.getClass();
        this.mime = mime;
    }

    public final void setPath(String path) {
        path.getClass();
        this.path = path;
    }
}
