package com.valvovik.app;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

    public static final class Companion {
        public static String joinPaths(String... paths) {
            // An empty argument list stops here, before TextUtils.join runs.
            if (paths.length == 0) return "";
            return TextUtils.join("/", paths);
        }
    }

    public static void error(String message) {
        Log.e("WFMatting", message);
    }
}
