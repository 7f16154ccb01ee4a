package com.valvovik.app;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static String joinPaths(String... paths) {
            // An empty argument list stops here, before TextUtils.join runs.
            if (paths.length == 0) return "";
            return TextUtils.join("/", paths);
        }
    }

    /** Fails the current step with message, as Kotlin's error() does; the caller's catch logs and rejects. */
    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
