/*
 * Runs the app update flow over a hidden layout. It reads the update note, APK link and version
 * from the intent and shows a non-cancellable update dialog. Once storage permission is granted,
 * it starts UpdateService with the link and app name and shows a horizontal progress dialog.
 * Progress arrives as EventBus events on the main thread, and at "100.0%" the dialog closes and
 * the activity finishes. EventBus registration in initView is paired with unregistration in
 * onDestroy, which also dismisses any open dialog.
 */
package com.renvodex.lc.activity.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.renvodex.lc.R;
import com.renvodex.lc.base.BaseActivity;
import com.renvodex.lc.base.PermissionRequestActivity;
import com.renvodex.lc.bean.VersionUpdate;
import com.renvodex.lc.service.UpdateService;
import com.renvodex.lc.utils.AppViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateActivity extends BaseActivity {

    private AlertDialog.Builder builder;
    private Dialog noticeDialog;
    ProgressDialog downloadDialog;
    private static final String savePath = "/sdcard/updatedemo/";
    private static final String saveFileName = savePath + "UpdateDemoRelease.apk";
    private ProgressBar mProgress;
    private String update_note;
    private String apkUrl;
    private String version_key;
    /**
     * 1 selects the forced dialog with only an update button, 0 the optional one with a later
     * choice; nothing here reassigns it.
     */
    private int type = 1;
    @BindView(R.id.ll_dialog)
    View ll_dialog;

    @Override
    protected void initView(Bundle savedInstanceState) {

        update_note = getIntent().getStringExtra("update_note");
        version_key = getIntent().getStringExtra("version_key");
        apkUrl = getIntent().getStringExtra("download_link");
        showNoticeDialog();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {


        // The layout's own dialog view is hidden so only the system dialogs appear.
        AppViewUtils.showView(ll_dialog, false);
    }

    //type为1时强制更新，只能选择更新
    //type为0时提示更新，选择是否更新
    private void showNoticeDialog() {
        if (type == 1) {
            // builder doubles as a once-only guard: a second call to this method shows nothing.
            if (builder == null) {
                // 构造对话框
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("版本软件更新");
                builder.setMessage(update_note);
                builder.setCancelable(false);
                // 更新
                builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //这里在点击更新的时候调用权限检测的方法进行下表的步骤
                        requestPermission();
                        dialog.dismiss();
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
            }
        } else if (type == 0) {

            if (builder == null) {
                // 构造对话框
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle("软件版本更新");
                builder.setMessage(update_note);
                builder.setCancelable(false);
                // 更新
                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 显示下载对话框
                        showDownloadDialog();
                    }
                });
                // 稍后更新
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing later closes both the dialog and the whole activity.
                        dialog.dismiss();
                        finish();
                    }
                });
                noticeDialog = builder.create();
                noticeDialog.show();
            }
        }
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setCancelable(false);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMessage(update_note);
        downloadDialog.setTitle("版本升级");
        downloadDialog.show();
        //开启下载服务
        startDownLoadApk();
    }


    private void startDownLoadApk() {
        Intent intent = new Intent(mContext, UpdateService.class);
        // appname and appurl are the extras handed to UpdateService; the app name comes from the
        // string resources.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appname", getString(R.string.app_name));
        intent.putExtra("appurl", apkUrl);
        startService(intent);
    }

    //接收下载进度
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(VersionUpdate entity) {
        // Events are ignored unless the download dialog is open, so any that arrive before the
        // download starts change nothing.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            String progress="";
            String infos[] = entity.getSize().split(" ");
            if (infos.length >= 2) {
                // Takes the second space-separated token of the size text and drops its first and
                // last characters; e.g. "(100.0%)" becomes "100.0%". With fewer than two tokens
                // progress stays empty, so that event cannot close the dialog.
                progress = infos[1].substring(1, infos[1].length() - 1);
            }

            downloadDialog.setProgress(entity.getProgress() / 100);

            // Only an exact "100.0%" ends the flow; a string such as "100%" leaves the dialog
            // open.
            if ("100.0%".equals(progress)) {
                downloadDialog.dismiss();
                finish();
            }
        }
    }

    public void requestPermission() {
        requestPermission("读写手机存储", new PermissionRequestActivity.CallBack() {
            @Override
            public void hasPermission() {
                //下载文件
                showDownloadDialog();
            }

            @Override
            public void lossPermission() {
                Toast.makeText(UpdateActivity.this, "权限申请被拒绝", Toast.LENGTH_SHORT).show();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity, and dismissing the
        // dialogs keeps no windows tied to it.
        EventBus.getDefault().unregister(this);
        if (downloadDialog != null)
            downloadDialog.dismiss();
        if (noticeDialog != null)
            noticeDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_out;
    }

}
