/*
 * Stand-in for the JPush push SDK (a push service, which no registry serves here). It keeps the
 * settings the app gives it and delivers no messages.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
    private static boolean debugMode;
    private static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        JPushInterface.context = context.getApplicationContext();
    }
}
