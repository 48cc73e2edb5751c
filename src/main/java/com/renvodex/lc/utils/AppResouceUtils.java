/*
 * Resolves a color resource by id through the application context, so callers need no Context.
 */
package com.renvodex.lc.utils;

import android.support.v4.content.ContextCompat;

import com.renvodex.lc.base.BaseApplication;

public class AppResouceUtils {

    public static int getColor(int colorId) {
        return ContextCompat.getColor(BaseApplication.getContext(), colorId);
    }
}
