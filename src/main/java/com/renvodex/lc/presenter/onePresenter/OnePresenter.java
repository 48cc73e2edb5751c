/*
 * Presenter bound to a OneFragment; init casts the given view to it, and destory drops that
 * reference so the fragment is no longer held.
 */
package com.renvodex.lc.presenter.onePresenter;

import com.renvodex.lc.base.BasePresenter;
import com.renvodex.lc.fragment.OneFragment;

public class OnePresenter extends BasePresenter {
    private OneFragment mBindView;

    public OnePresenter(Object view) {
        super(view);
    }

    @Override
    protected void init(Object view) {
        mBindView = (OneFragment) view;
    }


    public void destory() {
        mBindView = null;
    }

}
