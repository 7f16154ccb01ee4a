/*
 * Answers two permission questions for a Context: whether the app's package info lists a
 * permission as requested, and whether every permission in a set is currently granted. Each method
 * stands alone and keeps no state.
 */
package com.valvovik.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PackageFlags;
import unnamed.PermissionCompat;

/**
 * 权限检查工具类
 */
public final class PermissionHelper {
    
    /**
     * 检查应用是否在 AndroidManifest.xml 中声明了指定权限
     */
    public static boolean isPermissionRequested(Context context, String permission) {
        try {
            // From API 33 the flags come from PackageFlags; earlier levels use GET_PERMISSIONS so
            // requestedPermissions is filled.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33 ? context.getPackageManager().getPackageInfo(context.getPackageName(), PackageFlags.getPermissionsFlags()) : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo != null ? packageInfo.requestedPermissions : null;
            // No declared permissions means false, as does any exception from the lookup.
            if (requestedPermissions == null || requestedPermissions.length == 0) return false;
            List lst = Arrays.asList(Arrays.copyOf(requestedPermissions, requestedPermissions.length));
            // contains uses equals, so the name must match exactly, including case.
            return new ArrayList(lst).contains(permission);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 检查指定权限的授予状态
     */
    public static boolean areAllGranted(Context context, String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array returns true.
        for (String perms : permissions) {
            int state = PermissionCompat.checkSelfPermission(context, perms);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
