/*
 * Walks the app from its launch intent through each screen it starts, against the shared back end,
 * and prints what each screen shows. Each screen is built through Robolectric's full lifecycle.
 * The main looper is then run in slices until the application records a newly started activity,
 * whose intent becomes the next screen. The walk ends when no start appears within the wait, and
 * the back end is stopped even if a screen throws.
 */
package com.renvodex.lc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import backend.Backend;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): stubs/backend offering a newer version, then the manifest's launcher run as
 * Android runs it, printing each screen as it opens. The normal test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // AppHost.backend() resets the offered version to "2" on every call, so the run begins
        // with an update on offer.
        Backend backend = AppHost.backend();
        System.out.println("back end: " + System.getProperty("lc.server") + ", offering version " + backend.versionCode);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // A null intent ends the walk: the package has no launcher, or no screen was started
            // within the wait below.
            while (intent != null) {
                // The intent's component names the class to build; asSubclass fails at once if it
                // is not an Activity.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                print(Robolectric.buildActivity(screen, intent).setup().get());
                // Cleared so the inner loop waits for a new start; without it the same screen
                // would be built again forever.
                intent = null;
                // Up to 100 rounds of 100 ms looper time plus 30 ms real sleep, so answers from
                // background threads such as the version check can arrive before the walk gives
                // up.
                for (int i = 0; i < 100 && intent == null; i++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(30);
                    intent = shadowOf(app).getNextStartedActivity();
                }
            }
        } finally {
            backend.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println("   text: " + text);
        }
        // Only screens whose layout has vWebView find it; the others get null and print no URL.
        WebView web = activity.findViewById(R.id.vWebView);
        if (web != null) {
            System.out.println("   loads: " + shadowOf(web).getLastLoadedUrl());
        }
        // The latest alert dialog may be left over from an earlier screen, so only a showing one
        // is printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
