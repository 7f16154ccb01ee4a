/*
 * Exposes Tauri commands that let the web side install an update APK over the running app, report
 * the install status, open the unknown-sources settings page, return the cache path, share a file
 * from app storage and read filtered logcat output. Each command parses its arguments from the
 * Invoke and answers through resolve, or through reject with an error code and message. An install
 * must pass, in order, the install-permission check, a location strictly under cache/updates, an
 * apk extension, a non-empty file, and a match of package name and signer digests with the
 * installed app. Files reach other apps only as content URIs from the packageName.fileprovider
 * authority, and every activity launch goes through runOnUiThread. The constructor also writes the
 * Android ID into the data directory.
 */
package com.valvovik.app.apkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import unnamed.FileHelper;
import unnamed.StringHelper;

@TauriPlugin
public final class ApkInstallerPlugin extends Plugin {
    /**
     * Used by every command for package manager queries, directory lookups and starting
     * activities.
     */
    private final Activity activity;

    public ApkInstallerPlugin(Activity activity) {
        super(activity);
        this.activity = activity;
        // Store the device's Android ID under the app data directory
        try {
            // A null or empty ID writes nothing, and each construction rewrites paid/android_id
            // with the current value. Any failure while reading, creating the folder or writing is
            // swallowed, so it cannot stop the plugin from being built.
            String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            if (androidId != null && androidId.length() != 0) {
                File paidDir = new File(activity.getDataDir(), "paid");
                if (!paidDir.exists()) {
                    paidDir.mkdirs();
                }
                FilesKt.writeText(new File(paidDir, "android_id"), androidId, Charsets.UTF_8);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Below API 26 there is no per-app grant to query, so this returns true. If the query throws
     * it also returns true, which leaves the later install attempt to fail on its own.
     */
    private final boolean canInstall() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                return this.activity.getPackageManager().canRequestPackageInstalls();
            }
            return true;
        } catch (Exception unused) {
            return true;
        }
    }

