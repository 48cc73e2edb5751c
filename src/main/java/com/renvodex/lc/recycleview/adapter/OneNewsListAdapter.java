/*
 * Shows news items as single-text rows in a RecyclerView and reports taps by position. setListData
 * replaces the backing list and redraws every row; each row inflates item_list_news into a
 * NewsListHolder whose text is the item's title, and tapping that text calls the EventClick given
 * through setEventClick.
 */
package com.renvodex.lc.recycleview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvodex.lc.R;
import com.renvodex.lc.bean.BeanNewsData;
import com.renvodex.lc.recycleview.holder.NewsListHolder;

import java.util.ArrayList;
import java.util.List;

public class OneNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<BeanNewsData> dataList;
    private EventClick eventClick;

    public OneNewsListAdapter(Context context) {
        mContext = context;
    }

    public void setListData(List<BeanNewsData> list) {
        // The caller's list is kept by reference, not copied, so later edits to it appear only
        // after another notify call.
        dataList = list;
        notifyDataSetChanged();
    }


    public List<BeanNewsData> getDataList() {
        // A null list yields a fresh empty list that is not stored, so adding to it leaves the
        // adapter unchanged.
        return dataList == null ? new ArrayList<BeanNewsData>() : dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_news, viewGroup, false);
        return new NewsListHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof NewsListHolder) {
            bindViewHolder(((NewsListHolder) viewHolder), dataList.get(i), i);
        }

    }

    private void bindViewHolder(NewsListHolder holder, final BeanNewsData data, final int position) {
        holder.tv_content.setText(data.getTitle());
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when bound, so the row bound at index 2 reports
                // 2.
                eventClick.onOpenClick(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero until setListData supplies a non-null list.
        return dataList == null ? 0 : dataList.size();
    }


    public void setEventClick(EventClick eventClick) {
        this.eventClick = eventClick;
    }

    public interface EventClick {
        void onOpenClick(int position);
    }
}
