/*
 * Tests the connkeep plugin: the foreground keep-alive service and its notification, device and
 * fitness-app reports, settings screens, battery-optimisation help and Bluetooth permission
 * requests. Each test starts the activity through the page harness and posts plugin commands.
 * Robolectric records service starts without running them, so the first test builds the service
 * from the recorded intent. It then drives the service's commands by hand to see the notification
 * change.
 */
package com.valvovik.app.connkeep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.valvovik.app.Ipc;
import com.valvovik.app.PageHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ConnKeepPluginTest {
    private static final String PLUGIN = "connkeep";
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    private static final String SCAN = "android.permission.BLUETOOTH_SCAN";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Strips the callback wrapper and leaves the JSON argument, or "null" for an empty success.
     */
    private static String body(String reply) {
        return reply.substring(reply.indexOf('(') + 1, reply.length() - 1);
    }

    private Notification posted() {
        // Looks the notification up by the service's id, so this gives null once the service has
        // removed it.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ConnKeepService.NOTIF_ID);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startShowsNotificationThenUpdatesAndStops() {
        PageHarness h = PageHarness.start();
        // A name of only spaces makes the notification fall back to a default label.
        String start = "{\"name\":\"  \",\"addr\":\"AA:BB\"}";
        assertTrue(h.call(PLUGIN, "start", start).contains("\"code\":\"BT_PERMISSION_MISSING\""));
        // A start refused for a missing permission never reaches the service.
        assertNull(shadowApp.getNextStartedService());

        shadowApp.grantPermissions(CONNECT);
        // Notifications are not yet allowed, so start asks for POST_NOTIFICATIONS while still
        // starting the service.
        assertEquals("{\"running\":true,\"notification_allowed\":false}",
                body(h.call(PLUGIN, "start", start)));
        ShadowActivity.PermissionsRequest asked = shadowOf(h.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, asked.requestedPermissions);
        ServiceController<ConnKeepService> service = Robolectric.buildService(ConnKeepService.class,
                shadowApp.getNextStartedService()).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(ConnKeepService.CHANNEL_ID, n.getChannelId());
        assertEquals("手环（已连接）", text(n));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(n.sound);
        // The notification is ongoing and silent, and alerts only through a group summary.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, n.getGroupAlertBehavior());

        // The padded name is trimmed before it is shown.
        h.call(PLUGIN, "start", "{\"name\":\" Band 9 \",\"addr\":\"AA:BB\"}");
        // The same request object means that a second start does not ask for notifications again.
        assertSame(asked, shadowOf(h.activity).getLastRequestedPermission());
        // The new intent goes to the same service instance as start id 2, which replaces the
        // notification text.
        service.withIntent(shadowApp.getNextStartedService()).startCommand(0, 2);
        assertEquals("Band 9（已连接）", text(posted()));

        h.call(PLUGIN, "updateStatus", "{\"text\":\"电量 80%\"}");
        assertEquals("电量 80%", text(posted()));

        assertEquals("null", body(h.call(PLUGIN, "stop", "{}")));
        assertEquals(ConnKeepService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its notification.
        service.destroy();
        assertNull(posted());
        assertEquals("{\"running\":false}", body(h.call(PLUGIN, "isRunning", "{}")));
        h.call(PLUGIN, "updateStatus", "{\"text\":\"late\"}");
        // A status update after stop posts nothing.
        assertNull(posted());
    }

    @Test
    public void deviceInfoAndFitnessApps() {
        // Manufacturer and model carry stray whitespace that the report trims.
        ShadowBuild.setManufacturer(" Xiaomi ");
        ShadowBuild.setModel("Band 9\t");
        ShadowBuild.setVersionRelease("15");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.xiaomi.wearable";
        info.versionName = "3.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Wear";
        // This flag is what makes the app report stopped: true.
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        PageHarness h = PageHarness.start();

        assertEquals("{\"model\":\"Xiaomi Band 9\",\"os\":\"Android 15 (SDK " + Build.VERSION.SDK_INT + ")\"}",
                body(h.call(PLUGIN, "deviceInfo", "{}")));
        ShadowBuild.setManufacturer(" ");
        // A blank manufacturer leaves the model alone.
        assertTrue(h.call(PLUGIN, "deviceInfo", "{}").contains("{\"model\":\"Band 9\""));

        String absent = "\"installed\":false,\"version\":\"\",\"label\":\"\",\"stopped\":false}";
        // Five packages are reported in a fixed order, and each absent one has empty version and
        // label.
        assertEquals("{\"apps\":[{\"package\":\"com.mi.health\"," + absent
                + ",{\"package\":\"com.xiaomi.wearable\",\"installed\":true,\"version\":\"3.1\",\"label\":\"Wear\",\"stopped\":true}"
                + ",{\"package\":\"com.xiaomi.hm.health\"," + absent + ",{\"package\":\"com.xiaomi.miwear\"," + absent
                + ",{\"package\":\"com.vivo.health\"," + absent + "]}", body(h.call(PLUGIN, "miFitnessStatus", "{}")));
    }

    @Test
    public void settingsScreensAndBatteryHelp() {
        PageHarness h = PageHarness.start();
        ShadowActivity activity = shadowOf(h.activity);
        assertEquals("null", body(h.call(PLUGIN, "openBluetoothSettings", "{}")));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, activity.getNextStartedActivity().getAction());
        assertEquals("null", body(h.call(PLUGIN, "openPackageSettings", "{\"packageName\":\"com.vivo.health\"}")));
        assertEquals("package:com.vivo.health", activity.getNextStartedActivity().getDataString());
        // Only listed packages may be opened; com.example is refused and nothing starts.
        assertTrue(h.call(PLUGIN, "openPackageSettings", "{\"packageName\":\"com.example\"}")
                .contains("\"code\":\"PACKAGE_NOT_ALLOWED\""));
        assertNull(activity.getNextStartedActivity());

        assertEquals("{\"result\":\"dialog\"}", body(h.call(PLUGIN, "batteryHelp", "{}")));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, activity.getNextStartedActivity().getAction());
        // A second call, with the app still not exempt, opens the app's own details page instead
        // of the dialog.
        assertEquals("{\"result\":\"settings\"}", body(h.call(PLUGIN, "batteryHelp", "{}")));
        assertEquals("package:" + app.getPackageName(), activity.getNextStartedActivity().getDataString());

        // From here on, launches that no activity resolves throw, so each command reports its
        // failure.
        shadowApp.checkActivities(true);
        assertEquals("{\"result\":\"failed\"}", body(h.call(PLUGIN, "batteryHelp", "{}")));
        assertTrue(h.call(PLUGIN, "openAppSettings", "{}").contains("\"code\":\"OPEN_SETTINGS_FAILED\""));
        assertTrue(h.call(PLUGIN, "openBluetoothSettings", "{}").contains("\"code\":\"OPEN_BT_SETTINGS_FAILED\""));

        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Once the app is exempt, no screen is opened.
        assertEquals("{\"result\":\"already\"}", body(h.call(PLUGIN, "batteryHelp", "{}")));
    }

    @Test
    public void ensureBtPermissionsAsksForMissingAndChecksAgain() {
        PageHarness h = PageHarness.start();
        ShadowActivity activity = shadowOf(h.activity);
        // SCAN is already held, so only CONNECT is asked for.
        shadowApp.grantPermissions(SCAN);
        ((Ipc) h.page().getJavascriptInterface("ipc")).postMessage(
                "{\"cmd\":\"plugin:connkeep|ensureBtPermissions\",\"callback\":101,\"error\":102,\"payload\":{}}");
        ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
        assertArrayEquals(new String[] {CONNECT}, asked.requestedPermissions);
        // The result claims a grant that the system does not hold: the answer comes from a fresh check.
        h.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals("{\"granted\":false}", body(h.awaitReply(101)));

        shadowApp.grantPermissions(CONNECT);
        assertEquals("{\"granted\":true}", body(h.call(PLUGIN, "ensureBtPermissions", "{}")));
        // With both permissions held, no new request is made.
        assertSame(asked, activity.getLastRequestedPermission());
    }
}