    /**
     * Returns null when the APK's package name and set of signer digests both match the installed
     * app. Otherwise it returns a readable reason, which install puts inside its rejection. Both
     * lookups ask for the new and the legacy signature flags, so signerDigests can read whichever
     * one the API level fills. Any exception becomes a reason string instead of propagating.
     */
    private final String verifyApkMismatch(File file) {
        try {
            PackageManager packageManager = this.activity.getPackageManager();
            PackageInfo installedInfo = packageManager.getPackageInfo(this.activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo gives null when the file cannot be parsed as a package.
            if (archiveInfo == null) {
                return "系统读不出这个安装包";
            }
            if (!Intrinsics.areEqual(archiveInfo.packageName, this.activity.getPackageName())) {
                String packageName = this.activity.getPackageName();
                return "包名不符：本机 " + packageName + " / 新包 " + archiveInfo.packageName;
            }
            installedInfo.getClass();
            Set installedDigests = signerDigests(installedInfo);
            Set archiveDigests = signerDigests(archiveInfo);
            // An empty set means no certificate could be read. Treating it as a failure stops two
            // empty sets from comparing equal and passing.
            if (installedDigests.isEmpty()) {
                return "读不到本机签名证书";
            }
            if (archiveDigests.isEmpty()) {
                return "读不到安装包签名证书";
            }
            // Set equality ignores order: digests {a,b} and {b,a} pass, while {a} and {a,b} fail.
            if (installedDigests.equals(archiveDigests)) {
                return null;
            }
            // Only the first digest of each side is shown, after passing through
            // StringHelper.prefix16.
            return "签名不符：本机 " + StringHelper.prefix16((String) CollectionsKt.first(installedDigests)) + " / 新包 " + StringHelper.prefix16((String) CollectionsKt.first(archiveDigests));
        } catch (Exception e) {
            return "校验安装包失败：" + e.getMessage();
        }
    }

    /**
     * Below API 28 this reads the legacy signatures array. From API 28 it reads signingInfo and
     * uses the APK contents signers when there are several signers. With a single signer it falls
     * back to the certificate history if the contents signers are empty. Exceptions while reading
     * are swallowed and, like a null or empty array, yield an empty set.
     */
    private final Set<String> signerDigests(PackageInfo packageInfo) throws IOException, NoSuchAlgorithmException {
        Signature[] apkContentsSigners = null;
        try {
            if (Build.VERSION.SDK_INT < 28) {
                apkContentsSigners = packageInfo.signatures;
            } else {
                SigningInfo signingInfo = packageInfo.signingInfo;
                if (signingInfo != null) {
                    if (signingInfo.hasMultipleSigners()) {
                        apkContentsSigners = signingInfo.getApkContentsSigners();
                    } else {
                        Signature[] currentSigners = signingInfo.getApkContentsSigners();
                        apkContentsSigners = currentSigners != null && currentSigners.length != 0 ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                    }
                }
            }
        } catch (Exception unused) {
        }
        if (apkContentsSigners == null || apkContentsSigners.length == 0) {
            return SetsKt.emptySet();
        }
        // One MessageDigest is reused; digest(input) resets it after each call, so each
        // certificate is hashed on its own.
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        ArrayList digests = new ArrayList(apkContentsSigners.length);
        for (Signature signature : apkContentsSigners) {
            byte[] digest = sha256.digest(signature.toByteArray());
            digest.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append("");
            int i = 0;
            // Each byte is formatted with %02x, which gives two lowercase hex digits even for
            // negative bytes: byte -1 becomes ff.
            for (byte b : digest) {
                i++;
                if (i > 1) {
                    sb.append("");
                }
                sb.append(String.format("%02x", b));
            }
            sb.append("");
            digests.add(sb.toString());
        }
        int size = digests.size();
        if (size == 0) {
            return SetsKt.emptySet();
        }
        // Several digests are deduplicated into a LinkedHashSet that keeps the order they were
        // first seen. That order decides which digest verifyApkMismatch shows first. A single
        // digest becomes an immutable singleton set.
        if (size != 1) {
            LinkedHashSet uniqueDigests = new LinkedHashSet(MapsKt.mapCapacity(digests.size()));
            int count = digests.size();
            int index = 0;
            while (index < count) {
                Object digestHex = digests.get(index);
                index++;
                uniqueDigests.add(digestHex);
            }
            return uniqueDigests;
        }
        Set singleton = Collections.singleton(digests.get(0));
        singleton.getClass();
        return singleton;
    }

    /**
     * Uses the long version code from API 28 and the int field before that. Returns 0 when the
     * package lookup fails; status reports this value.
     */
    private final long versionCode() {
        try {
            PackageInfo info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= 28) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception unused) {
            return 0L;
        }
    }

