/*
 * Runs the first tab, which inflates fragment_one. It makes an OnePresenter bound to itself in
 * initView and releases that presenter when its view is destroyed.
 */
package com.renvodex.lc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvodex.lc.R;
import com.renvodex.lc.base.BaseFragment;
import com.renvodex.lc.presenter.onePresenter.OnePresenter;

/**
 * The first tab, 首页.
 */
public class OneFragment extends BaseFragment {
    private OnePresenter mPresenter;

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        mPresenter = new OnePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with initView: each new view gets a fresh presenter, and this call releases the
        // old presenter's hold on the fragment.
        mPresenter.destory();
    }
}
