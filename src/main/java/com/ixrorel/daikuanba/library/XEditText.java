package com.ixrorel.daikuanba.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit text with a clear button at its end, shown while it has focus and text.
 */
public class XEditText extends AppCompatEditText {
    private Drawable clear;

    public XEditText(Context context) {
        super(context);
        init();
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFCCCCCC);
        int size = Math.round(18 * getResources().getDisplayMetrics().density);
        circle.setSize(size, size);
        circle.setBounds(0, 0, size, size);
        clear = circle;
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        Drawable end = hasFocus() && length() > 0 ? clear : null;
        if (d[2] != end) setCompoundDrawables(d[0], d[1], end, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (clear != null) updateClear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (clear != null) updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clear
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
