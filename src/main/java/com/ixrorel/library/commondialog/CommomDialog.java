/*
 * Builds its view in onCreate: a rounded white column with a bold title, the message, a divider,
 * and a row of two equal buttons split by a thin line, 280dp wide on a transparent window.
 * setTitle and setContentPosition store their values and apply them at once when the views exist,
 * so both work before or after show. Each button calls the listener with the dialog and whether it
 * was confirm. 取消 then dismisses the dialog, while 确定 leaves it open for the listener to close.
 */
package com.ixrorel.library.commondialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog: a title, a message and 取消 / 确定 buttons reported to an OnCloseListener.
 * 取消 also closes the dialog; on 确定 the listener closes it when it wants.
 */
public class CommomDialog extends Dialog {
    private final String content;
    private final OnCloseListener listener;
    private String title;
    private int contentGravity = Gravity.CENTER;
    /**
     * Null until onCreate, which is why setTitle and setContentPosition check them before use.
     */
    private TextView titleView, contentView;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommomDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        // themeResId selects the theme passed to Dialog.
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
        // Window features must be requested before content is set, so this happens in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            // A null or empty title hides the title row, so the message moves up.
            titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public CommomDialog setContentPosition(int gravity) {
        contentGravity = gravity;
        if (contentView != null) contentView.setGravity(gravity);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(8));
        root.setBackground(background);
        titleView = text(root, 17, 0xFF333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(16), dp(16), dp(16), 0);
        // Applies the stored title through setTitle, so the hide rule for null or empty titles
        // holds here too.
        setTitle(title);
        contentView = text(root, 15, 0xFF333333);
        contentView.setText(content);
        contentView.setGravity(contentGravity);
        contentView.setPadding(dp(20), dp(16), dp(20), dp(20));
        line(root, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout buttons = new LinearLayout(getContext());
        root.addView(buttons);
        button(buttons, "取消", 0xFF888888, false);
        line(buttons, 1, ViewGroup.LayoutParams.MATCH_PARENT);
        button(buttons, "确定", 0xFFFB3453, true);
        // 280dp wide, e.g. 840 px at density 3; the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background lets the rounded corners show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    private TextView text(LinearLayout parent, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void button(LinearLayout parent, String label, int color, boolean confirm) {
        TextView view = text(parent, 16, color);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives each button an equal share of the row beside the 1 px line.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, dp(45), 1));
        view.setOnClickListener(v -> {
            // The listener runs before the dismiss, so on 取消 it still sees the dialog showing.
            if (listener != null) listener.onClick(this, confirm);
            if (!confirm) dismiss();
        });
    }

    /**
     * The caller's width and height give either the full-width rule under the message or the
     * full-height line between the buttons.
     */
    private void line(LinearLayout parent, int width, int height) {
        View line = new View(getContext());
        line.setBackgroundColor(0xFFE5E5E5);
        parent.addView(line, new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Converts dp to pixels, e.g. 8dp at density 2 gives 16 px.
     */
    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
