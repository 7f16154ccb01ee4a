package com.valvovik.app;

import android.webkit.JavascriptInterface;

/**
 * IPC bridge between the WebView and Rust: messages posted by page scripts are forwarded to Rust.
 */
public final class Ipc {
  public final RustWebView webView;
  public final RustWebViewClient webViewClient;

  /**
   * Both references are fixed at construction; every message is tagged with this WebView's id and
   * the client's current URL.
   */
  public Ipc(RustWebView webView, RustWebViewClient webViewClient) {
    this.webView = webView;
    this.webViewClient = webViewClient;
  }

  /**
   * Only methods with this annotation can be called from page scripts.
   */
  @JavascriptInterface
  public final void postMessage(String message) {
    // A null message is dropped and never reaches Rust.
    if (message != null) {
      Rust.ipc(this.webView.getWebViewId(), this.webViewClient.currentUrl, message);
    }
  }
}