    /**
     * The first failed check rejects with its own code. The path is canonicalised first, so
     * symlinks and .. segments are resolved before the location test. An IOException from
     * canonicalisation is thrown out of the command rather than rejected.
     */
    @Command
    public final void install(Invoke invoke) throws IOException {
        invoke.getClass();
        InstallArg installArg = invoke.parseArgs(InstallArg.class);
        if (!canInstall()) {
            invoke.reject("NEED_INSTALL_PERMISSION", "还没有允许盘坊安装应用");
            return;
        }
        File canonicalFile = new File(installArg.getPath()).getCanonicalFile();
        File updatesDir = new File(this.activity.getCacheDir(), "updates").getCanonicalFile();
        String path = canonicalFile.getPath();
        path.getClass();
        String updatesPath = updatesDir.getPath();
        String separator = File.separator;
        // Adding the separator requires the file to sit strictly inside updates.
        // cache/updates/app.apk passes, while cache/updates itself and cache/updates2/app.apk
        // fail.
        if (!path.startsWith(updatesPath + separator)) {
            invoke.reject("APK_PATH_FORBIDDEN", "安装包必须位于专用更新缓存目录中");
            return;
        }
        String name = canonicalFile.getName();
        name.getClass();
        // The extension is the text after the last dot, lowercased with Locale.ROOT so the device
        // language cannot change the comparison. App.APK gives apk and passes. A name with no dot
        // gives an empty extension and is rejected with the same code as a bad location.
        int lastDotIndex = StringHelper.lastDotIndex(name);
        String extension = lastDotIndex == -1 ? "" : name.substring(lastDotIndex + 1, name.length());
        Locale locale = Locale.ROOT;
        String lowerCaseExtension = extension.toLowerCase(locale);
        lowerCaseExtension.getClass();
        if (!lowerCaseExtension.equals("apk")) {
            invoke.reject("APK_PATH_FORBIDDEN", "安装包必须位于专用更新缓存目录中");
            return;
        }
        // A zero-length file is treated the same as a missing one.
        if (!canonicalFile.exists() || !canonicalFile.isFile() || canonicalFile.length() <= 0) {
            invoke.reject("APK_NOT_FOUND", "安装包不存在或为空");
            return;
        }
        String mismatch = verifyApkMismatch(canonicalFile);
        if (mismatch != null) {
            invoke.reject("APK_SIGNATURE_MISMATCH", "安装包签名或包名校验不通过，已拒绝安装（" + mismatch + "）");
            return;
        }
        // shareFile builds the same authority. getUriForFile throws IllegalArgumentException when
        // the file lies outside the provider's configured paths.
        String authority = this.activity.getPackageName() + ".fileprovider";
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(this.activity, authority, canonicalFile);
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            invoke.reject("APK_NOT_SHARABLE", message == null ? "安装包位置无法共享给安装器" : message);
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When this runs off the UI thread, the launch is only posted and resolve follows
            // without waiting. A resolve therefore means the intent was handed off, not that the
            // installer opened.
            this.activity.runOnUiThread(() -> launchInstaller(this, intent));
            invoke.resolve();
        } catch (Exception e2) {
            String message2 = e2.getMessage();
            invoke.reject("INSTALL_INTENT_FAILED", message2 == null ? "调起安装器失败" : message2);
        }
    }

    private static final void launchInstaller(ApkInstallerPlugin plugin, Intent intent) {
        plugin.activity.startActivity(intent);
    }

    /**
     * versionCode and canInstall both fall back to a value instead of throwing, so this command
     * does not reject.
     */
    @Command
    public final void status(Invoke invoke) {
        invoke.getClass();
        JSObject result = new JSObject();
        result.put("version_code", versionCode());
        result.put("can_install", canInstall());
        invoke.resolve(result);
    }

    /**
     * From API 26 this opens the per-app unknown-sources page, addressed by a package: URI; older
     * versions get the general security settings. Only a failure while building or posting the
     * intent is rejected here. The answer for the launch itself comes from launchSettings.
     */
    @Command
    public final void openInstallSettings(Invoke invoke) {
        invoke.getClass();
        try {
            Intent intent = Build.VERSION.SDK_INT >= 26 ? new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + this.activity.getPackageName())) : new Intent("android.settings.SECURITY_SETTINGS");
            this.activity.runOnUiThread(() -> launchSettings(this, intent, invoke));
        } catch (Exception e) {
            String message = e.getMessage();
            invoke.reject("OPEN_SETTINGS_FAILED", message == null ? "无法打开系统设置页" : message);
        }
    }

    private static final void launchSettings(ApkInstallerPlugin plugin, Intent intent, Invoke invoke) {
        // The launch runs on the UI thread, so a device without the page is answered here.
        try {
            plugin.activity.startActivity(intent);
            invoke.resolve();
        } catch (Exception e) {
            String message = e.getMessage();
            invoke.reject("OPEN_SETTINGS_FAILED", message == null ? "无法打开系统设置页" : message);
        }
    }

    /**
     * install accepts only APKs under the updates subfolder of this directory, and shareFile
     * accepts files anywhere under it.
     */
    @Command
    public final void cacheDir(Invoke invoke) {
        invoke.getClass();
        JSObject result = new JSObject();
        String absolutePath = this.activity.getCacheDir().getAbsolutePath();
        result.put("path", absolutePath);
        invoke.resolve(result);
    }

    /**
     * Shares a copy placed in cache/diag, never the original file. The canonical path must lie
     * strictly under the canonical cache, data or external cache folder. The external cache is
     * dropped by filterNotNull when getExternalCacheDir returns null. Any exception, including one
     * from copying or URI creation, rejects with SHARE_FAILED.
     */
    @Command
    public final void shareFile(Invoke invoke) {
        invoke.getClass();
        ShareArg shareArg = invoke.parseArgs(ShareArg.class);
        try {
            File canonicalFile = new File(shareArg.getPath()).getCanonicalFile();
            File cacheDir = this.activity.getCacheDir().getCanonicalFile();
            File dataDir = this.activity.getDataDir().getCanonicalFile();
            File externalCacheDir = this.activity.getExternalCacheDir();
            List dirs = ArraysKt.filterNotNull(new File[]{cacheDir, dataDir, externalCacheDir != null ? externalCacheDir.getCanonicalFile() : null});
            String path = canonicalFile.getPath();
            path.getClass();
            Iterator it = dirs.iterator();
            // The loop ends either by matching a root, which shares the file and returns, or by
            // running out of roots, which rejects.
            while (true) {
                if (!it.hasNext()) {
                    invoke.reject("PATH_FORBIDDEN", "不允许分享应用目录之外的文件");
                    return;
                }
                File root = (File) it.next();
                String rootPath = root.getPath();
                String separator = File.separator;
                if (path.startsWith(rootPath + separator)) {
                    if (!canonicalFile.exists() || !canonicalFile.isFile() || canonicalFile.length() <= 0) {
                        invoke.reject("FILE_NOT_FOUND", "要分享的文件不存在");
                        return;
                    }
                    // The copy keeps the original file name, so two files with the same name from
                    // different folders both target one copy path.
                    File diagDir = new File(this.activity.getCacheDir(), "diag");
                    if (!diagDir.exists()) {
                        diagDir.mkdirs();
                    }
                    File diagCopy = new File(diagDir, canonicalFile.getName());
                    FileHelper.copyTo(canonicalFile, diagCopy);
                    Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", diagCopy);
                    Intent intent = new Intent("android.intent.action.SEND");
                    String mime = shareArg.getMime();
                    // An empty mime falls back to application/zip, matching ShareArg's default.
                    intent.setType(mime.length() == 0 ? "application/zip" : mime);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.activity.runOnUiThread(() -> launchShareChooser(this, intent));
                    invoke.resolve();
                    return;
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            invoke.reject("SHARE_FAILED", message == null ? "分享失败" : message);
        }
    }

    private static final void launchShareChooser(ApkInstallerPlugin plugin, Intent intent) {
        plugin.activity.startActivity(Intent.createChooser(intent, "分享诊断包"));
    }

    /**
     * Returns the most recent lines from the listed tags. If running or reading logcat fails, it
     * returns empty text; it never rejects.
     */
    @Command
    public final void readLogcat(Invoke invoke) {
        invoke.getClass();
        LogcatArg logcatArg = invoke.parseArgs(LogcatArg.class);
        int lines = logcatArg.getLines();
        // Out-of-range requests fall back to the default line count
        if (100 <= lines && lines < 20001) {
            lines = logcatArg.getLines();
        } else {
            lines = 2000;
        }
        String text = "";
        try {
            Runtime runtime = Runtime.getRuntime();
            // -d dumps the buffer and exits instead of following it, and -t keeps only the last
            // lines. -s silences every tag except the listed ones, each of which is shown at all
            // priorities.
            String[] command = {"logcat", "-d", "-t", String.valueOf(lines), "-s", "WFInstaller:*", "rust:*", "DEBUG:*", "libc:*"};
            Process process = runtime.exec(command);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String output;
            try {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[ConstantsKt.DEFAULT_BUFFER_SIZE];
                // All of stdout is read before waitFor, since waiting first could block once the
                // process fills its output pipe.
                for (int read = bufferedReader.read(buffer); read >= 0; read = bufferedReader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                output = stringWriter.toString();
                output.getClass();
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            bufferedReader.close();
            process.waitFor();
            text = output;
        } catch (Exception unused) {
        }
        JSObject result = new JSObject();
        result.put("text", text);
        invoke.resolve(result);
    }
}
