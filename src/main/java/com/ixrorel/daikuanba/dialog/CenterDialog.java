/*
 * Shows a caller-supplied layout in a title-less dialog centred on screen, 80% of the screen wide,
 * on a transparent window so only the layout's own background shows. The layout is set only in
 * onCreate, so the ids in listenedItems are wired there. A click on any of them dismisses the
 * dialog, then passes the dialog and the clicked view to the listener, if one is set.
 */
package com.ixrorel.daikuanba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A centered dialog, 80% of the screen wide, showing a layout; a tap on any of the listened
 * views closes it and reports that view.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {
    private final int layoutResID;
    private final int[] listenedItems;
    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public CenterDialog(Context context, int layoutResID, int[] listenedItems) {
        super(context);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
        // A window feature must be requested before content is set, so it is requested here rather
        // than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer arithmetic: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        for (int id : listenedItems) {
            View view = findViewById(id);
            // Ids not found in the layout are skipped instead of failing.
            if (view != null) view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the listener already sees a closed dialog and may open another
        // one.
        dismiss();
        if (listener != null) listener.OnCenterItemClick(this, view);
    }
}
