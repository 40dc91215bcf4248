/*
 * Draws the image view's picture as a circle. getBitmap turns the current drawable into a bitmap,
 * converting non-bitmap drawables once and caching the result. onDraw scales that bitmap to cover
 * the largest circle inside the padded content area, centres it, and paints the circle with a
 * bitmap shader. ImageView's own drawing is not called, so scaleType plays no part.
 */
package com.renratix.yiliao.widget.circleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形 ImageView（头像）：图片居中裁剪后画在内容区的内切圆里
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; reset by setScale before each use.
     */
    private final Matrix mShaderMatrix = new Matrix();

    /**
     * The drawable the cached bitmap was rendered from. A different instance triggers a new
     * rendering.
     */
    private Drawable mCachedDrawable;
    private Bitmap mBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // Without a bitmap nothing is drawn at all.
        if (bitmap == null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 100x80 content area gives radius 40, centred in that area.
        float radius = Math.min(width, height) / 2f;
        // A view with no room inside its padding draws nothing.
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // The larger ratio makes the scaled image cover the circle's square on both axes, like a
        // centre crop. Example: radius 40 and a 200x100 bitmap give max(0.4, 0.8) = 0.8, i.e.
        // 160x80.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        // Centres the scaled image on the circle. In the example, 80 px extend on each side
        // horizontally and the height fits exactly.
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    /**
     * 当前图片的位图；非位图图片（如颜色）按 View 大小画成位图，换图片时才重新生成
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Bitmap drawables are used directly without copying or caching.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is keyed on drawable identity. A bitmap sized from the view is not redrawn
        // when only the view size changes.
        if (drawable != mCachedDrawable || mBitmap == null) {
            // Drawables without an intrinsic size, which report -1 (for example colors), are
            // rendered at the view's size.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            // Before layout, a size-less drawable has no usable size, so null is returned and the
            // draw is skipped.
            if (w <= 0 || h <= 0) {
                return null;
            }
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            mCachedDrawable = drawable;
        }
        return mBitmap;
    }
}
