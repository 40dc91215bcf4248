/*
 * Lays children out left to right and starts a new row when the next child would pass the right
 * edge, with fixed dp gaps between children and between rows. onMeasure and onLayout run the same
 * row-breaking walk. onMeasure adds up row heights and tracks the widest row to size the view.
 * onLayout then places each child using its measured size. Children marked GONE are skipped and
 * take no space.
 */
package com.renratix.yiliao.widget.WordWrapView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子 View 从左到右排列，一行放不下就换到下一行
 */
public class WordWrapView extends ViewGroup {

    /** 子 View 之间的左右间距，dp */
    private static final int SPACING_HOR_DP = 10;
    /** 行与行之间的间距，dp */
    private static final int SPACING_VER_DP = 8;

    private final int spacingHor;
    private final int spacingVer;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 3, 10 dp gives 30 px and 8 dp gives 24
        // px.
        spacingHor = (int) (SPACING_HOR_DP * density + 0.5f);
        spacingVer = (int) (SPACING_VER_DP * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the rows never break.
        int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int x = 0, lineHeight = 0, height = 0, widest = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be up to one row wide, or any width when unlimited, and its height is
            // left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxLineWidth == Integer.MAX_VALUE ? 0 : maxLineWidth,
                    maxLineWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first child on a row starts at 0, with no gap before it.
            int start = lineEmpty ? 0 : x + spacingHor;
            // Only a row that already holds a child can break, so a child wider than the row still
            // gets a row of its own. Example: with row width 300, a 30 px gap and children 120 and
            // 160 wide, the second starts at 150 and ends at 310, which is over 300, so it moves
            // to a new row.
            if (!lineEmpty && start + w > maxLineWidth) {
                height += lineHeight + spacingVer;
                start = 0;
                lineHeight = 0;
            }
            x = start + w;
            lineHeight = Math.max(lineHeight, h);
            widest = Math.max(widest, x);
            lineEmpty = false;
        }
        // Adds the last row, which the loop never closes; with no visible children the height
        // stays 0.
        height += lineHeight;

        // EXACTLY uses the given width; otherwise the widest row plus padding is used, capped at
        // the given size under AT_MOST.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthSize : widest + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions are relative to this view, so the right limit is the view width minus
        // the right padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int start = lineEmpty ? getPaddingLeft() : x + spacingHor;
            if (!lineEmpty && start + w > maxRight) {
                y += lineHeight + spacingVer;
                start = getPaddingLeft();
                lineHeight = 0;
            }
            // Children are top-aligned within their row.
            child.layout(start, y, start + w, y + h);
            x = start + w;
            lineHeight = Math.max(lineHeight, h);
            lineEmpty = false;
        }
    }
}
