/*
 * Stand-in for SmartRefreshLayout 1.x: called when a pull up at the end is released past the
 * footer, or (auto load more) when the content is scrolled to its end.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
