/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in the application's flags.
 */
package com.renvodex.lc.utils;

import android.content.pm.ApplicationInfo;

import com.renvodex.lc.base.BaseApplication;

public class AppSystemUtils {

    public static boolean isDebug() {
        return (BaseApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
