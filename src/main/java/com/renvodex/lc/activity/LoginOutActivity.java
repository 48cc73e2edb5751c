/*
 * Shows a notice screen whose text comes from the launching intent's "info" extra, and sends the
 * user to login when the OK view is tapped. onCreate sets the layout, binds views, tints the
 * status bar, then runs initView and initData in that order. Back presses are swallowed, so
 * tapping OK is the only exit the screen offers.
 */
package com.renvodex.lc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.renvodex.lc.R;
import com.renvodex.lc.utils.AppActivityUtils;
import com.renvodex.lc.utils.AppResouceUtils;

public class LoginOutActivity extends Activity {

    private Context mContext;
    @BindView(R.id.hint_tv)
    TextView hint_tv;
    @BindView(R.id.OK_tv)
    TextView OK_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, AppResouceUtils.getColor(R.color.dark_blue), 0);

        initView(savedInstanceState);
        initData();
    }

    protected void initView(Bundle savedInstanceState) {

        // The launching intent must carry extras with an "info" string; that text becomes the hint
        // shown to the user.
        String info = getIntent().getExtras().getString("info");
        hint_tv.setText(info);

    }

    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.OK_tv)
    void stop() {
        AppActivityUtils.startLogin(LoginOutActivity.this);
    }

    protected int getLayoutId(){
        return R.layout.activity_login_out;
    }

    protected void initData() {

    }
}
