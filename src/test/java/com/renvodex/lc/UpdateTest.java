package com.renvodex.lc;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renvodex.lc.activity.other.UpdateActivity;
import com.renvodex.lc.activity.other.UpdateActivity2;
import com.renvodex.lc.service.UpdateService;
import com.renvodex.lc.utils.NetUtil;

import java.io.File;
import java.nio.file.Files;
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

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String apkUrl() throws Exception {
        return NetUtil.WEB_URL + "download/" + AppHost.backend().apk.getFileName();
    }

    private static Intent updateIntent(String apkUrl) {
        return new Intent().putExtra("update_note", "修复若干问题").putExtra("download_link", apkUrl)
                .putExtra("version_key", "2");
    }

    /** Opens UpdateActivity, taps 更新 and answers the storage permission prompt. */
    private static UpdateActivity tapUpdate(String apkUrl, int answer) {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, updateIntent(apkUrl)).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本软件更新", shadowOf(notice).getTitle());
        assertEquals("修复若干问题", shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked);
        activity.onRequestPermissionsResult(1088, asked, new int[] {answer});
        return activity;
    }

    /** Runs UpdateService as Android runs it, until its download has ended. */
    private List<String> runService(Intent service) throws Exception {
        Robolectric.buildIntentService(UpdateService.class, service).create().handleIntent();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        AppHost.idleUntil(() -> (shadowOf(manager).getNotification(0).flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
        return AppHost.texts(shadowOf(manager).getNotification(0).contentView.apply(app, new FrameLayout(app)));
    }

    private static Intent serviceIntent(String apkUrl) {
        return new Intent().putExtra("appname", "LC").putExtra("appurl", apkUrl);
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        UpdateActivity activity = tapUpdate(apkUrl(), PackageManager.PERMISSION_GRANTED);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("LC", service.getStringExtra("appname"));
        assertEquals(apkUrl(), service.getStringExtra("appurl"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        assertEquals("下载完成，点击安装", runService(service).get(0));

        File apk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.renvodex.lc/images/apk_cache/LC.apk");
        assertArrayEquals(AppHost.APK, Files.readAllBytes(apk.toPath()));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.renvodex.lc.fileProvider", installer.getData().getAuthority());
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorFailsDownload() throws Exception {
        List<String> texts = runService(serviceIntent(NetUtil.WEB_URL + "download/missing.apk"));
        assertEquals("下载失败", texts.get(1));
    }

    @Test
    public void tooLittleSpaceFailsDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        assertEquals("下载失败，内存不足", runService(serviceIntent(apkUrl())).get(0));
    }

    @Test
    public void refusedPermissionShowsToast() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        tapUpdate(apkUrl(), PackageManager.PERMISSION_DENIED);
        assertEquals("权限申请被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondUpdateScreenDownloadsIntoDownloadFolder() throws Exception {
        // As on a device, the public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        UpdateActivity2 activity = Robolectric.buildActivity(UpdateActivity2.class, updateIntent(apkUrl())).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件版本更新", shadowOf(notice).getTitle());
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.renvodex.lc.provider", installer.getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "daozi.apk");
        assertArrayEquals(AppHost.APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void secondUpdateScreenFailedDownloadShowsToast() throws Exception {
        AppHost.backend();
        Robolectric.buildActivity(UpdateActivity2.class, updateIntent(NetUtil.WEB_URL + "download/missing.apk")).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
