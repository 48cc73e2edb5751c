/*
 * Tests the update flow: UpdateActivity's notice and permission step, UpdateService's download and
 * its notification, and UpdateActivity2's download into the public Downloads folder. APKs come
 * either from the shared back end or from a one-shot local socket that sends fixed headers and
 * then AppHost.APK, which lets a test stage a body shorter than its declared length or one with no
 * length at all. runService runs the service synchronously and returns the texts of its
 * notification, so each test checks what the user would see. Storage state and free space are set
 * per test, through roomOnSdcard or directly.
 */
package com.renvodex.lc;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.FrameLayout;

import com.renvodex.lc.activity.other.UpdateActivity;
import com.renvodex.lc.activity.other.UpdateActivity2;
import com.renvodex.lc.service.UpdateService;
import com.renvodex.lc.utils.NetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The back end serves its temporary APK under its file name, which Files.createTempFile makes
     * different on each run.
     */
    private static String apkUrl() throws Exception {
        return NetUtil.WEB_URL + "download/" + AppHost.backend().apk.getFileName();
    }

    /**
     * The same three extras that VersionCheckTest expects the version check to pass to
     * UpdateActivity.
     */
    private static Intent updateIntent(String apkUrl) {
        return new Intent().putExtra("update_note", "修复若干问题").putExtra("download_link", apkUrl)
                .putExtra("version_key", "2");
    }

    /** Opens UpdateActivity, taps 更新 and answers the storage permission prompt. */
    private static UpdateActivity tapUpdate(String apkUrl, int answer) {
        // setup runs create, start and resume, so the notice dialog is already up when it is read
        // below.
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, updateIntent(apkUrl)).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本软件更新", shadowOf(notice).getTitle());
        assertEquals("修复若干问题", shadowOf(notice).getMessage());
        // The update action sits on the negative button, not the positive one.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted, which is where the permission request is made.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked);
        // Robolectric never answers a permission request by itself, so the answer is delivered by
        // hand with request code 1088.
        activity.onRequestPermissionsResult(1088, asked, new int[] {answer});
        return activity;
    }

    /** Runs UpdateService as Android runs it: its download has ended when onHandleIntent returns. */
    private List<String> runService(Intent service) throws Exception {
        // handleIntent calls onHandleIntent on this thread, so the download has run to its end
        // before the next line.
        Robolectric.buildIntentService(UpdateService.class, service).create().handleIntent();
        // The notification with id 0 is read; the auto-cancel flag makes a tap on it dismiss it.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // contentView is a RemoteViews; applying it inflates real views, so the first and second
        // entries used by the tests are its first and second shown TextViews.
        return AppHost.texts(notification.contentView.apply(app, new FrameLayout(app)));
    }

    /** A mounted sdcard with room; FileProvider forgets the folders of an earlier test's. */
    private static void roomOnSdcard() {
        // Set by reflection, since FileProvider has no public way to drop its cached path roots.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 free and available blocks, against the 10 that tooLittleSpaceFailsDownload
        // registers to stage a shortage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    /** Serves the APK once, after the given header lines, and returns its URL. */
    private static String serveApkOnce(String headers) throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback address fit
        // the single local connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // try-with-resources closes both sockets after the body, and that close is what ends a
            // body sent without a length.
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads up to the blank line that ends the request head; a GET carries no body to
                // read.
                while (!request.readLine().isEmpty()) {
                    // the request's head
                }
                // Each header passed in must end in \r\n; the extra \r\n closes the head.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\n" + headers + "\r\n").getBytes());
                client.getOutputStream().write(AppHost.APK);
            } catch (IOException e) {
                // Runnable cannot throw IOException; this only ends the server thread, and the
                // test then sees the failure in the service's result.
                throw new UncheckedIOException(e);
            }
        }).start();
        // The socket is already listening, so a connection made after this return is queued until
        // accept runs.
        return "http://127.0.0.1:" + server.getLocalPort() + "/LC.apk";
    }

    /**
     * The extras UpdateService reads: a name for the saved file and the download URL.
     */
    private static Intent serviceIntent(String apkUrl) {
        return new Intent().putExtra("appname", "LC").putExtra("appurl", apkUrl);
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        UpdateActivity activity = tapUpdate(apkUrl(), PackageManager.PERMISSION_GRANTED);
        // The progress dialog shown once permission is granted, kept so the test can check it
        // closes after the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Robolectric records the service start but does not run it; runService runs it below.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("LC", service.getStringExtra("appname"));
        assertEquals(apkUrl(), service.getStringExtra("appurl"));

        roomOnSdcard();
        assertEquals("下载完成，点击安装", runService(service).get(0));

        // With "LC" as appname, the file is expected under the app's external data folder at
        // images/apk_cache/LC.apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renvodex.lc/images/apk_cache/LC.apk");
        // Byte equality shows the whole 150,000-byte body was written.
        assertArrayEquals(AppHost.APK, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI under the app's FileProvider authority, not a file
        // path.
        assertEquals("com.renvodex.lc.fileProvider", installer.getData().getAuthority());
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorFailsDownload() throws Exception {
        // The back end has no missing.apk, and the failure text is expected as the notification's
        // second shown text.
        List<String> texts = runService(serviceIntent(NetUtil.WEB_URL + "download/missing.apk"));
        assertEquals("下载失败", texts.get(1));
    }

    @Test
    public void downloadEndingEarlyFails() throws Exception {
        roomOnSdcard();
        // 300,000 bytes are declared but the server closes after 150,000, so the body ends early;
        // the download must count as failed and no installer may start.
        List<String> texts = runService(serviceIntent(serveApkOnce("Content-Length: " + 2 * AppHost.APK.length + "\r\n")));
        assertEquals("下载失败", texts.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadOfUnknownLengthCompletes() throws Exception {
        roomOnSdcard();
        // Without Content-Length the body ends when the connection closes, and that end must count
        // as a completed download.
        assertEquals("下载完成，点击安装", runService(serviceIntent(serveApkOnce("Connection: close\r\n"))).get(0));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tooLittleSpaceFailsDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 10 free blocks each on external storage and the data directory, so both places are short
        // of room for the APK.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        assertEquals("下载失败，内存不足", runService(serviceIntent(apkUrl())).get(0));
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        // Marks the permission as one whose rationale should be shown, the case in which the test
        // expects a toast after the denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        tapUpdate(apkUrl(), PackageManager.PERMISSION_DENIED);
        assertEquals("权限申请被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondUpdateScreenDownloadsIntoDownloadFolder() throws Exception {
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Unlike UpdateActivity, this screen asks no permission here, and its negative button
        // starts the download directly.
        UpdateActivity2 activity = Robolectric.buildActivity(UpdateActivity2.class, updateIntent(apkUrl())).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(notice).getTitle());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The download runs off the main thread, so the looper is idled until the installer start
        // appears; peek leaves the intent for the next line.
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // A different FileProvider authority from the one UpdateService's installer intent uses.
        assertEquals("com.renvodex.lc.provider", installer.getData().getAuthority());
        // The file is saved as daozi.apk whatever the URL's file name.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "daozi.apk");
        assertArrayEquals(AppHost.APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void secondUpdateScreenFailedDownloadShowsToast() throws Exception {
        // Called only to make sure the back end is running; missing.apk then gets an error from
        // it.
        AppHost.backend();
        Robolectric.buildActivity(UpdateActivity2.class, updateIntent(NetUtil.WEB_URL + "download/missing.apk")).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // This screen reports the failure as a toast, not as a notification.
        AppHost.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
