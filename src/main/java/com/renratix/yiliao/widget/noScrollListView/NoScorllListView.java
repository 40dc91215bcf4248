/*
 * List that measures to the full height of all its items, so an outer scrolling container does the
 * scrolling instead of the list.
 */
package com.renratix.yiliao.widget.noScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：按全部内容的高度测量，用在 ScrollView 或列表项里
 */
public class NoScorllListView extends ListView {

    public NoScorllListView(Context context) {
        super(context);
    }

    public NoScorllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScorllListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The huge AT_MOST height lets the list size itself to its content. The value is shifted
        // right by 2 so it fits in MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
