/*
 * Asks for the media read permission that video queries need and passes the answer to one waiting
 * BooleanCallback. If the permission is already held, ensure resolves true at once. Otherwise it
 * stores the callback and requests the permission under REQUEST_CODE, and onResult later hands the
 * first grant result to that callback and clears it. A later ensure replaces the stored callback.
 */
package com.valvovik.app.livephoto;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import unnamed.BooleanCallback;
import unnamed.PermissionCompat;
import unnamed.PermissionHelper;

public final class LivePhotoPermission {

    public static final int REQUEST_CODE = 4711;

    private static BooleanCallback pending;

    public static final LivePhotoPermission INSTANCE = new LivePhotoPermission();

    private LivePhotoPermission() {}

    /** 若无权限则申请，结果回调 cb(granted)；已有权限直接回调 true。 */
    public final void ensure(Activity activity, BooleanCallback cb) {
        String perm = requiredPermission();
        if (PermissionCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
            cb.resolve(Boolean.TRUE);
            return;
        }
        pending = cb;
        PermissionHelper.requestPermissions(activity, new String[]{ perm }, REQUEST_CODE);
    }

    /** 权限申请结果，交给等待中的回调 */
    public final void onResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        BooleanCallback cb = pending;
        pending = null;
        // An empty grantResults array counts as denied.
        if (cb != null) cb.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public final String requiredPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return android.Manifest.permission.READ_MEDIA_VIDEO;
        return android.Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
