package com.zenrilin.qhny.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局管理器, for a RecyclerView of pictures laid out inside a scrolling form. GridLayoutManager
 * measures its rows itself when the RecyclerView wraps its content, so the whole grid shows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
