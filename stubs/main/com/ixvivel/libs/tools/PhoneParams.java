package com.ixvivel.libs.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the maker's tools library (not served by any registry): the screen's size in pixels.
 */
public class PhoneParams {
    private static PhoneParams instance;
    public final int screenWidth;
    public final int screenHeight;

    private PhoneParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static PhoneParams getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneParams(context);
        }
        return instance;
    }
}
