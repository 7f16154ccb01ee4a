/*
 * Reacts to a dialog click according to the action code it was built with, ignoring which button
 * was pressed. Code 0 tries three system settings intents in turn and stops at the first one that
 * starts. If none starts, it opens the app details screen of the current WebView package, or of
 * this app when that package is unknown. Every action ends by finishing the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.valvovik.app.MainActivity;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public SettingsDialogClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        MainActivity activity = this.activity;
        switch (action) {
            case 0: {
                // The list order is the preference: system update settings first, then general
                // settings, then device info.
                Iterator iterator = CollectionsKt.listOf(new Intent[]{new Intent("android.settings.SYSTEM_UPDATE_SETTINGS"),
                        new Intent("android.settings.SETTINGS"),
                        new Intent("android.settings.DEVICE_INFO_SETTINGS")}).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        // No settings screen could be opened: show the details of the WebView package instead
                        Object packageName;
                        try {
                            // getCurrentWebViewPackage exists only from API 26, so older devices
                            // take the null branch and fall back to this app's own package.
                            if (Build.VERSION.SDK_INT >= 26) {
                                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                                if (webViewPackage != null) {
                                    packageName = webViewPackage.packageName;
                                } else {
                                    packageName = null;
                                }
                            } else {
                                packageName = null;
                            }
                        } catch (Throwable error) {
                            // Wrapping the error instead of rethrowing lets a failed lookup reach
                            // the same fallback as a null package.
                            packageName = new ResultFailure(error);
                        }
                        String webViewName = (String) (!(packageName instanceof ResultFailure) ? packageName : null);
                        String targetPackage = webViewName == null ? activity.getPackageName() : webViewName;
                        try {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + targetPackage));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    Intent intent = (Intent) iterator.next();
                    try {
                        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception ignored) {
                        // A start failure, such as no activity handling the intent, moves on to
                        // the next intent, while a successful start breaks out.
                        continue;
                    }
                    break;
                }
                activity.finish();
                return;
            }
            default: {
                activity.finish();
                return;
            }
        }
    }
}
