package com.ixvivel.libs.tools;

/**
 * Stand-in for the maker's tools library (not served by any registry).
 */
public class Utils {

    /** An 11-digit mobile number starting with 1. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
