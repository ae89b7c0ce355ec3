/*
 * Writes debug messages to the Android log under the DialogSDK tag.
 */
package com.prilatia.dialog.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("DialogSDK", msg);
    }
}
