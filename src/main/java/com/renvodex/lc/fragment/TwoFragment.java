/*
 * Runs the second tab, which only inflates fragment_two. initView and initData do nothing.
 */
package com.renvodex.lc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvodex.lc.R;
import com.renvodex.lc.base.BaseFragment;

/**
 * The second tab, 我.
 */
public class TwoFragment extends BaseFragment {

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_two;
    }

    @Override
    protected void initData() {
    }
}
