/*
 * Base screen for the app, built on the permission-request activity. onCreate runs a fixed
 * sequence: lock portrait, set the layout from getLayoutId, bind views, tint the status bar, run
 * initView and then initData, and register with AppManager; onDestroy unregisters the screen and
 * closes the loading dialog. An optional network-error panel needs initNetErrorLayout before
 * isShowNetErrorLayout, and its reload button calls the reLoadData hook. The loading dialog is
 * created lazily by showLoadDialog, so setLoadDialog and delayCloseDialog do nothing until it has
 * been shown once.
 */
package com.renvodex.lc.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.renvodex.lc.R;
import com.renvodex.lc.utils.AppManager;
import com.renvodex.lc.utils.AppResouceUtils;
import com.renvodex.lc.widget.LoadDialog;

public abstract class BaseActivity extends PermissionRequestActivity {
    protected Context mContext;
    protected LoadDialog loadDialog;
    private RelativeLayout vNetErrorRl;
    private TextView vBaseReLoads;
    /**
     * Only stored and returned by its accessors; nothing in this class reads it otherwise.
     */
    private boolean isDialogCanBack=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind, which looks up the bound views in it;
        // binding first would find none.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, AppResouceUtils.getColor(R.color.black),0);
        // initView runs after binding so bound fields are usable, and initData follows so data
        // loading can rely on the prepared views.
        initView(savedInstanceState);
        initData();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
        closeLoadDialog();
    }

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Call after setContentView; the layout must contain rl_net_error and tv_reload, or
     * findViewById returns null and setting the listener throws.
     */
    protected void initNetErrorLayout(){
        vNetErrorRl = findViewById(R.id.rl_net_error);
        vBaseReLoads = findViewById(R.id.tv_reload);
        vBaseReLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reLoadData();
            }
        });
    }

    /**
     * Needs initNetErrorLayout first, because until then vNetErrorRl is null.
     */
    public void isShowNetErrorLayout(boolean isShowError){
        if (isShowError){
            vNetErrorRl.setVisibility(View.VISIBLE);
        }else {
            vNetErrorRl.setVisibility(View.GONE);
        }
    }

    /**
     * Empty by default; the reload button calls it, and subclasses override it to fetch their data
     * again.
     */
    public void reLoadData() {
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    /**
     * The first call creates the dialog and later calls reuse that same instance.
     */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new LoadDialog(mContext);
        }
        loadDialog.show();
    }

    public void setLoadDialog(String msg) {
        if (loadDialog == null) {
            return;
        }
        loadDialog.setText(msg);
    }
    /**
     * Sets the text and then closes the dialog after time milliseconds through a Handler on the
     * calling thread's looper; for example, 1500 closes it 1.5 seconds later.
     */
    public void delayCloseDialog(String msg,long time) {
        if (loadDialog == null) {
            return;
        }
        loadDialog.setText(msg);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDialog.close();
            }
        },time);
    }

    public void closeLoadDialog() {
        if (loadDialog != null&&loadDialog.getContext()!=null) {
            loadDialog.close();
        }
    }

    public boolean isDialogCanBack() {
        return isDialogCanBack;
    }

    public void setDialogCanBack(boolean dialogCanBack) {
        isDialogCanBack = dialogCanBack;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown runs first and its result goes to backKeyDown, so an override can
            // change the returned value but cannot skip the superclass handling.
            return backKeyDown(super.onKeyDown(keyCode, event));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The default passes the superclass result through unchanged.
     */
    protected boolean backKeyDown(boolean back) {
        return back;
    }
}
