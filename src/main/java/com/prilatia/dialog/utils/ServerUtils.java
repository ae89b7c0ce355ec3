/*
 * Builds request base URLs ending in a slash: one fixed, one from AppCache's cached domain.
 */
package com.prilatia.dialog.utils;

import android.content.Context;

import com.prilatia.dialog.cache.AppCache;

public class ServerUtils {
    public static String getRawServerUrl() {
        return "https://check-api.example/";
    }

    public static String getServerUrl(Context context) {
        return "https://" + AppCache.getDialogDomain(context) + "/";
    }
}
