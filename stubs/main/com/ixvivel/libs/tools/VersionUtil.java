package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's tools library (not served by any registry): the app's version from its
 * package info.
 */
public class VersionUtil {

    public static String getCurrentVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static int getCurrentVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
