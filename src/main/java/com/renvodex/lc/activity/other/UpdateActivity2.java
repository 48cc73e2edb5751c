/*
 * Shows a non-cancelable version-update prompt built from the update_note and download_link
 * extras, then downloads the APK and hands it to the system package installer. initView reads the
 * extras, builds the prompt and registers with EventBus, and onDestroy unregisters and dismisses
 * every dialog the class may have opened. The update button leads to downLoadApk, which drives a
 * ProgressDialog from OkHttpUtils callbacks. The alternate path through showDownloadDialog uses a
 * second dialog whose ProgressBar is fed by VersionUpdate events instead. The type field decides
 * which prompt and which path appear.
 */
package com.renvodex.lc.activity.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.renvodex.lc.R;
import com.renvodex.lc.base.BaseActivity;
import com.renvodex.lc.bean.VersionUpdate;
import com.renvodex.lc.utils.AppViewUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateActivity2 extends BaseActivity {
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    private String apkUrl;
    private static final String savePath = "/sdcard/updatedemo/";
    private static final String saveFileName = savePath + "UpdateDemoRelease.apk";
    private ProgressBar mProgress;
    private int progress;
    private Thread downLoadThread;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Selects the dialog flow in showNoticeDialog and showDownloadDialog; only 1 and 0 are
     * handled, and any other value shows nothing. It is assigned only here, so the notice goes
     * straight to downLoadApk.
     */
    private int type = 1;// 0表示后台下载 1表示前台下载
    private boolean interceptFlag = false;
    /**
     * Owned by downLoadApk; each call replaces it, and onDestroy dismisses the most recent one.
     */
    ProgressDialog pd;
    private String update_note; // 软件版本更新描述
    private String version_key;
    private AlertDialog.Builder builder;
    @BindView(R.id.ll_dialog)
    View ll_dialog;
    @Override
    protected void initView(Bundle savedInstanceState) {

        // The extras must be read before testUpdate builds the prompt, because the builder takes
        // update_note as its message when the prompt is created.
        Intent intent = getIntent();
        update_note = intent.getStringExtra("update_note");
        version_key = intent.getStringExtra("version_key");
        testUpdate();
        // getEventBus ignores events until downloadDialog exists, and onDestroy must unregister to
        // balance this call.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void initData() {
        AppViewUtils.showView(ll_dialog,false);
    }
    /**
     * Stores the download link in apkUrl before the prompt appears, since the button handlers read
     * apkUrl only when clicked.
     */
    private void testUpdate() {
        Intent intent = getIntent();
        apkUrl = intent.getStringExtra("download_link");
        showNoticeDialog();
    }


    private void showNoticeDialog() {
        if (type == 1) {
            // The builder doubles as a once-only guard: a second call on the same activity finds
            // it non-null and neither rebuilds nor reshows the prompt.
            if (builder == null) {
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("软件版本更新");
                builder.setMessage(update_note);
                // Back presses and outside touches cannot close the prompt, so the buttons are the
                // only way out.
                builder.setCancelable(false);
                // 更新
                builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Bypasses showDownloadDialog and its ProgressBar, so progress is shown
                        // only by the ProgressDialog that downLoadApk opens.
                        downLoadApk(apkUrl);
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
            }

        } else if (type == 0) {
            if (builder == null) {
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("软件版本更新");
                builder.setMessage(update_note);
                builder.setCancelable(false);
                // 下载
                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
                // 稍后更新
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining closes the activity without starting any download.
                        finish();
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
            }
        }
    }

    /**
     * Both branches inflate the same progress layout and keep its ProgressBar in mProgress for
     * getEventBus. The type 0 branch adds a button that dismisses the dialog and finishes the
     * activity.
     */
    private void showDownloadDialog() {
        if (type == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("软件版本更新");
            builder.setCancelable(false);
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.progress, null);
            mProgress = v.findViewById(R.id.progress);
            builder.setView(v);
            downloadDialog = builder.create();
            downloadDialog.show();
            // Called after the dialog is shown, so downLoadApk's ProgressDialog opens after it.
            startDownLoadApk();
        } else if (type == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("软件版本更新");
            builder.setCancelable(false);
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(R.layout.progress, null);
            mProgress = v.findViewById(R.id.progress);
            builder.setView(v);
            builder.setNegativeButton("后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            downloadDialog = builder.create();
            downloadDialog.show();
            startDownLoadApk();
        }
    }

    private void startDownLoadApk() {
        downLoadApk(apkUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_out;
    }

    // 下载新版本使用dialog
    private void downLoadApk(String downloadUrl) {

        // A new dialog on each call; the field is overwritten so onDestroy can dismiss whichever
        // one was opened last.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);// 必须一直下载完，不能中断
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置成水平进度条的样式
        pd.setMessage(update_note);
        pd.setTitle("版本升级");
        pd.show();

        // Saves into the public Downloads directory under the fixed name daozi.apk, so every
        // download targets the same file.
        OkHttpUtils
                .get()
                .url(downloadUrl)
                .build()
                .execute(new FileCallBack(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "daozi.apk")
                {
                    @Override
                    public void inProgress(float progress) {
                        Log.d("======inProgress", "progress");
                        // The callback reports a fraction, and scaling by 100 matches the
                        // ProgressDialog default maximum of 100; for example 0.375 becomes 37
                        // after truncation.
                        pd.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("======onError", "下载失败");
                        // On failure only this dialog closes and a toast appears; the activity
                        // stays open with the notice already dismissed.
                        pd.dismiss();
                        Toast.makeText(UpdateActivity2.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(File response) {
                        pd.dismiss();// 结束掉进度条对话框
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                            uri = FileProvider.getUriForFile(UpdateActivity2.this,
                                    getPackageName() + ".provider",
                                    response);
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.setDataAndType(uri, "application/vnd.android.package-archive");
                        } else {
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Older releases accept a plain file URI built from the absolute path.
                            i.setDataAndType(Uri.fromFile(response.getAbsoluteFile()), "application/vnd.android.package-archive");
                        }
                        UpdateActivity2.this.startActivity(i);
                    }
                });

    }

    /**
     * Runs on the main thread because it touches the dialog and the ProgressBar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(VersionUpdate versionUpdate) {
        // mProgress is assigned only in showDownloadDialog, just before downloadDialog is created,
        // so this guard also ensures mProgress is set.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            // Takes the second space-separated token and drops its first and last characters. A
            // size of "3.2MB (100.0%)" gives "100.0%" and closes everything, while fewer than two
            // tokens leave percent empty, so only the bar moves.
            String[] split = versionUpdate.getSize().split(" ");
            String percent = "";
            if (split.length >= 2) {
                percent = split[1].substring(1, split[1].length() - 1);
            }
            mProgress.setProgress(versionUpdate.getProgress());
            // Completion is detected only by this exact text; a value such as "100%" does not
            // match.
            if ("100.0%".equals(percent)) {
                downloadDialog.dismiss();//结束掉进度条对话框
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Dialogs still attached when the activity is destroyed would leak their windows, so each
        // one that may have been created is dismissed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (downloadDialog != null)
            downloadDialog.dismiss();
        if (noticeDialog != null)
            noticeDialog.dismiss();
        if (pd != null)
            pd.dismiss();
    }
}
