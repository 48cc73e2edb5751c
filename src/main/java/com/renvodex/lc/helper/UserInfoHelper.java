/*
 * Saves the logged-in user's JSON in private shared preferences. The file name and the key are
 * both ExtraConstrat.SP_USER_INFO.
 */
package com.renvodex.lc.helper;

import android.content.Context;

import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.base.ExtraConstrat;

public class UserInfoHelper {

    /**
     * Keeps the logged-in user's JSON in the app's preferences.
     */
    public static void setUserInfo(String userInfo) {
        // apply writes in the background and returns at once, and a later write replaces the
        // value.
        BaseApplication.getContext().getSharedPreferences(ExtraConstrat.SP_USER_INFO, Context.MODE_PRIVATE)
                .edit().putString(ExtraConstrat.SP_USER_INFO, userInfo).apply();
    }
}
