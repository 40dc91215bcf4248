/*
 * An ImageView that always scales its picture to fit, centred; the shorter constructors chain down
 * to the three-argument one.
 */
package com.renratix.yiliao.commbasepro.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 预览大图用的 ImageView：图片按比例完整显示在中间。点击由 {@link PhotoViewAttacher} 处理。
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Set after super, so it overrides any scaleType coming from XML attributes.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
