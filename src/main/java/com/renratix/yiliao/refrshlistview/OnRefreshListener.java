/*
 * Callback pair an implementer supplies to handle pull-down refresh and load-more requests.
 */
package com.renratix.yiliao.refrshlistview;

/**
 * 用于监听用户刷新和加载
 *
 */
public interface OnRefreshListener {
    void onDownPullRefresh();
    void onLoadingMore();
}
