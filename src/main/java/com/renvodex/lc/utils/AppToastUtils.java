/*
 * Shows a short toast through the application context, so callers need not pass a Context.
 */
package com.renvodex.lc.utils;

import android.widget.Toast;

import com.renvodex.lc.base.BaseApplication;

public class AppToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
