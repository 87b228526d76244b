/*
 * Builds its whole view in the constructor: a padded, rounded white box holding a spinner and a
 * message text. The window is title-less with a transparent background, so only the box shows.
 * show(String) sets the message and then shows the dialog, so one instance can be reused with
 * different texts.
 */
package com.ixrorel.daikuanba.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog with a message; taps outside it do not close it.
 */
public class LoadingAlertDialog extends Dialog {
    private final TextView messageView;

    public LoadingAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside do not close the dialog, and nothing here blocks the back key.
        setCanceledOnTouchOutside(false);
        // density turns dp into px, e.g. 20dp at density 2 gives 40 px of padding.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(20 * density);
        LinearLayout box = new LinearLayout(getContext());
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(8 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setTextSize(14);
        messageView.setTextColor(0xFF333333);
        messageView.setPadding(Math.round(12 * density), 0, 0, 0);
        box.addView(messageView);
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(String message) {
        messageView.setText(message);
        show();
    }
}
