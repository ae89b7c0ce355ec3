/*
 * Reports whether a package is installed by scanning the full installed-application list;
 * DialogManager uses it to decide whether the tip dialog applies.
 */
package com.prilatia.dialog.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class CheckUtils {
    public static boolean checkPackage(Context ctx, String targetPackage) {
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : applicationInfos) {
            // Exact, case-sensitive match; a null target never matches, so the method returns
            // false.
            if (applicationInfo.packageName.equals(targetPackage)) {
                return true;
            }
        }
        return false;
    }
}
