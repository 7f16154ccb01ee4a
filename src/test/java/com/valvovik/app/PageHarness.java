package com.valvovik.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Does the host's part for tests: Android starts MainActivity, and the page posts messages
 * through the WebView's ipc interface and reads what it gets back.
 */
public final class PageHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private int nextCallback = 1;

    private PageHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static PageHarness start() {
        return new PageHarness(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public ShadowWebView page() {
        return shadowOf(activity.webView);
    }

    /** Posts plugin:NAME|COMMAND with its payload; returns what the page's callback received. */
    public String call(String plugin, String command, String payloadJson) {
        int callback = nextCallback;
        nextCallback += 2;
        String message = "{\"cmd\":\"plugin:" + plugin + "|" + command + "\",\"callback\":" + callback
                + ",\"error\":" + (callback + 1) + ",\"payload\":" + payloadJson + "}";
        ((Ipc) page().getJavascriptInterface("ipc")).postMessage(message);
        return awaitReply(callback);
    }

    /** Waits up to 20 s for the reply to a call, running the main looper meanwhile. */
    public String awaitReply(int callback) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = page().getLastEvaluatedJavascript();
            if (script != null && (script.startsWith("window['_" + callback + "']")
                    || script.startsWith("window['_" + (callback + 1) + "']"))) {
                return script;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
