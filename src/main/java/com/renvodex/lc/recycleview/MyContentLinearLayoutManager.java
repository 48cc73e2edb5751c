/*
 * A LinearLayoutManager that only passes the context on, so it keeps the default vertical layout.
 */
package com.renvodex.lc.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyContentLinearLayoutManager extends LinearLayoutManager {

    public MyContentLinearLayoutManager(Context context) {
        super(context);
    }
}
