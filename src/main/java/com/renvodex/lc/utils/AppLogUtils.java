package com.renvodex.lc.utils;

import android.util.Log;

/**
 * App log: prints only in a debug build, as init finds it.
 */
public class AppLogUtils {
    private static final String TAG = "lc";
    private static boolean enabled;

    public static void init() {
        enabled = AppSystemUtils.isDebug();
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
