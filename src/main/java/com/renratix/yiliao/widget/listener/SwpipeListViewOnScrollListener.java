/*
 * Keeps the list and its SwipeRefreshLayout from competing for downward drags. Each scroll event
 * enables pull-to-refresh only when the list shows its very top. Both events are then forwarded to
 * the optional wrapped listener.
 */
package com.renratix.yiliao.widget.listener;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚到最顶时才允许下拉刷新，其余时候关掉 SwipeRefreshLayout；滚动事件再转给传入的监听
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipeView;
    private AbsListView.OnScrollListener mOnScrollListener;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        mSwipeView = swipeView;
    }

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
        mSwipeView = swipeView;
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first child on screen is row firstVisibleItem; at the top it is row 0 flush with the top.
        View firstView = view.getChildAt(0);
        // Example: row 0 scrolled up so its top is 20 px above the padding does not count as the
        // top. An empty list, with no child, does.
        boolean atTop = firstVisibleItem == 0 && (firstView == null || firstView.getTop() >= view.getPaddingTop());
        if (mSwipeView != null) {
            // A null refresh layout is tolerated; the wrapped listener is still called.
            mSwipeView.setEnabled(atTop);
        }
        if (mOnScrollListener != null) {
            // Forwarded after the refresh layout has been updated.
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
