/*
 * Factory helpers returning RecyclerView layout managers: a vertical or horizontal
 * MyContentLinearLayoutManager, or a grid.
 */
package com.renvodex.lc.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;

public class RecyclerUtils {


    public static MyContentLinearLayoutManager createVerticalManager(Context context) {
        MyContentLinearLayoutManager manager = new MyContentLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    public static MyContentLinearLayoutManager createHorizontalManager(Context context) {
        MyContentLinearLayoutManager manager = new MyContentLinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return manager;
    }


    /**
     * row becomes the span count; with the grid's default vertical orientation that is items per
     * line, so row 3 puts items 0 to 2 on the first line.
     */
    public static GridLayoutManager createGridManager(Context context, int row) {
        return new GridLayoutManager(context, row);
    }

}
