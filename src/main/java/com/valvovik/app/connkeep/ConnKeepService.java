/*
 * Keeps a foreground service alive with one ongoing, silent notification while a band connection
 * is held. onCreate makes sure the low-importance channel exists. onStartCommand builds the
 * notification from the device name and moves the service to the foreground. The shared static
 * running flag records whether that start succeeded. Companion.updateText re-posts the
 * notification with new text only while running is true, and onDestroy clears the flag and removes
 * the notification.
 */
package com.valvovik.app.connkeep;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.ForegroundCompat;
import unnamed.ActionsNotSupported;
import unnamed.NotificationApi29;
import unnamed.NotificationApi36;
import unnamed.NotificationBuilderCompat;
import unnamed.StringHelper;

/**
 * 前台服务：与手环保持连接期间持有一条常驻通知。
 */
public final class ConnKeepService extends Service {

    /**
     * Used both as the id of the channel made in createChannel and in build's check before sound,
     * vibration and lights are cleared.
     */
    public static final String CHANNEL_ID = "panfang_conn_keep";
    /**
     * Shared by startForeground below API 29 and by updateText's notify, so a text update replaces
     * the notification already shown under this id.
     */
    public static final int NOTIF_ID = 4201;
    public static final String EXTRA_NAME = "device_name";

