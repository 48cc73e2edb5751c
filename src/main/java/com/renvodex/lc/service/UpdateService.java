/*
 * Downloads an APK from a URL passed in the start intent, shows progress in a custom notification
 * and hands the finished file to the package installer. onHandleIntent sets up notification 0,
 * then runs UpdateThread's two steps directly: downloadUpdateFile fetches the body, and
 * MemoryAvailable picks external or internal storage and creates updateFile before any bytes are
 * written. Progress goes to both the notification and EventBus as VersionUpdate events, and the
 * integer result code selects the final notification state and whether installation starts.
 */
package com.renvodex.lc.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.renvodex.lc.R;
import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.bean.VersionUpdate;
import com.renvodex.lc.utils.MemoryStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;

/**
 * APK更新下载服务
 */
public class UpdateService extends IntentService {

    /**
     * Thresholds for getSize: below 1024 is shown as B, below 1024² as KB, below 1024³ as MB.
     */
    private static final float SIZE_BT = 1024L;
    private static final float SIZE_KB = 1024L * 1024L;
    private static final float SIZE_MB = 1024L * 1024L * 1024L;
    /**
     * Result codes returned by downloadUpdateFile and matched in onPostExecute.
     */
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_NOMEMORY = -1;
    private static final int DOWNLOAD_FAIL = -2;
    public static final String CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD";
    /**
     * appName and appUrl come from each start intent; appName also names the saved file,
     * "<appName>.apk".
     */
    private String appName = null;
    private String appUrl = null;
    /**
     * Chosen by createFile, which only runs from MemoryAvailable, so both stay null until the
     * space check passes.
     */
    private File updateDir = null;
    private File updateFile = null;
    private boolean interceptFlag = false;

    // 通知栏
    private NotificationManager updateNotificationManager = null;
    /**
     * One Notification object is mutated throughout and always posted with id 0, so each notify
     * replaces the previous state instead of adding entries.
     */
    private Notification updateNotification = null;
    // 通知栏跳转Intent
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    public UpdateService(String name) {
        super(name);
    }

    /**
     * The system instantiates services through a no-argument constructor; the name becomes the
     * worker thread's name.
     */
    public UpdateService() {
        super("UpdateService");
    }

    /**
     * IntentService Methods
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        appName = intent.getStringExtra("appname");
        appUrl = intent.getStringExtra("appurl");

        this.updateNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.updateNotification = new Notification();

        // 设置下载过程中，点击通知栏，回到主界面
        updateIntent = new Intent(this, BaseApplication.class);
        // Initial tap target; replaced by the install intent once the download completes.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                0);

        // 设置通知栏显示内容
        updateNotification.icon = R.mipmap.app_logo;
        updateNotification.tickerText = "正在下载 " + appName;
        updateNotification.when = System.currentTimeMillis();

        updateNotification.contentIntent = updatePendingIntent;
        updateNotification.contentIntent.cancel();

        updateNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        updateNotification.contentView.setTextViewText(
                R.id.notificationTitle, appName + " 正在下载");
        updateNotification.contentView.setTextViewText(
                R.id.notificationPercent, "0MB (0%)");
        // Starts indeterminate on a 0–10000 scale; downloadUpdateFile switches it to determinate
        // once real progress is known.
        updateNotification.contentView.setProgressBar(R.id.notificationProgress, 10000, 0, true);
        // 发出通知
        updateNotificationManager.notify(0, updateNotification);
        // IntentService stops when onHandleIntent returns: download and report on its worker thread
        UpdateThread updateThread = new UpdateThread();
        updateThread.onPostExecute(updateThread.doInBackground());
    }

    /**
     * Never started through execute, so no AsyncTask thread is used; onHandleIntent calls
     * doInBackground and then onPostExecute synchronously, keeping the download, the final
     * notification and the install request in order on the service's worker thread.
     */
    class UpdateThread extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return downloadUpdateFile(appUrl);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // Only the three result codes are ever produced, so each branch posts a final
            // notification and stops the service.
            if (integer == DOWNLOAD_COMPLETE) {
                // Makes the APK world-readable so the installer can open it when it sits in the
                // app-private files directory.
                String cmd = "chmod 644 " + updateFile.getPath();
                try {
                    Runtime.getRuntime().exec(cmd);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(UpdateService.this, "com.renvodex.lc.fileProvider", updateFile);
                } else {
                    uri = Uri.fromFile(updateFile);
                }
                // 安装文件
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // Needed because the activity is started from a Service context, which has no task
                // of its own.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Lets the installer read the content URI without holding storage permission.
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // 更新界面, 下载完毕后点击通知栏安装
                updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0,
                        installIntent, 0);
                updateNotification.contentIntent = UpdateService.this.updatePendingIntent;
                updateNotification.contentView.setTextViewText(R.id.notificationPercent, "");
                updateNotification.contentView.setTextViewText(R.id.notificationTitle, "下载完成，点击安装");
                updateNotification.contentView.setViewVisibility(R.id.notificationProgress,
                        View.GONE);
                updateNotification.tickerText = appName + "下载完成，点击安装";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.defaults = Notification.DEFAULT_SOUND;
                // Tapping the completed notification launches the installer and removes the
                // notification.
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotificationManager.notify(0, updateNotification);

