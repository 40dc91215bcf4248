/*
 * Reports clicks on an ImageView as positions relative to the displayed image. onTouch records
 * where the finger went down and returns false, so the view's normal click handling still produces
 * onClick. onClick maps that point against the drawable's on-screen rectangle and calls the
 * listener only when the point lies inside it. The constructor installs itself as the view's touch
 * and click listener, replacing any set before. The view is held weakly.
 */
package com.renratix.yiliao.commbasepro.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 给 ImageView 加上图片点击：点在图片显示区域内时回调 {@link OnPhotoTapListener}，
 * 坐标为点击处在图片上的相对位置（0 到 1）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnClickListener {

    private final WeakReference<ImageView> mImageView;
    private OnPhotoTapListener mPhotoTapListener;
    /** 最近一次按下的位置；没有触摸的点击（如 performClick）按图片中心算 */
    private float mDownX = Float.NaN, mDownY = Float.NaN;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
        imageView.setOnTouchListener(this);
        imageView.setOnClickListener(this);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        // The view's own click handling turns the touch into a tap.
        return false;
    }

    @Override
    public void onClick(View v) {
        ImageView imageView = mImageView.get();
        float x = mDownX, y = mDownY;
        // Cleared before the early returns, so the press is consumed even when no tap is reported.
        mDownX = mDownY = Float.NaN;
        if (imageView == null || mPhotoTapListener == null) {
            return;
        }
        RectF rect = getDisplayRect(imageView);
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // A click without a touch, such as performClick, lands on the centre and reports 0.5, 0.5.
        if (Float.isNaN(x)) {
            x = rect.centerX();
            y = rect.centerY();
        }
        // Taps on the empty bands around a fitted image are ignored. Example: with rect left 0,
        // top 100, width 1080 and height 720, a tap at (540, 460) reports x 0.5 and y 0.5.
        if (rect.contains(x, y)) {
            mPhotoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
    }

    /**
     * 图片在 View 中的显示区域
     */
    private static RectF getDisplayRect(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getBounds().isEmpty()) {
            return null;
        }
        // The drawable's bounds through the image matrix: right for every scale type.
        RectF rect = new RectF(d.getBounds());
        imageView.getImageMatrix().mapRect(rect);
        // The image matrix works inside the content area, so adding the padding puts the rectangle
        // in view coordinates, the same space as MotionEvent getX and getY.
        rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        return rect;
    }

    /**
     * 图片点击回调
     */
    public interface OnPhotoTapListener {

        /**
         * @param view 被点击的 ImageView
         * @param x    点击处在图片宽度上的位置，0 到 1
         * @param y    点击处在图片高度上的位置，0 到 1
         */
        void onPhotoTap(View view, float x, float y);
    }
}
