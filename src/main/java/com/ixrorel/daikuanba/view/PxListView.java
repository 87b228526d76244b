/*
 * Adds a zero-height header and footer to the list and drives them from touch and scroll events.
 * Pull handling runs in dispatchTouchEvent, so it sees a drag before the rows do. A downward drag
 * from the top grows the header to half the finger distance, and a release at or past barHeight
 * sets REFRESHING and calls onDownPullRefresh. When scrolling rests or flings with the last
 * position in view, the footer opens and onLoadingMore runs. The caller ends these with
 * hideHeaderView or hideFooterView, and until then no new pull or load starts.
 */
package com.ixrorel.daikuanba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.daikuanba.listener.RefreshListener;

/**
 * A ListView with pull-down refresh (a header revealed by dragging down at the top) and load-more
 * (a footer shown when the list comes to rest at its last row).
 */
public class PxListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * REFRESHING lasts from a release past barHeight until hideHeaderView.
     */
    private static final int IDLE = 0, REFRESHING = 1;
    private final TextView header;
    private final TextView footer;
    private final int barHeight;
    private final int touchSlop;
    private int state = IDLE;
    /**
     * True from onLoadingMore until hideFooterView. While it is true, pulls are ignored.
     */
    private boolean loading;
    private boolean pulling;
    private int pullHeight;
    /**
     * Set while this view is inside its own dispatch, so pull runs once per event and not again
     * from nested calls or onTouchEvent.
     */
    private boolean dispatching;
    private float downY;
    private RefreshListener listener;

    public PxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = Math.round(50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = bar("下拉刷新");
        footer = bar("正在加载...");
        // Header and footer are added as non-selectable and at height 0, so they take no room
        // until shown.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private TextView bar(String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextSize(14);
        bar.setTextColor(0xFF888888);
        bar.setText(text);
        bar.setHeight(0);
        return bar;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void hideHeaderView() {
        state = IDLE;
        pulling = false;
        header.setText("下拉刷新");
        header.setHeight(0);
    }

    public void hideFooterView() {
        loading = false;
        footer.setHeight(0);
    }

    private boolean atTop() {
        // True when the header's position is showing and its top has not scrolled above the
        // padding. An empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A nested call skips pull, so the cancel event and the fallback do not feed it a second
        // time.
        if (dispatching) return super.dispatchTouchEvent(ev);
        dispatching = true;
        try {
            // When pull takes the event the list never sees it, so the list does not scroll while
            // the header grows.
            return pull(ev) || super.dispatchTouchEvent(ev);
        } finally {
            dispatching = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Inside this view's own dispatch, pull has already run, so here it runs only for events
        // that arrive outside that dispatch.
        return (!dispatching && pull(ev)) || super.onTouchEvent(ev);
    }

    /** Tracks a drag down from the top of the list; returns true while the drag is a pull. */
    private boolean pull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh with no pull and no height.
                downY = ev.getY();
                pulling = false;
                pullHeight = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING || loading) break;
                float dy = ev.getY() - downY;
                // While the list is away from the top, the start point follows the finger, so the
                // drag distance counts only from where the list reached the top.
                if (!pulling && !atTop()) {
                    downY = ev.getY();
                } else if (!pulling && dy > touchSlop) {
                    pulling = true;
                    // Ends the list's own scrolling and any pressed row, the drag is ours now.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // The flag is saved and restored around the cancel, so super handles it
                    // without pull running again.
                    boolean was = dispatching;
                    dispatching = true;
                    super.dispatchTouchEvent(cancel);
                    dispatching = was;
                    cancel.recycle();
                }
                if (pulling) {
                    // The header grows at half the finger distance, e.g. a 140 px drag gives 70
                    // px, and dragging back above the start clamps it to 0. A refresh therefore
                    // needs a drag of twice barHeight.
                    pullHeight = Math.max(0, (int) (dy / 2));
                    header.setHeight(pullHeight);
                    header.setText(pullHeight >= barHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) break;
                pulling = false;
                // Only a real release past barHeight refreshes; a cancel or a short pull collapses
                // the header. Returning true keeps the up event from reaching a row as a click.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullHeight >= barHeight) {
                    state = REFRESHING;
                    header.setHeight(barHeight);
                    header.setText("正在刷新...");
                    if (listener != null) listener.onDownPullRefresh();
                } else {
                    hideHeaderView();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling rests or flings with the last position, the footer, in view, and
        // only if a listener is set and no load or refresh is running. A list short enough to show
        // its footer triggers this whenever its scrolling settles.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) && listener != null
                && !loading && state != REFRESHING && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            footer.setHeight(barHeight);
            listener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
