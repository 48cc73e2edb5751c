/*
 * Holds two view helpers. showView switches between VISIBLE and GONE, so a hidden view takes no
 * space. fullScreen sets the window's fullscreen flag.
 */
package com.renvodex.lc.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class AppViewUtils {

    public static void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
