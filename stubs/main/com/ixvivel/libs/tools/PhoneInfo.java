package com.ixvivel.libs.tools;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the maker's tools library (not served by any registry): what the device says of
 * itself.
 */
public class PhoneInfo {
    private static PhoneInfo instance;
    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;
    public final int sdkVersion = Build.VERSION.SDK_INT;

    public static PhoneInfo getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneInfo();
        }
        return instance;
    }
}
