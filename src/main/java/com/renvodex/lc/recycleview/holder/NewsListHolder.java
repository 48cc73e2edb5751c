/*
 * Row holder for a news item, exposing its text view.
 */
package com.renvodex.lc.recycleview.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.renvodex.lc.R;

public class NewsListHolder extends BaseViewHolder {

    /**
     * ButterKnife assigns this field from generated code, so it must not be private.
     */
    @BindView(R.id.tv_content)
    public TextView tv_content;

    public NewsListHolder(View view) {
        super(view);
    }


}
