/*
 * Calls onLoadMore when a RecyclerView is scrolled down and cannot scroll any further down.
 * Several scroll events at the bottom can each trigger it, so onLoadMore may run more than once in
 * a row.
 */
package com.bratelio.cashier.infs;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表滑到底部时加载更多
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 只在向下滑动且不能再向下滚动时触发
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
