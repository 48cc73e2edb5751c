/*
 * Tests the version check made when WebViewActivity or MainActivity starts, and the
 * NetManager.doPost helper, against the shared back end. The version the back end offers decides
 * the case: "2" opens UpdateActivity with the note, version key and APK link as extras, "1" opens
 * nothing, and a stopped server gives a toast. In each case the LoadDialog must end closed.
 * Answers arrive from background threads, so each test idles the main looper until a started
 * activity, a closed dialog or a callback value appears.
 */
package com.renvodex.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvodex.lc.activity.MainActivity;
import com.renvodex.lc.activity.other.UpdateActivity;
import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.net.NetCallBack;
import com.renvodex.lc.net.NetManager;
import com.renvodex.lc.utils.NetUtil;
import com.renvodex.lc.widget.LoadDialog;

import backend.Backend;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean loadDialogClosed() {
        // True only when the most recent dialog is a LoadDialog and it is hidden; any dialog shown
        // after it makes this false.
        return ShadowDialog.getLatestDialog() instanceof LoadDialog && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static Intent waitForStarted() throws Exception {
        Intent[] started = new Intent[1];
        // The assignment keeps the intent, because getNextStartedActivity consumes it and a second
        // call would return null.
        AppHost.idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void higherVersionOpensUpdateScreen() throws Exception {
        Backend backend = AppHost.backend();
        Robolectric.buildActivity(WebViewActivity.class).setup();
        Intent update = waitForStarted();

        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("修复若干问题", update.getStringExtra("update_note"));
        assertEquals("2", update.getStringExtra("version_key"));
        assertEquals(NetUtil.WEB_URL + "download/" + backend.apk.getFileName(), update.getStringExtra("download_link"));
        assertTrue(loadDialogClosed());
    }

    @Test
    public void sameVersionOpensNothing() throws Exception {
        // AppHost notes the manifest's version is 1, so no update is due; the next call to
        // backend() sets "2" again.
        AppHost.backend().versionCode = "1";
        Robolectric.buildActivity(WebViewActivity.class).setup();
        AppHost.idleUntil(VersionCheckTest::loadDialogClosed);
        assertNull(nextStarted());
    }

    @Test
    public void noServerShowsToastAndClosesLoadDialog() throws Exception {
        Backend backend = AppHost.backend();
        // Stopped for this test and started again in finally on the same port, so later tests
        // still find the server.
        backend.stop();
        try {
            Robolectric.buildActivity(WebViewActivity.class).setup();
            AppHost.idleUntil(VersionCheckTest::loadDialogClosed);
            assertEquals("网络连接失败...", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        } finally {
            backend.start(AppHost.port());
        }
    }

    @Test
    public void mainActivityChecksVersionToo() throws Exception {
        AppHost.backend();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(UpdateActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void doPostHandsBodyToCallbackOnMainThread() throws Exception {
        AppHost.backend();
        Object[] got = new Object[2];
        // Posts to the same pay endpoint DataProvider.appPay uses, with one form field.
        NetManager.doPost(NetUtil.WEB_URL + "api/v1/Pay/AppPay", Collections.singletonMap("orderId", "A7"),
                new NetCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        got[0] = response;
                        got[1] = Thread.currentThread();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        got[0] = throwable;
                    }
                });
        AppHost.idleUntil(() -> got[0] != null);
        assertEquals("{\"code\":0,\"data\":\"LCPAY-1-A7\"}", got[0]);
        // The success callback must run on the main looper's thread, not on the thread that made
        // the request.
        assertEquals(android.os.Looper.getMainLooper().getThread(), got[1]);
    }

    @Test
    public void quietDoPostFailsWithoutToast() throws Exception {
        AppHost.backend();
        Throwable[] failed = new Throwable[1];
        // The false argument turns off the failure toast, so the unknown path is reported only to
        // the callback.
        NetManager.doPost(NetUtil.WEB_URL + "no/such/api", Collections.emptyMap(), false, new NetCallBack() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(Throwable throwable) {
                failed[0] = throwable;
            }
        });
        AppHost.idleUntil(() -> failed[0] != null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
