package com.ixvivel.libs.tools;

import android.os.Environment;

/**
 * Stand-in for the maker's tools library (not served by any registry).
 */
public class SDCardHelper {

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
