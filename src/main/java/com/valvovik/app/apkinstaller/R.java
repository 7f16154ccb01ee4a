package com.valvovik.app.apkinstaller;

public final class R {
    private R() {
    }
}
