// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh), which no registry
// here serves. It is what the listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    boolean autoRefresh();

    boolean autoLoadMore();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore(boolean success);
}
