// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served by any registry): a
// list adapter that inflates one row layout, binds rows through convert() and shows a load-more
// footer row after the data.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 1;
    private static final int FOOTER_TYPE = 0x555;
    private static final int IDLE = 0, LOADING = 1, FAIL = 2, END = 3;

    protected Context mContext;
    private final int layoutResId;
    private List<T> mData;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled;
    private int loadState = IDLE;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /**
     * This stub ignores the animation type and does nothing, whereas the library's method turns on
     * the chosen row animation.
     */
    public void openLoadAnimation(int animationType) {
    }

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadMoreEnabled = true;
        loadState = IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int old = mData.size();
        mData.addAll(newData);
        if (old == 0) notifyDataSetChanged();
        else notifyItemRangeInserted(old, newData.size());
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnabled = true;
        loadState = IDLE;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        setState(IDLE);
    }

    public void loadMoreFail() {
        setState(FAIL);
    }

    public void loadMoreEnd(boolean gone) {
        if (gone) setLoadMoreEnabled(false);
        else setState(END);
    }

    /** Turns load-more off at once, and back on after layout if the rows overflow the screen. */
    public void disableLoadMoreIfNotFullPage() {
        setLoadMoreEnabled(false);
        if (recyclerView != null) recyclerView.post(new Runnable() {
            int tries;

            @Override
            public void run() {
                RecyclerView rv = recyclerView;
                if (rv.isLayoutRequested() && ++tries < 10) {
                    rv.post(this);
                    return;
                }
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    if (lm.getChildCount() > 0 && llm.findFirstCompletelyVisibleItemPosition() == 0
                            && llm.findLastCompletelyVisibleItemPosition() >= mData.size() - 1) return;
                }
                loadState = IDLE;
                setLoadMoreEnabled(true);
            }
        });
    }

    private boolean hasFooter() {
        return loadMoreListener != null && loadMoreEnabled && !mData.isEmpty();
    }

    private void setLoadMoreEnabled(boolean enabled) {
        boolean had = hasFooter();
        loadMoreEnabled = enabled;
        if (had && !hasFooter()) notifyItemRemoved(mData.size());
        else if (!had && hasFooter()) notifyItemInserted(mData.size());
    }

    private void setState(int state) {
        loadState = state;
        if (hasFooter()) notifyItemChanged(mData.size());
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= mData.size() ? FOOTER_TYPE : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType != FOOTER_TYPE) {
            return (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        }
        // Here the footer is a bare TextView that shows the state as text, while the library
        // inflates a load-more layout with separate views for loading, failure and the end.
        TextView footer = new TextView(mContext);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * mContext.getResources().getDisplayMetrics().density)));
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(13);
        footer.setTextColor(0xFF888888);
        footer.setOnClickListener(v -> {
            if (loadState == FAIL) requestMore((TextView) v);
        });
        return (K) new BaseViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) != FOOTER_TYPE) {
            convert(holder, mData.get(position));
            return;
        }
        TextView footer = (TextView) holder.itemView;
        if (loadState == IDLE) requestMore(footer);
        else if (loadState == LOADING) footer.setText("正在加载...");
        else footer.setText(loadState == FAIL ? "加载失败，点击重试" : "没有更多了");
    }

    private void requestMore(TextView footer) {
        loadState = LOADING;
        footer.setText("正在加载...");
        View host = recyclerView != null ? recyclerView : footer;
        host.post(() -> {
            if (loadState == LOADING && hasFooter()) loadMoreListener.onLoadMoreRequested();
        });
    }
}
