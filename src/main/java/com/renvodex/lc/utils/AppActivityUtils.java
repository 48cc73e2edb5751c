package com.renvodex.lc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvodex.lc.activity.webView.WebViewActivity;

public class AppActivityUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Starts a screen from any context, the application's too, so it opens in a new task.
     */
    public static void startActivity2(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The site's own login is on the web front, so the user goes back there.
     */
    public static void startLogin(Activity activity) {
        startActivity(activity, WebViewActivity.class);
        activity.finish();
    }
}
