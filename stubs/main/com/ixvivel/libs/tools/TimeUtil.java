package com.ixvivel.libs.tools;

import android.os.SystemClock;

/**
 * Stand-in for the maker's tools library (not served by any registry).
 */
public class TimeUtil {
    private static long lastClick = -1;

    /** True when called again within intervalMillis of the last call. */
    public static boolean invalidClickInterval(long intervalMillis) {
        long now = SystemClock.uptimeMillis();
        boolean invalid = lastClick >= 0 && now - lastClick < intervalMillis;
        lastClick = now;
        return invalid;
    }
}
