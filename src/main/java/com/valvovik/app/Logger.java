package com.valvovik.app;

import android.text.TextUtils;

public final class Logger {

    public static final class Companion {
        public static void joinPaths(String... paths) {
            // An empty argument list stops here, before TextUtils.join runs.
            if (paths.length == 0) return;
            // 拼接结果未被返回
            TextUtils.join("/", paths);
        }
    }
}
