/*
 * Reads this app's version name and code from the package manager. Any exception during the lookup
 * yields null, which the getters turn into an empty name or a code of 0.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }
}
