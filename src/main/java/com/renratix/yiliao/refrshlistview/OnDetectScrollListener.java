/*
 * Callback pair through which an implementer hears about upward and downward scrolling.
 */
package com.renratix.yiliao.refrshlistview;

/**
 * 监听headerview 是否被下拉
 *
 */
public interface OnDetectScrollListener {
    void onUpScrolling();
    void onDownScrolling();
}