                // 启动安装
                startActivity(installIntent);
                // 停止service
                stopSelf();
            } else if (integer == DOWNLOAD_NOMEMORY) {
                // Unlike the failure branch below, this reports the reason in the title and leaves
                // the size text unchanged.
                updateNotification.tickerText = appName + "下载失败";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.contentView.setTextViewText(
                        R.id.notificationTitle, "下载失败，内存不足");
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotification.defaults = Notification.DEFAULT_SOUND;
                updateNotificationManager.notify(0, updateNotification);
                // 停止service
                stopSelf();
            } else if (integer == DOWNLOAD_FAIL) {
                // 下载失败
                updateNotification.tickerText = appName + "下载失败";
                updateNotification.when = System.currentTimeMillis();
                updateNotification.contentView
                        .setTextViewText(R.id.notificationPercent, "下载失败");
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                updateNotification.defaults = Notification.DEFAULT_SOUND;
                updateNotificationManager.notify(0, updateNotification);
                // 停止service
                stopSelf();
            }
        }
    }

    /**
     * 下载更新文件
     *
     * @return -1：下载失败，内存不足 -2：下载失败 1：下载成功
     */
    private int downloadUpdateFile(String strurl) {
        HttpResponse httpResponse = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpEntity entity = null;
        HttpGet get = null;
        try {
            // Strict parsing first; a malformed URL is retried with spaces replaced by '+' using
            // HttpGet's String constructor.
            URI uri = new URI(strurl);
            get = new HttpGet(uri);
        } catch (URISyntaxException e) {
            String newUrl = strurl.replace(' ', '+');
            get = new HttpGet(newUrl);
            e.printStackTrace();
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            // Sets the verifier on the library's shared default socket factory, so it affects
            // HTTPS for every client using that factory, not only this one.
            SSLSocketFactory.getSocketFactory().setHostnameVerifier(
                    SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            httpResponse = httpClient.execute(get);
            // Any status other than 200, including redirects the client does not follow, counts as
            // failure.
            if (httpResponse == null
                    || httpResponse.getStatusLine().getStatusCode() != 200) {
                return DOWNLOAD_FAIL;
            }
            entity = httpResponse.getEntity();
            if (entity == null) {
                return DOWNLOAD_FAIL;
            }
            // -1 when the server sends no length; MemoryAvailable then only requires the 1 MiB
            // margin.
            long updateTotalSize = entity.getContentLength();
            // Besides checking space, this call creates updateFile, which the write loop below
            // depends on.
            if (MemoryAvailable(updateTotalSize)) {
                inputStream = entity.getContent();
            } else {
                // 内存不足
                if (get != null) {
                    // Aborting releases the connection without reading the unwanted body.
                    get.abort();
                }
                return DOWNLOAD_NOMEMORY;
            }

            if (inputStream != null) {
                // Opened in overwrite mode, so any previous content is truncated.
                fos = new FileOutputStream(updateFile, false);
                byte[] b = new byte[1024 * 4];
                int charb = -1;
                long count = 0;
                int timeCount = 0;
                int progressValue = 0;
                while ((charb = inputStream.read(b)) > 0) {
                    fos.write(b, 0, charb);
                    count += charb;
                    // 更新进度展示
                    if (updateTotalSize > 0 && (timeCount == 0
                            || (int) (count * 100 / updateTotalSize) >= timeCount)) {
                        timeCount += 5; // 每隔5%更新一个状态
                        // 更新信息
                        String size = getMsgSpeed(count, updateTotalSize);
                        // Scaled to the 10000 maximum set on the progress bar, e.g. 2,500,000 of
                        // 10,000,000 bytes gives 2500, i.e. 25.00%.
                        progressValue = (int) (10000 * count / updateTotalSize);
                        updateNotification.contentView.setTextViewText(
                                R.id.notificationPercent,
                                size);
                        updateNotification.contentView
                                .setProgressBar(R.id.notificationProgress, 10000, progressValue, false);

                        updateNotificationManager.notify(0, updateNotification);
                        VersionUpdate versionUpdate = new VersionUpdate();
                        versionUpdate.setProgress((int) (10000 * count / updateTotalSize));
                        versionUpdate.setSize(size);
                        // Sent through the default EventBus so any subscribed screen can mirror
                        // the notification's progress.
                        EventBus.getDefault().post(versionUpdate);
                    }
                }
                fos.flush();
                // A stream that ends before the announced length yields DOWNLOAD_FAIL.
                if (count >= updateTotalSize) {
                    // 下载完成 (an unknown length is -1)
                    return DOWNLOAD_COMPLETE;
                }
                return DOWNLOAD_FAIL;
            } else {
                return DOWNLOAD_FAIL;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return DOWNLOAD_FAIL;
        } finally {
            // Runs on every return path, including the early failure returns, so streams are
            // closed and the client's connections released.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * 判断是否可以下载更新文件
     *
     * @param fileSize 要下载的文件大小
     * @return true 下载到外部还是内部存储卡 false 为不能下载
     */
    private boolean MemoryAvailable(long fileSize) {
        // Adds a 1 MiB margin, e.g. a 10,000,000-byte file needs more than 11,048,576 bytes free.
        // The comparison is strict, so free space exactly equal to the target is refused.
        fileSize += (1 * 1024 * 1024); // 确保内存卡多留的1M存储算在内
        // External storage is preferred; internal storage is tried when external is unavailable or
        // too small, and false is returned only when neither fits.
        if (MemoryStatus.externalMemoryAvailable()) {
            // 获取可用的外存大小
            long availableExternalMemorySize = MemoryStatus
                    .getAvailableExternalMemorySize();
            if (availableExternalMemorySize > fileSize) {// 如果存储卡可以下载的下
                createFile(true);
                return true;
            } else {
                long availableInternalMemorySize = MemoryStatus
                        .getAvailableInternalMemorySize();
                if (availableInternalMemorySize > fileSize) {// 下载到内存卡
                    createFile(false);
                    return true;
                } else {// 内外部存储卡都不不可以下载
                    return false;
                }
            }
        } else {// 不能使用外存卡的情况
            long availableInternalMemorySize = MemoryStatus
                    .getAvailableInternalMemorySize();
            if (availableInternalMemorySize > fileSize) {// 下载到内存卡
                createFile(false);
                return true;
            } else {// 内外部存储卡都不不可以下载
                return false;
            }
        }
    }

    // 已下载的大小/总大小 百分比
    public static String getMsgSpeed(long length, long nowMax) {
        // Combines the two helpers, e.g. (1536, 2048) gives "1.5KB/2.0KB (75.0%)".
        StringBuffer buf = new StringBuffer();
        buf.append(getSize(length));
        buf.append("/");
        buf.append(getSize(nowMax));
        buf.append(" ");
        buf.append(getPercentSize(length, nowMax));
        return buf.toString();
    }

    // 获取如 11.0MB 的大小文本
    public static String getSize(long size) {
        // Rounds to one decimal: 1536 gives 1536/1024 = 1.5, round(15.0)/10.0 = "1.5KB"; 500 gives
        // "500.0B". Negative sizes and sizes of 1024³ or more fall through to an empty string.
        if (size >= 0 && size < SIZE_BT) {
            float i = (size / (float) 1);
            return Math.round(i * 10) / 10.0 + "B";
        } else if (size >= SIZE_BT && size < SIZE_KB) {
            float i = (size / SIZE_BT);
            return Math.round(i * 10) / 10.0 + "KB";
        } else if (size >= SIZE_KB && size < SIZE_MB) {
            float i = (size / SIZE_KB);
            return Math.round(i * 10) / 10.0 + "MB";
        }
        return "";
    }

    // 获取百分比
    public static String getPercentSize(long now, long max) {
        StringBuffer buf = new StringBuffer();

        String percent;
        // Guards the division: max 0 gives "(0.0%)", otherwise e.g. (512, 2048) gives "(25.0%)".
        if (max == 0)
            percent = "0.0";
        else {
            DecimalFormat df = new DecimalFormat("0.0");
            percent = df.format(((double) now / (double) max) * 100);
        }

        buf.append("(");
        buf.append(percent);
        buf.append("%)");
        return buf.toString();
    }

    /**
     * Picks the target directory, makes sure it exists and leaves an empty updateFile in it, so
     * stale content from an earlier download never remains.
     */
    private void createFile(boolean isSdcard) {
        if (isSdcard) {
            updateDir = new File(
                    Environment.getExternalStorageDirectory().toString()
                            + "/Android/data/com.renvodex.lc/images/",
                    "apk_cache/");
        } else {
            updateDir = UpdateService.this.getFilesDir();

        }
        updateFile = new File(updateDir.getPath(), appName
                + ".apk");
        if (!updateDir.exists()) { // 判断文件目录是否存在
            // Parent directories must exist first, otherwise createNewFile throws and the file is
            // not created.
            updateDir.mkdirs();
        }
        if (!updateFile.exists()) { // 判断文件是否存在
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Deleting and recreating gives a fresh empty file; failures here are only logged, and
            // the later FileOutputStream open surfaces them as a download failure.
            updateFile.delete();// 删除已存在的文件，并重新建立
            try {
                updateFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
