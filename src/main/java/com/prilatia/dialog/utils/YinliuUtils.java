/*
 * Opens a URL with an ACTION_VIEW intent. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
 * it, and if no app handles the URL, startActivity throws ActivityNotFoundException.
 */
package com.prilatia.dialog.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YinliuUtils {
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
