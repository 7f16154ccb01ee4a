/*
 * Builds one WebView on each creation. It turns on JavaScript and DOM storage, attaches a client
 * that tracks the current URL, and exposes an IPC bridge to the page as "ipc". It then hands the
 * view to the runtime and then to the subclass hook. Back presses go through a dispatcher, and
 * permission results are forwarded to the plugin manager.
 */
package com.valvovik.app;

import android.app.Activity;
import android.os.Bundle;

import app.tauri.plugin.PluginManager;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BackPressedDispatcher;
import unnamed.LifecycleHost;

/**
 * Hosts the app's page: creates the WebView with its client and IPC bridge, hands it to the
 * runtime, and passes Back presses and permission results on.
 */
public abstract class TauriActivity extends Activity implements LifecycleHost {
    /** The process-wide first creation reaches the runtime once. */
    private static final AtomicBoolean firstActivityCreated = new AtomicBoolean(false);

    /**
     * super::onBackPressed binds the platform's own Back, which runs only when no callback is
     * enabled; binding this::onBackPressed would recurse into the dispatcher.
     */
    private final BackPressedDispatcher backDispatcher = new BackPressedDispatcher(super::onBackPressed);

    public BackPressedDispatcher getBackDispatcher() {
        return backDispatcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (firstActivityCreated.compareAndSet(false, true)) {
            WryLifecycleObserver.INSTANCE.onCreate(this);
        }
        RustWebView webView = new RustWebView(this, "main");
        RustWebViewClient webViewClient = new RustWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Ipc(webView, webViewClient), "ipc");
        setContentView(webView);
        Rust.onWebViewCreate(webView);
        onWebViewCreate(webView);
    }

    /**
     * Empty hook for subclasses, called after the runtime has received the view.
     */
    public void onWebViewCreate(RustWebView webView) {
    }

    @Override
    public void onBackPressed() {
        backDispatcher.dispatchBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.onRequestPermissionsResult(requestCode, grantResults);
    }
}
