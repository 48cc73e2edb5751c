/*
 * Builds its content in code: a vertical, centered layout holding a ProgressBar above a TextView.
 * setText changes that line, and close dismisses the dialog only while it is shown.
 */
package com.renvodex.lc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading" dialog of a screen: a spinner above a line of text.
 */
public class LoadDialog extends Dialog {
    private final TextView textView;

    public LoadDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        layout.addView(textView);
        setContentView(layout);
    }

    public void setText(String msg) {
        textView.setText(msg);
    }

    public void close() {
        // The isShowing check lets close be called safely on a dialog that was never shown or is
        // already dismissed.
        if (isShowing()) {
            dismiss();
        }
    }
}
