// Stand-in for the pxcore library's SharedPreferences helper (not served by any registry).
package com.pingxundata.pxcore.utils;

import android.content.Context;

public final class SharedPrefsUtil {

    public static String getValue(Context context, String prefsName, String key, String defValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putValue(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
