/*
 * Robolectric tests that start MainActivity through PageHarness and check what the page and the
 * system see. They cover the status-bar height sent to the page's CSS, the start-up probe of an
 * old WebView and its warning dialog, Back closing an overlay before finishing, page messages and
 * replies, the runtime starting once, and permission checks. Most tests drain the main looper with
 * idle before they assert, so posted work has run. Some tests set private framework or app fields
 * through reflection.
 */
package com.valvovik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ActionRunnable;
import unnamed.OverlayState;
import unnamed.WebViewProbeHandler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A Chrome 80 user agent. The probe test expects this major version to start a probe, while
     * the Chrome 83 agent later starts none.
     */
    private static final String OLD_UA = "Mozilla/5.0 (Linux; Android 10) Chrome/80.0.3987.99 Mobile";

    /**
     * Runs main-looper messages that fall due within the given seconds and moves Robolectric's
     * clock forward; zero runs only what is due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Drains due main-thread work first, since script evaluation may be posted, then returns the
     * last script the WebView evaluated.
     */
    private static String lastScript(PageHarness page) {
        idle(0);
        return page.page().getLastEvaluatedJavascript();
    }

    @Test
    public void statusBarHeightReachesPageWhenKnownAndOnFocus() {
        PageHarness page = PageHarness.start();
        String before = lastScript(page);
        // Before any insets arrive, the page must not have been given a status-bar height.
        assertTrue(before == null || !before.contains("--pf-status-bar-h"));
        // A 24-pixel top inset at Robolectric's default density of 1 gives 24 / 1.0 = 24.0, sent
        // to the page as '24.0px'.
        page.activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build());
        assertTrue(lastScript(page).contains("setProperty('--pf-status-bar-h','24.0px')"));
        // This call evaluates another script and replaces the last one, so the next check shows
        // that the focus change sends the height again.
        page.call("none", "x", "{}");
        page.activity.onWindowFocusChanged(true);
        assertTrue(lastScript(page).contains("'24.0px'"));
    }

    /** The probe's 4 s timeout waits on the main queue and holds the probe handler. */
    private static WebViewProbeHandler probe() throws Exception {
        // The queue's head and each message's next link are private framework fields, opened by
        // reflection to walk the pending messages.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() instanceof ActionRunnable) {
                return (WebViewProbeHandler) ((ActionRunnable) m.getCallback()).target;
            }
        }
        // Null when no timeout message waits, for example once the probe has answered or when no
        // probe started.
        return null;
    }

    /** The temporary page loads and its probe script answers. */
    private static String answerProbe(String answer) throws Exception {
        ShadowWebView probePage = shadowOf(probe().testWebView);
        // Finishing the blank page is what makes the app evaluate its probe script there.
        probePage.getWebViewClient().onPageFinished(probe().testWebView, "about:blank");
        String script = probePage.getLastEvaluatedJavascript();
        // Feeds the answer straight to the script's callback, JSON-encoded as evaluateJavascript
        // gives it, for example "\"1\"".
        probePage.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
        // Any answer, pass or fail, must destroy the temporary WebView.
        assertTrue(probePage.wasDestroyCalled());
        return script;
    }

    /**
     * The latest dialog Robolectric recorded, or null when none has been shown.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * idle(0) lets any work the button posted run before the caller asserts.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void oldWebViewIsProbedAndWarned() throws Exception {
        ShadowWebSettings.setDefaultUserAgent(OLD_UA);
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        webViewPackage.versionName = "80.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        PageHarness page = PageHarness.start();
        // The probe writes a report to the app's data directory: major version, provider package
        // and version, device model, and user agent last.
        String probeFile = new String(Files.readAllBytes(new File(page.activity.getDataDir(), "webview_probe").toPath()));
        assertTrue(probeFile, probeFile.startsWith("major=80\nprovider=com.android.webview 80.0\nmodel=")
                && probeFile.endsWith("\nua=" + OLD_UA + "\n"));

        // The script tests optional chaining. After answer '1', five seconds pass the 4 s timeout
        // and still no dialog appears, which shows the timeout was removed.
        assertTrue(answerProbe("\"1\"").contains("a?.b??2"));
        idle(5);
        assertNull(dialog());

        // '0': the first button opens the first settings screen and finishes
        page = PageHarness.start();
        // Answer '0' fails the probe and shows the warning right away.
        answerProbe("\"0\"");
        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        // Robolectric has not yet been told to check activities, so the system-update settings
        // intent starts even without a screen behind it.
        assertEquals("android.settings.SYSTEM_UPDATE_SETTINGS", shadowOf(page.activity).getNextStartedActivity().getAction());
        assertTrue(page.activity.isFinishing());

        // no answer within 4 s: the warning; with no settings screen, the WebView's details open
        page = PageHarness.start();
        // With no answer, at 3 s the timeout has not fired, so the latest dialog is still the
        // earlier warning; by 5 s a new one shows.
        idle(3);
        assertSame(warning, dialog());
        idle(2);
        assertNotSame(warning, dialog());
        // From here only intents that resolve can start. The update screen is missing, so the
        // button falls back to the WebView package's details, registered next.
        shadowOf(page.activity.getApplication()).checkActivities(true);
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:com.android.webview"));
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(details, new ResolveInfo());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(details.getData(), shadowOf(page.activity).getNextStartedActivity().getData());
        assertTrue(page.activity.isFinishing());

        page = PageHarness.start();
        idle(5);
        // The negative button starts nothing and only finishes the activity.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertTrue(page.activity.isFinishing());

        // Chrome 83 is new enough that no probe starts, so no timeout message waits.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 11) Chrome/83.0.4103.106 Mobile");
        PageHarness.start();
        assertNull(probe());
    }

    @Test
    public void backClosesOverlayFirst() {
        PageHarness page = PageHarness.start();
        View overlay = new View(page.activity);
        page.activity.addContentView(overlay, new FrameLayout.LayoutParams(1, 1));
        // These fields are static, so the state set here is what the activity reads on Back, and
        // it outlives this activity.
        OverlayState.view = overlay;
        OverlayState.showing = true;
        // The first Back must take the overlay off screen and clear showing without finishing;
        // idle runs anything Back posted.
        page.activity.onBackPressed();
        idle(0);
        assertFalse(OverlayState.showing);
        assertNull(overlay.getParent());
        assertFalse(page.activity.isFinishing());
        // With no overlay showing, a second Back finishes the activity.
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pageMessagesReachRuntime() {
        PageHarness page = PageHarness.start();
        // An unknown plugin gets a NOT_FOUND error, delivered to the page as a call of
        // window['_2'].
        String reply = page.call("nothing", "here", "{}");
        assertTrue(reply, reply.startsWith("window['_2']({") && reply.contains("\"NOT_FOUND\""));
        ((Ipc) page.page().getJavascriptInterface("ipc")).postMessage(null);
        // A null message makes no new script, so the last evaluated script is still the earlier
        // reply.
        assertEquals(reply, lastScript(page));
    }

    @Test
    public void firstCreationStartsRuntimeOnce() throws Exception {
        // firstActivityCreated is static and lasts across tests in the same JVM; clearing it makes
        // this test independent of the tests before it.
        Field first = TauriActivity.class.getDeclaredField("firstActivityCreated");
        first.setAccessible(true);
        ((AtomicBoolean) first.get(null)).set(false);
        PageHarness.start();
        PageHarness.start();
        // Two activity starts must log each runtime line exactly once.
        for (String line : new String[] {"runtime started", "webview runtime ready"}) {
            assertEquals(1, ShadowLog.getLogsForTag("rust").stream().filter(l -> l.msg.equals(line)).count());
        }
    }

    @Test
    public void permissionsFromManifestAndGrants() {
        MainActivity activity = PageHarness.start().activity;
        // READ_MEDIA_VIDEO is among the manifest's requested permissions and CAMERA is not.
        assertTrue(PermissionHelper.isPermissionRequested(activity, "android.permission.READ_MEDIA_VIDEO"));
        assertFalse(PermissionHelper.isPermissionRequested(activity, "android.permission.CAMERA"));
        // An empty list counts as all granted.
        assertTrue(PermissionHelper.areAllGranted(activity, new String[0]));
        String[] both = {"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
        shadowOf(activity.getApplication()).grantPermissions(both[0]);
        // With only one of the two granted, the check fails; both must be granted.
        assertFalse(PermissionHelper.areAllGranted(activity, both));
        shadowOf(activity.getApplication()).grantPermissions(both[1]);
        assertTrue(PermissionHelper.areAllGranted(activity, both));
    }
}
