// Stand-in for the app's native library (Tauri's runtime and the app's Rust code), which is not
// served: it starts with the first activity, loads the app's four plugins once the WebView exists,
// runs the commands that the page posts and answers in the page.
package com.valvovik.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.tauri.annotation.Command;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Rust {
    public static final String PAGE_URL = "http://tauri.localhost/";
    private static final String TAG = "rust";
    private static final Map<String, String> PLUGIN_CLASSES = new LinkedHashMap<>();

    static {
        PLUGIN_CLASSES.put("apkinstaller", "com.valvovik.app.apkinstaller.ApkInstallerPlugin");
        PLUGIN_CLASSES.put("connkeep", "com.valvovik.app.connkeep.ConnKeepPlugin");
        PLUGIN_CLASSES.put("livephoto", "com.valvovik.app.livephoto.LivePhotoPlugin");
        PLUGIN_CLASSES.put("matting", "com.valvovik.app.matting.MattingPlugin");
    }

    private static final Map<String, Plugin> plugins = new HashMap<>();
    private static final Map<String, RustWebView> webViews = new HashMap<>();
    private static boolean started;

    private Rust() {
    }

    public static synchronized void onFirstActivityCreate() {
        started = true;
        Log.i(TAG, "runtime started");
    }

    public static void onFirstActivityCreateWry() {
        Log.i(TAG, "webview runtime ready");
    }

    /** The runtime takes the new WebView, loads the plugins for its activity and opens the page. */
    public static synchronized void onWebViewCreate(RustWebView webView) {
        if (!started) {
            throw new IllegalStateException("runtime not started");
        }
        Activity activity = (Activity) webView.getContext();
        webViews.put(webView.getWebViewId(), webView);
        PluginManager.load(activity);
        plugins.clear();
        for (Map.Entry<String, String> entry : PLUGIN_CLASSES.entrySet()) {
            try {
                Class<?> type = Class.forName(entry.getValue());
                plugins.put(entry.getKey(), (Plugin) type.getConstructor(Activity.class).newInstance(activity));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "plugin class missing: " + entry.getValue());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load plugin " + entry.getKey(), e);
            }
        }
        webView.loadUrl(PAGE_URL);
    }

    /** Takes {"cmd":"plugin:NAME|COMMAND","callback":N,"error":M,"payload":{...}} from the page. */
    public static void ipc(String webViewId, String url, String message) {
        RustWebView webView;
        Plugin plugin;
        JSONObject request;
        String[] target;
        try {
            request = new JSONObject(message);
            target = request.getString("cmd").replaceFirst("^plugin:", "").split("\\|", 2);
        } catch (Exception e) {
            Log.e(TAG, "bad ipc message from " + url + ": " + message);
            return;
        }
        synchronized (Rust.class) {
            webView = webViews.get(webViewId);
            plugin = plugins.get(target[0]);
        }
        long callback = request.optLong("callback");
        long error = request.optLong("error");
        JSONObject payload = request.optJSONObject("payload");
        Invoke invoke = new Invoke(payload == null ? "{}" : payload.toString(),
                (resolved, json) -> answer(webView, resolved ? callback : error, json));
        Method command = plugin == null || target.length < 2 ? null : findCommand(plugin, target[1]);
        if (command == null) {
            invoke.reject("NOT_FOUND", "command " + request.optString("cmd") + " not found");
            return;
        }
        try {
            command.invoke(plugin, invoke);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            invoke.reject(cause.getClass().getSimpleName(), String.valueOf(cause.getMessage()));
        } catch (IllegalAccessException e) {
            invoke.reject("NOT_FOUND", e.getMessage());
        }
    }

    private static Method findCommand(Plugin plugin, String name) {
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(Command.class)) {
                return method;
            }
        }
        return null;
    }

    private static void answer(RustWebView webView, long id, String json) {
        String script = "window['_" + id + "'](" + json + ")";
        Runnable evaluate = () -> webView.evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluate.run();
        } else {
            new Handler(Looper.getMainLooper()).post(evaluate);
        }
    }
}
