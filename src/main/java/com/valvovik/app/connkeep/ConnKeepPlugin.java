/*
 * Exposes Android functions to a Tauri frontend as commands: starting, stopping and querying a
 * foreground keep-alive service, reading device and fitness-app details, opening system settings
 * pages, and guiding the user past battery optimization. Commands that open a screen or request a
 * permission build a Runnable, then run it directly when already on the main looper or post it
 * with runOnUiThread; that Runnable resolves or rejects the call. Activity launches go through
 * startActivitySafely, so a missing settings screen becomes a rejection or a fallback rather than
 * an exception. Two pieces of state persist across calls: the notificationAsked flag in memory,
 * and a boolean in the "connkeep" preferences file that batteryHelp uses to choose between the
 * dialog and the settings page.
 */
package com.valvovik.app.connkeep;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSArray;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;
import app.tauri.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

import unnamed.ForegroundServices;
import unnamed.StringHelper;
import unnamed.PermissionHelper;

@TauriPlugin
public final class ConnKeepPlugin extends Plugin {

    /**
     * Serves as the context for permission checks, preferences and the package manager, as the
     * thread target for UI work, and as the launcher for every settings screen.
     */
    private final Activity activity;
    
    /**
     * Lives on this plugin instance, not in a static field, and is set before the request is
     * posted, so repeated start calls do not queue a second prompt.
     */
    private boolean notificationAsked = false; // 仅在本次进程内请求一次

    @Deprecated
    public static final String ASKED_DIALOG_KEY = "asked_battery_dialog";
    @Deprecated
    public static final int REQ_NOTIFICATION = 1002;

    /**
     * Its only member returns FITNESS_PACKAGES.
     */
    private static final Companion Companion = new Companion();

    /**
     * Serves as both the list that miFitnessStatus reports on, in this order, and the allow-list
     * for openPackageSettings; Arrays.asList gives a fixed-size list.
     */
    private static final List<String> FITNESS_PACKAGES = Arrays.asList(
            "com.mi.health",
            "com.xiaomi.wearable",
            "com.xiaomi.hm.health",
            "com.xiaomi.miwear",
            "com.vivo.health"
    );

    // 首次使用时才创建
    private SharedPreferences prefs;

