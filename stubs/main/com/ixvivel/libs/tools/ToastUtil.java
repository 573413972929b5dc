package com.ixvivel.libs.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the maker's tools library (not served by any registry).
 */
public class ToastUtil {

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
