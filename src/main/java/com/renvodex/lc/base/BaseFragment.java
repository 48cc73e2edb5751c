/*
 * Fragment base that mirrors BaseActivity. onAttach keeps the host Activity, onCreateView inflates
 * getLayoutId, binds the views with ButterKnife and calls initView, and initData waits until
 * onActivityCreated. onDestroyView releases the bindings. The network-error panel and the lazily
 * created loading dialog work as in the activity, except that the panel is looked up in the
 * fragment's own view.
 */
package com.renvodex.lc.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvodex.lc.R;
import com.renvodex.lc.widget.LoadDialog;

public abstract class BaseFragment extends Fragment {
    protected View view;
    protected Activity mContext;
    private Unbinder unbinder;
    private String name;
    private RelativeLayout vNetErrorRl;
    private TextView vBaseReLoads;
    protected LoadDialog loadDialog;

    @Override
    public void onAttach(Context context) {
         super.onAttach(context);
        // The cast assumes the host context is an Activity; it is then used to inflate the layout
        // and to create the dialog.
        mContext =(Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // attaching here would add it twice.
        view = LayoutInflater.from(mContext).inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can release the bindings, since the view can be
        // recreated while the fragment lives on.
        unbinder = ButterKnife.bind(this,view);
        initView(view,savedInstanceState);
        return view;
    }

    protected abstract void initView(View view, @Nullable Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView has already run and the host activity's onCreate
        // has finished.
        initData();
    }

    protected abstract void initData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Searches the fragment's own view, so it must run after onCreateView, for example from
     * initView.
     */
    protected void initNetErrorLayout(){
        vNetErrorRl = view.findViewById(R.id.rl_net_error);
        vBaseReLoads = view.findViewById(R.id.tv_reload);
        vBaseReLoads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reLoadData();
            }
        });
    }

    public void isShowNetErrorLayout(boolean isShowError){
        if (isShowError){
            vNetErrorRl.setVisibility(View.VISIBLE);
        }else {
            vNetErrorRl.setVisibility(View.GONE);
        }
    }

    public void reLoadData() {
    }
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
     * Does nothing if showLoadDialog was never called.
     */
    public void closeLoadDialog() {
        if (loadDialog != null) {
            loadDialog.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