    public ConnKeepPlugin(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Synchronized so that two threads calling it first open the preferences only once and then
     * share the same instance.
     */
    private synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            // The file is opened on first use only.
            prefs = activity.getSharedPreferences("connkeep", android.content.Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private boolean hasNotificationPermission() {
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so it counts as granted.
        if (Build.VERSION.SDK_INT < 33) return true;
        return PermissionHelper.checkPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns with no prompt on old SDKs, when the permission is already granted, or after one
     * earlier attempt; only the first start call that passes these checks posts a request.
     */
    private void requestNotificationPermissionOnce() {
        if (Build.VERSION.SDK_INT < 33) return;
        if (hasNotificationPermission()) return;
        if (notificationAsked) return;
        notificationAsked = true;
        activity.runOnUiThread(() -> PermissionHelper.requestPermissions(
            activity,
            new String[]{Manifest.permission.POST_NOTIFICATIONS},
            REQ_NOTIFICATION
        ));
    }

    /**
     * Turns any launch exception, such as no activity handling the intent, into false so callers
     * can try a fallback intent or reject with their own code.
     */
    private boolean startActivitySafely(final Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception error) {
            Log.w("ConnKeep", "startActivity 失败: " + error.getMessage());
            return false;
        }
    }

    /* ---------------- 电池优化引导 ---------------- */

    private boolean isIgnoringBatteryOptimizations() {
        final Object power = activity.getSystemService(
            android.content.Context.POWER_SERVICE
        );
        // A null service or an unexpected type fails the instanceof test, and the method then
        // returns false, which batteryHelp treats as not yet exempt.
        final PowerManager powerManager = power instanceof PowerManager ? (PowerManager) power : null;
        if (powerManager == null) return false;

        try {
            return powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        } catch (Throwable error) {
            return false;
        }
    }

    /* ---------------- 命令 ----------------- */

    @Command
    public void start(final Invoke call) {
        StartArg arg = call.parseArgs(StartArg.class);

        // On API 31+ the service cannot be started without BLUETOOTH_CONNECT, so the call is
        // rejected before any Intent is built.
        if (Build.VERSION.SDK_INT >= 31
            && PermissionHelper.checkPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            call.reject(
                "BT_PERMISSION_MISSING",
                "缺少蓝牙连接权限，无法启动前台保活服务"
            );
            return;
        }

        final Intent intent = new Intent(activity, ConnKeepService.class);
        // Name and address go to the service as Intent extras, with the values exactly as parsed.
        intent.putExtra("device_name", arg.getName());
        intent.putExtra("device_addr", arg.getAddr());

        try {
            // API 26+ uses the helper's foreground start; older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= 26) {
                ForegroundServices.startForeground(activity, intent);
            } else {
                activity.startService(intent);
            }
            // The running flag is set only when the start call returned without throwing; on
            // failure it stays as it was and the call is rejected.
            ConnKeepService.Companion.setRunning(true);
        } catch (Exception error) {
            String message = error.getMessage();
            // getMessage can be null, so a fixed fallback text keeps the rejection message
            // non-null; the stop, updateStatus and ensureBtPermissions handlers do the same.
            if (message == null) message = "无法启动保活服务";
            call.reject("FGS_START_FAILED", message);
            return;
        }

        // The prompt runs only after a successful start. notification_allowed is read right away,
        // so it shows the state before the user has answered any dialog just posted.
        requestNotificationPermissionOnce();
        JSObject result = new JSObject();
        result.put("running", ConnKeepService.Companion.getRunning());
        result.put("notification_allowed", hasNotificationPermission());
        call.resolve(result);
    }

    @Command
    public void stop(final Invoke call) {
        try {
            // The running flag is not changed here; isRunning keeps reporting whatever value the
            // service's companion holds.
            activity.stopService(new Intent(activity, ConnKeepService.class));
            call.resolve();
        } catch (Exception error) {
            String message = error.getMessage();
            if (message == null) message = "无法停止保活服务";
            call.reject("FGS_STOP_FAILED", message);
        }
    }

    @Command
    public void isRunning(final Invoke call) {
        JSObject result = new JSObject();
        result.put("running", ConnKeepService.Companion.getRunning());
        call.resolve(result);
    }

    @Command
    public void updateStatus(final Invoke call) {
        try {
            StatusArg statusArg = call.parseArgs(StatusArg.class);
            // The application context is passed instead of the activity.
            final android.content.Context context = activity.getApplicationContext();
            ConnKeepService.Companion.updateText(context, statusArg.getText());
            call.resolve();
        } catch (Exception error) {
            String message = error.getMessage();
            if (message == null) message = "无法更新通知";
            call.reject("FGS_STATUS_FAILED", message);
        }
    }

    @Command
    public void deviceInfo(final Invoke call) {
        // Null MANUFACTURER or MODEL becomes "" so the helper never receives null.
        List<String> parts = Arrays.asList(
            StringHelper.trimSpaces(Build.MANUFACTURER != null ? Build.MANUFACTURER : "").toString(),
            StringHelper.trimSpaces(Build.MODEL != null ? Build.MODEL : "").toString()
        );

        List<String> nonEmptyParts = new ArrayList<>();
        for (String part : parts) {
            // Empty parts are dropped so the join adds no stray space: an empty manufacturer with
            // model "X1" gives "X1", not " X1".
            if (part.length() > 0) {
                nonEmptyParts.add(part);
            }
        }

        JSObject info = new JSObject();
        // The arguments are separator " ", an empty prefix and postfix, limit -1 (no limit, so
        // "..." is never added) and no transform.
        info.put("model", CollectionsKt.joinToString(
            nonEmptyParts,
            " ",
            "",
            "",
            -1,
            "...",
            null
        ));
        // For example, RELEASE "14" with SDK_INT 34 gives "Android 14 (SDK 34)".
        info.put("os", "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");

        call.resolve(info);
    }

    @Command
    public void miFitnessStatus(final Invoke call) {
        final PackageManager pm = activity.getPackageManager();
        JSONArray apps = new JSArray();

        for (String pkg : FITNESS_PACKAGES) {
            JSObject item = new JSObject();
            item.put("package", pkg);

            try {
                // A package that is not installed makes this throw NameNotFoundException; the
                // catch then fills in defaults, so every entry has the same four keys.
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                ApplicationInfo appInfo = info.applicationInfo;
                item.put("installed", true);
                String versionName = info.versionName;
                item.put("version", versionName != null ? versionName : "");
                // If applicationInfo is null, label is "" and stopped is false.
                String label = appInfo != null
                    ? pm.getApplicationLabel(appInfo).toString()
                    : null;
                item.put("label", label != null ? label : "");
                // True when the system has the app in the stopped state, which FLAG_STOPPED marks.
                item.put("stopped", appInfo != null
                    && (appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0);
            } catch (Exception error) {
                item.put("installed", false);
                item.put("version", "");
                item.put("label", "");
                item.put("stopped", false);
            }

            apps.put(item);
        }

        JSObject result = new JSObject();
        result.put("apps", apps);
        call.resolve(result);
    }

    @Command
    public void openBluetoothSettings(final Invoke call) {
        final Runnable action = () -> {
            if (startActivitySafely(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS))) {
                call.resolve();
            } else {
                call.reject("OPEN_BT_SETTINGS_FAILED", "无法打开系统蓝牙设置");
            }
        };
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    @Command
    public void openAppSettings(final Invoke call) {
        final Runnable action = () -> {
            if (startActivitySafely(appDetailsIntent())) {
                call.resolve();
            } else {
                call.reject("OPEN_SETTINGS_FAILED", "无法打开系统设置页");
            }
        };
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    @Command
    public void openPackageSettings(final Invoke call) {
        final PackageArg packageArg = call.parseArgs(PackageArg.class);
        // The name must exactly match an entry in FITNESS_PACKAGES, so a null or unknown name is
        // rejected before any screen opens.
        if (!FITNESS_PACKAGES.contains(packageArg.getPackageName())) {
            call.reject(
                    "PACKAGE_NOT_ALLOWED",
                    "只支持打开小米运动健康/Zepp Life/vivo 健康的应用信息页"
            );
            return;
        }

        final Runnable action = () -> {
            if (startActivitySafely(new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageArg.getPackageName())))) {
                call.resolve();
            } else {
                call.reject("OPEN_SETTINGS_FAILED", "无法打开应用信息页");
            }
        };
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    @Command
    public void batteryHelp(final Invoke call) {
        final String mode;

        // The mode is chosen on the calling thread before any UI work. On the first call while not
        // exempt, the flag is false, so it is set and mode is "dialog"; later calls get
        // "settings"; an exempt app always gets "already".
        if (isIgnoringBatteryOptimizations()) {
            mode = "already";
        } else if (!getPrefs().getBoolean(ASKED_DIALOG_KEY, false)) {
            // The flag is saved before the dialog is tried, so even if the dialog fails to launch
            // it is not offered again; apply writes asynchronously.
            getPrefs().edit().putBoolean(ASKED_DIALOG_KEY, true).apply();
            mode = "dialog";
        } else {
            mode = "settings";
        }

        final Runnable action = () -> {
            String resultMode = mode;

            // Dialog mode falls back to the app details page, and reports "failed" only when both
            // launches fail.
            if (Intrinsics.areEqual(mode, "dialog")) {
                if (startActivitySafely(ignoreBatteryIntent())) {
                    resultMode = "dialog";
                } else if (startActivitySafely(appDetailsIntent())) {
                    resultMode = "settings";
                } else {
                    resultMode = "failed";
                }
            } else if (Intrinsics.areEqual(mode, "settings")) {
                if (startActivitySafely(appDetailsIntent())) {
                    resultMode = "settings";
                } else {
                    resultMode = "failed";
                }
            }

            JSObject result = new JSObject();
            // "already" opens nothing; the result reports the screen actually shown, not the mode
            // planned.
            result.put("result", resultMode);
            call.resolve(result);
        };

        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.run();
        } else {
            this.activity.runOnUiThread(action);
        }
    }

    /**
     * Required set by SDK: on 31+ BLUETOOTH_SCAN and BLUETOOTH_CONNECT, otherwise
     * ACCESS_FINE_LOCATION. Only those not yet granted are returned.
     */
    private String[] missingBtPermissions() {
        java.util.List<String> required;

        if (Build.VERSION.SDK_INT >= 31) {
            required = Arrays.asList(
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
            );
        } else {
            required = Collections.singletonList(
                "android.permission.ACCESS_FINE_LOCATION"
            );
        }

        java.util.List<String> missing = new ArrayList<>();
        for (String requiredPermission : required) {
            if (PermissionHelper.checkPermission(activity, requiredPermission)
                != PackageManager.PERMISSION_GRANTED) {
                missing.add(requiredPermission);
            }
        }

        return missing.toArray(new String[0]);
    }

    @Command
    public void ensureBtPermissions(final Invoke call) {
        final String[] missing = missingBtPermissions();

        // When nothing is missing, the call resolves at once with no prompt and no UI thread hop.
        if (missing.length == 0) {
            JSObject result = new JSObject();
            result.put("granted", true);
            call.resolve(result);
            return;
        }

        final Runnable action = () -> {
            try {
                // The callback ignores the grants argument and checks again, so granted is true
                // only if every required permission is now held.
                PluginManager.requestPermissions(missing, grants -> {
                    JSObject result = new JSObject();
                    result.put("granted", missingBtPermissions().length == 0);
                    call.resolve(result);
                });
            } catch (Exception error) {
                String message = error.getMessage();
                if (message == null) message = "无法申请蓝牙权限";
                call.reject("BT_PERMISSION_FAILED", message);
            }
        };
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.run();
        } else {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Opens this app's own details page; batteryHelp and openAppSettings use it.
     */
    private Intent appDetailsIntent() {
        return new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + activity.getPackageName())
        );
    }

    /**
     * Asks the system to exempt this package from battery optimization; only batteryHelp's dialog
     * mode uses it.
     */
    private Intent ignoreBatteryIntent() {
        return new Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:" + activity.getPackageName())
        );
    }

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final List<String> getFITNESS_PACKAGES() {
            return ConnKeepPlugin.FITNESS_PACKAGES;
        }
    }
}
