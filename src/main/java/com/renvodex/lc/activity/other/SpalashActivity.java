/*
 * Shows a full-screen splash with the app version, then three seconds after data setup opens the
 * web view screen and closes itself.
 */
package com.renvodex.lc.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import com.renvodex.lc.R;
import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.base.BaseActivity;
import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.utils.APKVersionCodeUtils;
import com.renvodex.lc.utils.AppActivityUtils;
import com.renvodex.lc.utils.AppViewUtils;

public class SpalashActivity extends BaseActivity {

    private Handler mNetHandler;

    @BindView(R.id.tv_version)
    TextView tv_version;

    @Override
    protected void initView(Bundle savedInstanceState) {
        AppViewUtils.fullScreen(this);
    }

    protected Handler getBaseHander() {
        return mNetHandler;
    }


    @Override
    protected void initData() {

        // Calling finish() right after starting the web view screen means pressing back there does
        // not return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppActivityUtils.startActivity(SpalashActivity.this, WebViewActivity.class);
                finish();
            }
        }, 3000);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_spalash;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume; a version name of 1.2 shows as "v1.2".
        tv_version.setText("v" + APKVersionCodeUtils.getVerName(BaseApplication.getContext()));
    }
}
