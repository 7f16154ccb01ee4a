/*
 * Tests the apkinstaller plugin by posting its commands through the page harness and checking both
 * the replies and the intents the activity starts. Each test begins with install permission
 * granted, the installed app signed by two certificates, and an empty updates folder under the
 * cache directory. The install cases build an archive whose package name and signers the package
 * manager reports. They then expect either the system installer opened through the file provider
 * or an error code with a reason. The remaining tests cover status, the unknown-sources settings
 * page, the cache path, file sharing, log reading, and the Android ID stored at startup.
 */
package com.valvovik.app.apkinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.valvovik.app.Ipc;
import com.valvovik.app.PageHarness;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerPluginTest {
    private static final String APP = "com.valvovik.app";
    private PageHarness page;
    private ShadowPackageManager packages;
    private File updates;

    @Before
    public void start() {
        // Set before the activity starts, because the plugin stores the Android ID while it is
        // constructed (see the last test).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3");
        page = PageHarness.start();
        packages = shadowOf(page.activity.getPackageManager());
        // Granted by default so that each install case reaches the path and signature checks; the
        // permission test turns it off again.
        packages.setCanRequestPackageInstalls(true);
        // The running app's signers, which each archive is compared against.
        packages.getInternalMutablePackageInfo(APP).signingInfo = signers("0a0b", "0c0d");
        updates = new File(page.activity.getCacheDir(), "updates");
        // The folder from which installs are allowed; the tests write their archives here.
        updates.mkdirs();
    }

    private static SigningInfo signers(String... certificates) {
        SigningInfo info = new SigningInfo();
        Signature[] signatures = new Signature[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            signatures[i] = new Signature(certificates[i]);
        }
        shadowOf(info).setSignatures(signatures);
        return info;
    }

    private File file(File dir, String name, String text) throws Exception {
        return Files.writeString(new File(dir, name).toPath(), text).toFile();
    }

    private File archive(String packageName, SigningInfo signingInfo) throws Exception {
        // The archive is given content because an empty file is reported as not found.
        File apk = file(updates, "app.apk", "PK");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signingInfo = signingInfo;
        // The archive info is keyed by canonical path, so a lookup under that path finds this
        // package name and these signers.
        packages.setPackageArchiveInfo(apk.getCanonicalPath(), info);
        return apk;
    }

    private String call(String command, String payload) {
        return page.call("apkinstaller", command, payload);
    }

    private String install(String path) {
        return call("install", "{\"path\":" + JSONObject.quote(path) + "}");
    }

    private static JSONObject data(String reply) throws Exception {
        // Keeps only the argument inside the callback call, e.g. window['_2']({"code":"X"}) gives
        // {"code":"X"}.
        return new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.length() - 1));
    }

    private static void assertRejected(String code, String reason, String reply) throws Exception {
        assertEquals(reply, code, data(reply).getString("code"));
        assertTrue(reply, data(reply).getString("message").contains(reason));
    }

    private Intent started() {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void installLaunchesTheInstallerForAMatchingArchive() throws Exception {
        // The same two certificates in reverse order still count as a match.
        File apk = archive(APP, signers("0c0d", "0a0b"));
        // The first call uses success callback 1, so an empty success reply reads
        // window['_1'](null).
        assertEquals("window['_1'](null)", install(apk.getPath()));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file provider URI keeps the file's place under updates.
        assertEquals("content://com.valvovik.app.fileprovider/updates/app.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void installRefusesWithoutPermissionOutsideUpdatesAndMissingFiles() throws Exception {
        packages.setCanRequestPackageInstalls(false);
        assertRejected("NEED_INSTALL_PERMISSION", "", install(updates + "/a.apk"));
        packages.setCanRequestPackageInstalls(true);
        // The file exists, so the ".." path below fails on its location and not because nothing is
        // there.
        file(page.activity.getCacheDir(), "x.apk", "PK");
        // These are, in turn, a path that climbs out of updates, a sibling folder whose name only
        // starts with updates, and a name that does not end in .apk.
        for (String path : new String[] {updates + "/../x.apk", updates + "2/a.apk", updates + "/a.apk.txt"}) {
            assertRejected("APK_PATH_FORBIDDEN", "", install(path));
        }
        // An upper-case .APK passes the path check and then fails only because the file is
        // missing.
        assertRejected("APK_NOT_FOUND", "", install(updates + "/missing.APK"));
        assertRejected("APK_NOT_FOUND", "", install(file(updates, "empty.apk", "").getPath()));
        assertEquals(null, started());
    }

    @Test
    public void installRefusesArchivesOfAnotherPackageOrSigner() throws Exception {
        // No archive info is registered for junk.apk, so the system cannot read it.
        assertRejected("APK_SIGNATURE_MISMATCH", "系统读不出这个安装包", install(file(updates, "junk.apk", "junk").getPath()));
        assertRejected("APK_SIGNATURE_MISMATCH", "包名不符", install(archive("other.app", signers("0a0b", "0c0d")).getPath()));
        assertRejected("APK_SIGNATURE_MISMATCH", "签名不符", install(archive(APP, signers("0a0b")).getPath()));
        // The right package name without any signing info is also refused.
        assertRejected("APK_SIGNATURE_MISMATCH", "读不到安装包签名证书", install(archive(APP, null).getPath()));
        assertEquals(null, started());
    }

    @Test
    public void statusReportsVersionAndInstallPermission() throws Exception {
        assertEquals("{\"version_code\":1,\"can_install\":true}", data(call("status", "{}")).toString());
    }

    @Test
    public void openInstallSettingsOpensTheAppsUnknownSourcesPage() throws Exception {
        assertEquals("window['_1'](null)", call("openInstallSettings", "{}"));
        Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
        assertEquals("package:" + APP, intent.getDataString());
        // A device without that page answers with the error. The page's message comes on the
        // WebView's bridge thread, so the launch runs later on the UI thread.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Callback 3 and error 4 follow on from the harness's first call, so awaitReply(3) accepts
        // either of them.
        Thread bridge = new Thread(() -> ((Ipc) page.page().getJavascriptInterface("ipc")).postMessage(
                "{\"cmd\":\"plugin:apkinstaller|openInstallSettings\",\"callback\":3,\"error\":4,\"payload\":{}}"));
        bridge.start();
        // Joining makes sure the message has been posted before awaitReply idles the main looper
        // and runs the deferred launch.
        bridge.join();
        assertTrue(page.awaitReply(3).startsWith("window['_4']({\"code\":\"OPEN_SETTINGS_FAILED\""));
    }

    @Test
    public void cacheDirGivesTheCachePath() throws Exception {
        assertEquals(page.activity.getCacheDir().getAbsolutePath(), data(call("cacheDir", "{}")).getString("path"));
    }

    @Test
    public void shareFileSharesACopyUnderDiag() throws Exception {
        // A file from the files directory is shared through a copy in cache/diag.
        File report = file(page.activity.getFilesDir(), "report.zip", "zip");
        assertEquals("window['_1'](null)", call("shareFile", "{\"path\":" + JSONObject.quote(report.getPath()) + ",\"mime\":\"\"}"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The empty mime makes the type come from the .zip extension.
        assertEquals("application/zip", send.getType());
        assertEquals("content://com.valvovik.app.fileprovider/diag/report.zip", send.getExtras().get(Intent.EXTRA_STREAM).toString());
        File copy = new File(page.activity.getCacheDir(), "diag/report.zip");
        assertEquals("zip", Files.readString(copy.toPath()));
        // Sharing the copy itself gives the same URI and leaves its content intact.
        assertEquals("window['_3'](null)", call("shareFile", "{\"path\":" + JSONObject.quote(copy.getPath()) + ",\"mime\":\"\"}"));
        assertEquals(send.getExtras().get(Intent.EXTRA_STREAM), started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras().get(Intent.EXTRA_STREAM));
        assertEquals("zip", Files.readString(copy.toPath()));
    }

    @Test
    public void shareFileRefusesOutsideTheAppsDirsAndMissingFiles() throws Exception {
        File outside = file(Environment.getExternalStorageDirectory(), "report.zip", "zip");
        assertRejected("PATH_FORBIDDEN", "", call("shareFile", "{\"path\":" + JSONObject.quote(outside.getPath()) + "}"));
        // A path under the cache directory is allowed, so a missing file there reports
        // FILE_NOT_FOUND rather than PATH_FORBIDDEN.
        assertRejected("FILE_NOT_FOUND", "", call("shareFile", "{\"path\":" + JSONObject.quote(updates + "/none.zip") + "}"));
    }

    @Test
    public void readLogcatGivesTheLastLinesOfTheListedTags() throws Exception {
        for (int i = 0; i < 150; i++) {
            Log.i("WFInstaller", "line " + i + ";");
        }
        Log.e("DEBUG", "listed too");
        Log.i("other", "not listed");
        String last100 = data(call("readLogcat", "{\"lines\":100}")).getString("text");
        assertEquals(100, last100.split("\n").length);
        assertTrue(last100.endsWith("I/WFInstaller: line 149;\nE/DEBUG: listed too\n"));
        // A count of 20001 still reaches back to the first line and still leaves out unlisted
        // tags.
        String fallback = data(call("readLogcat", "{\"lines\":20001}")).getString("text");
        assertTrue(fallback.contains("I/WFInstaller: line 0;"));
        assertFalse(fallback.contains("not listed"));
    }

    @Test
    public void constructionStoresTheAndroidId() throws Exception {
        assertEquals("a1b2c3", Files.readString(new File(page.activity.getDataDir(), "paid/android_id").toPath()));
    }
}
