/*
 * Hosts the two-tab home screen: tapping a bottom tab swaps which fragment is visible in one
 * container and updates the title and tab icons. Each fragment is created on its first selection
 * and afterwards only hidden or shown, so its state survives tab switches. At start it also
 * fetches the global config, compares the server's Android version code with the installed one,
 * and opens the update screen when the server's is higher. A second back press within two seconds
 * sends the task to the background.
 */
package com.renvodex.lc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvodex.lc.R;
import com.renvodex.lc.activity.other.UpdateActivity;
import com.renvodex.lc.base.BaseActivity;
import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.bean.BeanVersion;
import com.renvodex.lc.fragment.OneFragment;
import com.renvodex.lc.fragment.TwoFragment;
import com.renvodex.lc.gson.JsonParser;
import com.renvodex.lc.net.NetAppUrl;
import com.renvodex.lc.net.NetCallBack;
import com.renvodex.lc.net.NetManager;
import com.renvodex.lc.utils.APKVersionCodeUtils;
import com.renvodex.lc.utils.AppActivityUtils;
import com.renvodex.lc.utils.AppToastUtils;
import com.renvodex.lc.utils.AppValueUtils;
import com.renvodex.lc.utils.AppViewUtils;

public class MainActivity extends BaseActivity {

    @BindView(R.id.btn_title_left)
    ImageButton btn_title_left;
    @BindView(R.id.tv_title_name)
    TextView tv_title_name;
    @BindView(R.id.ll_one)
    LinearLayout ll_one;
    @BindView(R.id.ll_two)
    LinearLayout ll_two;
    @BindView(R.id.iv_one)
    ImageView iv_one;
    @BindView(R.id.iv_two)
    ImageView iv_two;
    private OneFragment mOneFragment;
    private TwoFragment mTwoFragment;
    // 连续两次返回退出app
    private long exitTime = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        getVision();
    }

    public void getVision(){
        NetManager.doGet(NetAppUrl.API_GetAppGlobalConfig, new NetCallBack() {
            @Override
            public void onSuccess(String result) {

                // When parsing yields null, no version check happens.
                BeanVersion bean = JsonParser.parserJson(result, BeanVersion.class);
                if (bean != null) {

                    //判断是否有更新
                    String newVersionCode = bean.getAndroidVerisonCode();
                    int localVersionCode = APKVersionCodeUtils.getVersionCode(BaseApplication.getContext());
                    // Returns early when the codes match as text or the server's parsed code is
                    // not higher; e.g. server "13" against local 12 goes on to the update screen,
                    // while "12" or "11" stops here.
                    if (newVersionCode.equals("" + localVersionCode) || AppValueUtils.String2Int(newVersionCode) <= localVersionCode)
                        return;

                    // The note, download link and version code go under the keys UpdateActivity
                    // reads from its intent.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("update_note", bean.androidUpdateNote());
                    bundle.putSerializable("download_link", bean.getAndroidUpdateApkUrl());
                    bundle.putSerializable("version_key", bean.getAndroidVerisonCode());
                    AppActivityUtils.startActivity2(BaseApplication.getContext(), UpdateActivity.class, bundle);

                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request only closes the loading dialog; no update screen opens.
                closeLoadDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // Selecting tab 0 first also creates and adds the home fragment.
        setTabSelection(0);

        AppViewUtils.showView(btn_title_left, false);
        tv_title_name.setText("首页");
    }

    @OnClick({R.id.ll_one, R.id.ll_two})
    public void onClick(View view) {
        // Each tab sets its own title before switching fragments.
        switch (view.getId()) {
            case R.id.ll_one:
                tv_title_name.setText("首页");
                setTabSelection(0);
                break;
            case R.id.ll_two:
                tv_title_name.setText("我");
                setTabSelection(1);
                break;
        }
    }

    /**
     * Order matters: icons are reset, each existing fragment is hidden, then the chosen one is
     * added or shown, all in one transaction committed at the end. An index other than 0 or 1 just
     * hides everything.
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        FragmentManager fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 当点击了首页tab时，改变控件的图片，表示已选中
                iv_one.setBackgroundResource(R.mipmap.icon_maintab_one_press);
                if (mOneFragment == null) {
                    // 如果OneFragment为空，则创建一个并添加到界面上
                    mOneFragment = new OneFragment();
                    transaction.add(R.id.fl_main_fragmentcontainer, mOneFragment);
                } else {
                    // 如果OneFragment不为空，则直接将它显示出来
                    transaction.show(mOneFragment);
                }
                break;

            case 1:
                // 当点击了第二个tab时，改变控件的图片
                iv_two.setBackgroundResource(R.mipmap.icon_maintab_two_press);
                if (mTwoFragment == null) {
                    mTwoFragment = new TwoFragment();
                    transaction.add(R.id.fl_main_fragmentcontainer, mTwoFragment);
                } else {
                    transaction.show(mTwoFragment);
                }
                break;

        }
        // Nothing in the transaction takes effect until this commit.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // The null checks skip fragments not yet created, since a tab never visited has no
        // fragment to hide.
        if (mOneFragment != null) {
            transaction.hide(mOneFragment);
        }
        if (mTwoFragment != null) {
            transaction.hide(mTwoFragment);
        }

    }

    // 将所有的选中状态的清除掉
    private void clearSelection() {
        iv_one.setBackgroundResource(R.mipmap.icon_maintab_one_normal);
        iv_two.setBackgroundResource(R.mipmap.icon_maintab_two_normal);
    }

    @Override
    protected boolean backKeyDown(boolean isReturnHome) {
        // exitTime starts at 0, so the first press always shows the toast; e.g. a second press
        // 1500 ms later is within 2000 ms and moves the task to the background, while one at 2500
        // ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            AppToastUtils.showToast("再按一次返回桌面");
            exitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
