/*
 * Reads and writes single strings in named private SharedPreferences files. A missing key reads as
 * the default given here. apply writes to disk in the background, so a failed write is not
 * reported.
 */
package com.prilatia.dialog.utils;

import android.content.Context;

public class SPUtils {
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
