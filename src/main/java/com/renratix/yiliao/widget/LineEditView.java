/*
 * Draws grey horizontal rules under each line of text, one line height apart, down to the bottom
 * of the view even where there is no text. It then lets EditText draw the text on top.
 */
package com.renratix.yiliao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 信纸样式的输入框：每行文字下画一条横线，空白处也按行高画满
 */
public class LineEditView extends EditText {

    private final Paint mPaint = new Paint();

    public LineEditView(Context context) {
        this(context, null);
    }

    public LineEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LineEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero line height would never advance the loop, so no lines are drawn then.
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            // Bottom of the ruled area: the view height or, if the text is taller, the text's full
            // height, minus the bottom padding.
            int bottom = Math.max(getHeight(), getLineCount() * lineHeight + getPaddingTop()) - getPaddingBottom();
            // The first line's baseline, then one line height apart, like ruled paper.
            int baseline = getLineCount() > 0 && getLayout() != null
                    ? getLayout().getLineBottom(0) + getPaddingTop() - 1
                    : getPaddingTop() + lineHeight - 1;
            // Adding the scroll offsets keeps the rules under the text while it scrolls, because
            // the canvas is in scrolled coordinates.
            for (int y = baseline; y <= bottom + getScrollY(); y += lineHeight) {
                canvas.drawLine(left + getScrollX(), y, right + getScrollX(), y, mPaint);
            }
        }
        // Called after the rules so the text is painted over them.
        super.onDraw(canvas);
    }
}
