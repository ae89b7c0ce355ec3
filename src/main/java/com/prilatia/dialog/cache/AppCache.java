/*
 * Stores the dialog domain and the user tag as strings in the app_cache preference file through
 * SPUtils. Only the domain has a getter, so the test reads user_tag through SPUtils directly.
 */
package com.prilatia.dialog.cache;

import android.content.Context;

import com.prilatia.dialog.utils.SPUtils;

public class AppCache {
    private static final String NAME = "app_cache";

    public static String getDialogDomain(Context context) {
        return SPUtils.getString(context, NAME, "dialog_domain");
    }

    public static void setDialogDomain(Context context, String domain) {
        SPUtils.putString(context, NAME, "dialog_domain", domain);
    }

    public static void setUserTag(Context context, String userTag) {
        SPUtils.putString(context, NAME, "user_tag", userTag);
    }
}
