package com.ixvivel.libs.tools;

import android.util.Log;

/**
 * Stand-in for the maker's tools library (not served by any registry): logging over
 * android.util.Log, under the tag "ZLog" unless one is given.
 */
public class ZLog {
    private static final String TAG = "ZLog";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void jsonI(String json) {
        jsonI(TAG, json);
    }

    public static void jsonI(String tag, String json) {
        i(tag, json);
    }

    public static void jsonE(String json) {
        jsonE(TAG, json);
    }

    public static void jsonE(String tag, String json) {
        e(tag, json);
    }
}
