/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException thrown inside it becomes a
 * plain false result instead of leaving touch dispatch.
 */
package com.renratix.yiliao.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 多点触控（如缩放图片）时 ViewPager 会抛出 IllegalArgumentException: pointerIndex out of range，
 * 这里吞掉这个异常
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // False reports the event as not consumed.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // False leaves the gesture with the child views.
            return false;
        }
    }
}
