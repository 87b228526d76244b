package com.ixrorel.daikuanba.listener;

/**
 * Pull-down refresh and load-more callbacks of PxListView.
 */
public interface RefreshListener {
    void onDownPullRefresh();

    void onLoadingMore();
}
