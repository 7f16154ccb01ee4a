package com.valvovik.app;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that shows the app's page; the runtime tells its WebViews apart by id.
 */
public class RustWebView extends WebView {
    private final String webViewId;

    public RustWebView(Context context, String webViewId) {
        super(context);
        this.webViewId = webViewId;
    }

    public final String getWebViewId() {
        return webViewId;
    }
}
