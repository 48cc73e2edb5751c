/*
 * Reads this app's own versionCode and versionName from the package manager. Both getters go
 * through getPackageInfo, which turns the not-found case into an IllegalStateException.
 */
package com.renvodex.lc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVerName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package record, which already holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            throw new IllegalStateException(e);
        }
    }
}