    /**
     * volatile so that a write from onStartCommand or onDestroy is seen by any thread calling
     * getRunning or updateText; onStartCommand sets it true only after the foreground start
     * returns.
     */
    private static volatile boolean running = false;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        private Companion() {}
        /** 是否正在运行 */
        public final boolean getRunning() { return running; }
        public final void setRunning(boolean v) { running = v; }
        /** 更新通知文字，服务未运行时静默忽略 */
        public final void updateText(Context app, String text) {
            // Skipping while not running keeps updateText from posting a notification after
            // onDestroy or after a failed start.
            if (!getRunning()) return;
            try {
                NotificationManager nm = (NotificationManager)
                        app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting under NOTIF_ID replaces this app's existing notification with that id
                // instead of adding a second one.
                nm.notify(NOTIF_ID, build(app, text));
            } catch (Exception e) {
                Log.w("ConnKeep", "更新通知失败: " + e.getMessage());
            }
        }
        /**
         * Builds the notification afresh on every call, with the fixed title and the given text as
         * content text; onStartCommand and updateText both use it.
         */
        private Notification build(Context ctx, String text) {
            android.app.PendingIntent pi = null;
            // Tapping the notification opens the app's launch activity; if the package has no
            // launch intent, pi stays null and tapping does nothing.
            Intent li = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (li != null) {
                // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later; with request
                // code 0 and FLAG_UPDATE_CURRENT, each rebuild reuses one PendingIntent and
                // refreshes its intent.
                int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT |
                    android.app.PendingIntent.FLAG_IMMUTABLE;
                pi = android.app.PendingIntent.getActivity(ctx, 0, li, flags);
            }
            java.util.ArrayList<Object> actions = new java.util.ArrayList<>();
            java.util.ArrayList<Object> wearActions = new java.util.ArrayList<>();
            java.util.ArrayList<Object> carActions = new java.util.ArrayList<>();
            // API 26 and later take the builder from NotificationBuilderCompat; older releases
            // have no channels and use the plain constructor.
            Notification.Builder nb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationBuilderCompat.createBuilder(ctx)
                : new android.app.Notification.Builder(ctx);
            // A blank Notification supplies default field values that are copied into the builder
            // below; only when, icon, audio stream and the ongoing flag are changed on it.
            Notification n = new Notification();
            n.when = System.currentTimeMillis();
            n.audioStreamType = Notification.STREAM_DEFAULT;
            java.util.ArrayList<String> people = new java.util.ArrayList<>();
            n.icon = android.R.drawable.stat_sys_data_bluetooth;
            CharSequence title = "盘坊正在保持与手环的连接";
            if (title.length() > 5120) title = title.subSequence(0, 5120);
            CharSequence ctextCs = text;
            // Title and text are cut to 5120 characters, so a 6000-character text keeps its first
            // 5120; a null text passes through unchanged.
            if (ctextCs != null && ctextCs.length() > 5120) ctextCs = ctextCs.subSequence(0, 5120);
            // The flag is read back into setOngoing, so the user cannot swipe
            // the notification away.
            n.flags |= Notification.FLAG_ONGOING_EVENT;
            android.os.Bundle wearExtras = new android.os.Bundle();
            int sdk = Build.VERSION.SDK_INT;
            nb.setWhen(n.when).setSmallIcon(n.icon, n.iconLevel).setContent(n.contentView)
                .setTicker(n.tickerText, null).setVibrate(n.vibrate)
                .setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
                .setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(n.defaults)
                .setContentTitle(title).setContentText(ctextCs).setContentInfo(null)
                .setContentIntent(pi).setDeleteIntent(n.deleteIntent)
                .setFullScreenIntent(null, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
            nb.setLargeIcon((android.graphics.drawable.Icon) null);
            // PRIORITY_LOW matches the channel's IMPORTANCE_LOW on releases without
            // channels.
            nb.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_LOW);
            java.util.Iterator<Object> ai = actions.iterator();
            if (ai.hasNext()) {
                ai.next();
                ActionsNotSupported.fail();
                return null;
            }
            // The time is hidden, the category is service, and VISIBILITY_PRIVATE hides the
            // content on a secure lock screen.
            nb.setShowWhen(false).setLocalOnly(false).setGroup(null).setSortKey(null)
                .setGroupSummary(false).setCategory("service").setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null);
            nb.setSound(n.sound, n.audioAttributes);
            if (sdk < 28) {
                int wn = wearActions.size();
                java.util.ArrayList<Object> converted = new java.util.ArrayList<>(wn);
                java.util.Iterator<Object> it = wearActions.iterator();
                if (it.hasNext()) {
                    it.next();
                    ActionsNotSupported.fail();
                    return null;
                }
                java.util.LinkedHashSet merged = new java.util.LinkedHashSet(people.size() + converted.size());
                merged.addAll(converted);
                merged.addAll(people);
                people = new java.util.ArrayList<String>(merged);
            }
            if (!people.isEmpty()) {
                java.util.Iterator<String> pdi = people.iterator();
                int pdCount = people.size();
                for (int pdIdx = 0; pdIdx < pdCount; pdIdx++) { nb.addPerson(pdi.next()); }
            }
            android.os.Bundle carExtras = null;
            if (carActions.size() > 0) {
                android.os.Bundle nd = new android.os.Bundle();
                android.os.Bundle existingCe = nd.getBundle("android.car.EXTENSIONS");
                if (existingCe == null) { existingCe = new android.os.Bundle(); }
                android.os.Bundle ce = new android.os.Bundle(existingCe);
                android.os.Bundle invisCe = new android.os.Bundle();
                if (carActions.size() > 0) {
                    if (carActions.get(0) == null) {
                        new android.os.Bundle();
                        throw null;
                    }
                    ActionsNotSupported.fail();
                    return null;
                }
                existingCe.putBundle("invisible_actions", invisCe);
                ce.putBundle("invisible_actions", invisCe);
                nd.putBundle("android.car.EXTENSIONS", existingCe);
                wearExtras.putBundle("android.car.EXTENSIONS", ce);
                carExtras = nd;
            }
            nb.setExtras(carExtras);
            nb.setRemoteInputHistory((java.lang.CharSequence[]) null);
            if (sdk >= 26) {
                NotificationBuilderCompat.setBadgeIconType(nb);
                NotificationBuilderCompat.setSettingsText(nb);
                NotificationBuilderCompat.setShortcutId(nb);
                NotificationBuilderCompat.setTimeoutAfter(nb);
                // GROUP_ALERT_ALL is not the last value passed: the end of build passes
                // GROUP_ALERT_SUMMARY.
                NotificationBuilderCompat.setGroupAlertBehavior(nb, Notification.GROUP_ALERT_ALL);
                // CHANNEL_ID 不为空：清除声音、振动与指示灯
                if (!TextUtils.isEmpty(CHANNEL_ID)) {
                    nb.setSound(null).setDefaults(0)
                      .setLights(0, 0, 0).setVibrate(null);
                }
            }
            if (sdk >= 28) {
                java.util.Iterator<Object> awi = wearActions.iterator();
                if (awi.hasNext()) {
                    awi.next();
                    ActionsNotSupported.fail();
                    return null;
                }
            }
            if (sdk >= 29) {
                NotificationApi29.setAllowSystemGeneratedContextualActions(nb);
                NotificationApi29.setBubbleMetadata(nb);
            }
            if (sdk >= 36) {
                NotificationApi36.apply(nb);
            }
            // Cleared again after the version-specific setters, and without DEFAULT_SOUND and
            // DEFAULT_VIBRATE, so updates stay silent on every release.
            nb.setVibrate(null);
            nb.setSound(null);
            n.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // n.defaults is still 0 from the blank Notification, so this turns off every default
            // sound, vibration and light.
            nb.setDefaults(n.defaults);
            if (sdk >= Build.VERSION_CODES.O) {
                // The argument is null, so the group is always "silent". The behavior is
                // GROUP_ALERT_SUMMARY, which keeps this non-summary child from alerting.
                if (TextUtils.isEmpty((CharSequence) null)) { nb.setGroup("silent"); }
                NotificationBuilderCompat.setGroupAlertBehavior(nb, Notification.GROUP_ALERT_SUMMARY);
            }
            Notification noti;
            // Both branches build the same way; only releases before API 26 need the manual
            // silencing that follows.
            if (sdk >= Build.VERSION_CODES.O) {
                noti = nb.build();
            } else {
                noti = nb.build();
                // Without channels, a grouped non-summary
                // notification has its sound and vibration stripped by hand.
                if (noti.getGroup() != null && (noti.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                    noti.sound = null; noti.vibrate = null; noti.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                }
            }
            return noti;
        }
    }
    /**
     * Static entry point for getRunning, setRunning and updateText, and for build when
     * onStartCommand calls it.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Returning null makes this a started-only service that clients cannot bind to.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override public void onCreate() {
        super.onCreate();
        // On API 26 and later the channel must exist before the first onStartCommand posts the
        // foreground notification.
        createChannel();
    }

    @Override public void onDestroy() {
        // Cleared first so that later updateText calls stop posting before the notification is
        // removed.
        running = false;
        // STOP_FOREGROUND_REMOVE removes the ongoing notification as well as ending the foreground
        // state.
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing extra, or a name that StringHelper.trimSpaces leaves empty all
        // fall back to 手环, so the text reads 手环（已连接）.
        String name = intent != null ? intent.getStringExtra(EXTRA_NAME) : null;
        String text = (name != null ? StringHelper.trimSpaces(name).toString() : null);
        if (text == null) text = "";
        if (text.length() == 0) text = "手环";
        Notification n = Companion.build(this, text + "（已连接）");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29 and later go through ForegroundCompat; below that the notification is
                // posted directly under NOTIF_ID.
                ForegroundCompat.startForegroundCompat(this, n);
            } else {
                startForeground(NOTIF_ID, n);
            }
            // Set only after the foreground start returns, which is what lets updateText begin
            // posting.
            running = true;
        } catch (SecurityException e) {
            // Only SecurityException is caught here: the flag is cleared and the service stops
            // itself, while any other exception propagates out of onStartCommand.
            Log.w("ConnKeep", "startForeground 缺少权限: " + e.getMessage());
            running = false;
            stopSelf();
        }
        // 被系统杀掉后不自动重启
        return Service.START_NOT_STICKY;
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel is created only when absent; Android keeps an existing channel's
            // importance and sound, so editing these values leaves an already created channel as
            // it was.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                        "连接保活", NotificationManager.IMPORTANCE_LOW);
                ch.setDescription("与手环保持连接期间显示");
                ch.setShowBadge(false);
                ch.enableVibration(false);
                ch.setSound(null, null);
                nm.createNotificationChannel(ch);
            }
        }
    }
}
