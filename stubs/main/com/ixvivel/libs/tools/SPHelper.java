package com.ixvivel.libs.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's tools library (not served by any registry): typed get and set over the
 * app's SharedPreferences.
 */
public class SPHelper {
    private final SharedPreferences sp;

    private SPHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp_helper", Context.MODE_PRIVATE);
    }

    public static SPHelper make(Context context) {
        return new SPHelper(context);
    }

    public String getStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setStringData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getIntData(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLongData(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLongData(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
