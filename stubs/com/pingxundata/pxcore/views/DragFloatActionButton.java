// Stand-in for the pxcore library's floating button (not served by any registry): follows the finger; a tap without moving clicks.
package com.pingxundata.pxcore.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DragFloatActionButton extends AppCompatImageView {

    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getRawX();
                downY = lastY = e.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(e.getRawX() - downX, e.getRawY() - downY) < touchSlop) {
                    return true;
                }
                dragging = true;
                moveBy(e.getRawX() - lastX, e.getRawY() - lastY);
                lastX = e.getRawX();
                lastY = e.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    private void moveBy(float dx, float dy) {
        float x = getX() + dx;
        float y = getY() + dy;
        if (getParent() instanceof View) {
            View p = (View) getParent();
            x = Math.max(0, Math.min(x, p.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, p.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
