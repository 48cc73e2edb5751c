/*
 * Activity base that checks and requests runtime permissions and reports through a CallBack.
 * requestPermission stores the callback and a description, then calls hasPermission at once if
 * every permission is already granted, or asks the system otherwise. onRequestPermissionsResult
 * then reports the outcome. If a denial comes with no rationale to show, a non-cancelable dialog
 * using the stored description offers the app settings or a cancel that calls lossPermission. Only
 * one callback is held at a time, so a new request replaces the callback of one still pending.
 */
package com.renvodex.lc.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

public class PermissionRequestActivity extends FragmentActivity {

    private String mPermissionDes;
    /**
     * Request code passed to requestPermissions for every request made here.
     */
    private static final int PERMISSION_REQUEST_CODE = 1088;
    /**
     * Replaced on each request; results and the settings dialog report to whichever callback was
     * stored last.
     */
    private CallBack mCallBack;

    public interface CallBack {
        void hasPermission();
        void lossPermission();
    }


    /**
     * 申请权限
     * @param permissionDes   权限描述
     * @param callBack   回调
     * @param permissions    权限
     */
    public void requestPermission(String permissionDes, CallBack callBack, @NonNull String... permissions) {
        mCallBack = callBack;
        mPermissionDes = permissionDes;
        // When all are granted, and always below API 23, hasPermission runs synchronously before
        // this method returns.
        if (checkPermission(permissions)) {
            mCallBack.hasPermission();//有权限
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 判断是否授权
     */
    protected boolean checkPermission(@NonNull String... permissions) {
        // Below API 23 permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermissions(permissions);
        }
        return true;
    }

    /**
     * Returns false at the first permission not granted; an empty array passes, so a request with
     * no permissions calls hasPermission.
     */
    private boolean checkSelfPermissions(@NonNull String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean hasPermissionAll = true;
        // Stops at the first denial. If no rationale should be shown after a denial, the user is
        // sent to the settings prompt. Otherwise lossPermission fires. An empty grantResults
        // (an interrupted request) fires lossPermission too.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasPermissionAll = false;
                // A false rationale after a denial means the system will not ask again, so only
                // the settings screen can still grant the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    showDialogPrompt();//提示用户手动开启权限
                }else {
                    mCallBack.lossPermission();//无权限
                }
                break;
            }
        }

        // Example: results [GRANTED, DENIED] make the loop clear the flag at index 1 and break, so
        // neither branch here fires and only the loop's dialog or lossPermission reports.
        if (grantResults.length == 0) {
            mCallBack.lossPermission();
        } else if (hasPermissionAll) {
            mCallBack.hasPermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showDialogPrompt() {
        // The dialog cannot be cancelled, so the user must pick either settings or the cancel
        // button, which calls lossPermission.
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(mPermissionDes)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opening the settings fires neither callback, and nothing here checks
                        // again when the user returns.
                        getAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mCallBack.lossPermission();//无权限
                    }
                })
                .show();
    }

    /**
     * From API 9 opens the app details screen through a package URI; on API 8 and earlier it
     * targets the settings app's InstalledAppDetails activity directly, passing the package name
     * as an extra. The returned intent is unused by its caller.
     */
    private Intent getAppSetting() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        return intent;
    }
}
