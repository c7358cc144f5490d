/*
 * Reads the host app's version code, version name, label and icon through PackageManager. The two
 * version getters share getPackageInfo() and fall back to 0 or an empty string when the package is
 * not found.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Reads the host app's own package information.
 */
public class AppUtils {

    /**
     * Flags 0 asks for no extra data. Returns null when the system does not know the package name.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 when the package information cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Empty when the package information or the version name is missing.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel returns the manifest label, or the package name when no label is set.
        return info.loadLabel(context.getPackageManager()).toString();
    }

    public static Drawable getAppIcon(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // loadIcon returns the default icon when the manifest sets none.
        return info.loadIcon(context.getPackageManager());
    }
}
