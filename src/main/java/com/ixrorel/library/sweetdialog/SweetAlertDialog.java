/*
 * Builds every view in its constructor, so every setter acts on live views and returns this for
 * chaining. The layout is a padded, rounded white column holding a 48dp circle tinted from
 * ICON_COLORS by alert type, the title, the message, and a row with the hidden cancel button and
 * the confirm button. The title and message start hidden and show only once they get non-empty
 * text. Each button calls its own listener if one is set, and otherwise dismisses the dialog.
 */
package com.ixrorel.library.sweetdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert with a round icon tinted by type (0 normal, 1 error, 2 success, 3 warning), a title, a
 * message, a confirm and an optional cancel button. Its views exist from the start, so texts may
 * be set before or after show().
 */
public class SweetAlertDialog extends Dialog {
    /**
     * Indexed by alert type 0 to 3; any other type falls back to index 0.
     */
    private static final int[] ICON_COLORS = {0xFFAAAAAA, 0xFFF27474, 0xFF8CD45A, 0xFFF8BB86};
    private final TextView titleView, contentView, cancelView, confirmView;
    private OnSweetClickListener cancelListener, confirmListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context) {
        // Alert type 0 takes the first icon colour.
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(20), dp(24), dp(20), dp(20));
        root.setBackground(shape(0xFFFFFFFF, dp(8)));
        View icon = new View(getContext());
        // A radius of half the 48dp size turns the square into a circle. An out-of-range type,
        // e.g. 7, uses the colour at index 0.
        icon.setBackground(shape(ICON_COLORS[alertType >= 0 && alertType < 4 ? alertType : 0], dp(24)));
        root.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        titleView = text(root, 19, 0xFF575757, dp(16));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = text(root, 14, 0xFF797979, dp(10));
        LinearLayout buttons = new LinearLayout(getContext());
        root.addView(buttons);
        cancelView = button(buttons, "取消", 0xFFC0C0C0, false);
        // Cancel starts hidden; showCancelButton(true) shows it to the left of the confirm button.
        cancelView.setVisibility(View.GONE);
        confirmView = button(buttons, "确定", 0xFFFB3453, true);
        setContentView(root, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Null text hides both the title and the message until they are set.
        setTitleText(null).setContentText(null);
    }

    public SweetAlertDialog setTitleText(String text) {
        return setOrHide(titleView, text);
    }

    /** An empty text hides the message. */
    public SweetAlertDialog setContentText(String text) {
        return setOrHide(contentView, text);
    }

    private SweetAlertDialog setOrHide(TextView view, String text) {
        view.setText(text);
        // Both null and empty count as no text, e.g. setContentText("") removes the message row.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        // Changes only the label; the button stays hidden unless showCancelButton(true) is called.
        cancelView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    private TextView text(LinearLayout parent, int sp, int color, int top) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, top, 0, 0);
        parent.addView(view);
        return view;
    }

    /** A button's listener decides what happens; without one the dialog closes. */
    private TextView button(LinearLayout parent, String label, int color, boolean confirm) {
        TextView view = text(parent, 15, 0xFFFFFFFF, 0);
        view.setText(label);
        view.setBackground(shape(color, dp(4)));
        // The next line edits the LinearLayout params that text gave the view when adding it, so
        // the cast holds.
        view.setPadding(dp(24), dp(8), dp(24), dp(8));
        ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(dp(8), dp(20), dp(8), 0);
        view.setOnClickListener(v -> {
            // The listener is looked up at click time, so one set after show still takes effect. A
            // set listener takes over closing: the dialog stays open unless that listener
            // dismisses it.
            OnSweetClickListener listener = confirm ? confirmListener : cancelListener;
            if (listener != null) listener.onClick(this);
            else dismiss();
        });
        return view;
    }

    /**
     * Used for the card, the icon and the buttons: a solid colour with rounded corners.
     */
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Converts dp to pixels, e.g. 24dp at density 3 gives 72 px.
     */
    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
