// Stand-in for SmartRefreshLayout's RefreshLayout interface (not served by any registry): the
// finish calls the app makes on a refresher.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
