package com.ixvivel.libs.tools;

import android.app.Activity;

/**
 * Stand-in for the maker's tools library (not served by any registry).
 */
public class AnimUtil {

    /** A fade between the closing screen and the one under it. */
    public static void alphaInAndOut(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
