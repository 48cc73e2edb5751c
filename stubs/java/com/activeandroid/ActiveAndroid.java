/*
 * Stand-in for the ActiveAndroid ORM, which no registry serves here. The app only initialises it
 * and keeps no tables in it, so this holds the context that it was given and nothing more.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private static Context context;

    public static void initialize(Context context) {
        ActiveAndroid.context = context.getApplicationContext();
    }
}
