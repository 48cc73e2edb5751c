package com.renvodex.lc.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown over the web page while it loads or a payment is asked for.
 */
public class LoadView extends Dialog {

    public LoadView(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
