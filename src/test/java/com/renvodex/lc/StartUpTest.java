/*
 * Checks the launch path and the application's task pool. The first test builds whichever activity
 * the manifest marks as launcher, checks the application class, the pool and the version label,
 * then advances the main looper three seconds and expects the web shell started and the launcher
 * finishing. The second runs a BaseAsynctask through excute and waits until the pool reports one
 * completed task.
 */
package com.renvodex.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.base.BaseAsynctask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void launcherShowsVersionThenOpensWebShell() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renvodex.lc");
        // The launcher class is read from the manifest, so the test follows whatever the manifest
        // declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertTrue(BaseApplication.LIMITED_TASK_EXECUTOR != null);
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // The launcher's delayed move to the web shell must fall within these three seconds of
        // looper time; otherwise getNextStartedActivity returns null and the next line throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void excuteRunsTheTaskOnThePool() throws Exception {
        // The cast lets the test read the completed-task count; it fails if the executor is not a
        // ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseApplication.LIMITED_TASK_EXECUTOR;
        // An array, because the anonymous class may only capture effectively final locals.
        final String[] ran = new String[1];
        new BaseAsynctask<String>() {
            @Override
            protected String doInBackground(Object... objects) {
                ran[0] = Thread.currentThread().getName();
                return ran[0];
            }
        }.excute();
        // doInBackground runs on a pool thread, so the main looper is idled while waiting for the
        // count to reach 1.
        AppHost.idleUntil(() -> pool.getCompletedTaskCount() == 1);
        // Executors' default thread factory names its threads "pool-N-thread-M", so the prefix
        // shows the task ran on a pool thread and not on the main thread.
        assertTrue(ran[0].startsWith("pool-"));
    }
}
