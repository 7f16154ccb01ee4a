package com.valvovik.app;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the URL of the page that is loading or shown, so that IPC messages carry their origin.
 */
public class RustWebViewClient extends WebViewClient {
    public volatile String currentUrl = Rust.PAGE_URL;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        currentUrl = url;
        super.onPageStarted(view, url, favicon);
    }
}
