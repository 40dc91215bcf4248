/*
 * Shows HTML in a TextView with images that load from the network and can be tapped. setRichText
 * parses the HTML, giving every img tag an empty placeholder drawable and starting a Picasso load
 * for it. It then lays a clickable span over each image span, in text order. When a bitmap
 * arrives, the placeholder is sized to fit the content width and the text is set again so the
 * layout makes room. Clicks report all image URLs and the tapped index to the listener.
 */
package com.renratix.yiliao.widget.richText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 显示 HTML 的 TextView：&lt;img&gt; 图片从网络加载后按控件宽度显示在文字中，点击图片回调
 * {@link OnImageClickListener}（全部图片地址与被点图片的序号）
 */
public class RichText extends TextView {

    /**
     * URLs in the order the parser met the img tags; the index in this list is the position
     * reported on click.
     */
    private final List<String> imageUrls = new ArrayList<String>();
    /** Picasso 只弱引用 Target，加载期间由这里持有 */
    private final List<Target> targets = new ArrayList<Target>();
    private OnImageClickListener onImageClickListener;

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置 HTML 内容
     */
    public void setRichText(String text) {
        // Clearing both lists first means positions restart at 0 for the new content. Loads from
        // the previous content are no longer held by this view.
        imageUrls.clear();
        targets.clear();
        // Null text is treated as empty. No tag handler is given, so unknown tags are dropped by
        // the parser.
        Spanned spanned = Html.fromHtml(text == null ? "" : text, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // A new Drawable has zero bounds, so the image takes no space until its bitmap
                // loads.
                UrlDrawable drawable = new UrlDrawable();
                // Blank sources are still recorded here so positions stay aligned, although load
                // skips them.
                imageUrls.add(source);
                load(source, drawable);
                return drawable;
            }
        }, null);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        // getSpans does not promise text order, so the spans are sorted by start to make span i
        // match URL i.
        ImageSpan[] spans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
        final Spanned order = ssb;
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return order.getSpanStart(a) - order.getSpanStart(b);
            }
        });
        for (int i = 0; i < spans.length; i++) {
            final int position = i;
            // Covers the same range as the image, so tapping the picture triggers it.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onImageClickListener != null) {
                        // The listener gets a copy, so changes it makes do not touch this view's
                        // list. It is read at click time, so it may be set after setRichText.
                        onImageClickListener.imageClicked(new ArrayList<String>(imageUrls), position);
                    }
                }
            }, ssb.getSpanStart(spans[i]), ssb.getSpanEnd(spans[i]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // ClickableSpan only receives taps when the link movement method is installed.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(ssb);
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    private void load(String source, final UrlDrawable drawable) {
        // Empty or whitespace-only sources are never requested, and their placeholder stays empty.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(source.trim())) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                targets.remove(this);
                // Content width at load time. It is 0 or less before layout, and then the image
                // keeps its own size.
                int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Only wider images shrink, keeping the aspect ratio. Example: content width 300
                // and a 600x400 bitmap give 300x200; a 200x100 bitmap stays 200x100.
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.inner = new BitmapDrawable(getResources(), bitmap);
                drawable.inner.setBounds(0, 0, width, height);
                // The placeholder's bounds are what the image span measures, so they must match
                // the inner drawable's.
                drawable.setBounds(0, 0, width, height);
                // Lays the text out again around the picture's size.
                setText(getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load leaves the placeholder empty and zero-sized.
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.with(getContext()).load(source).into(target);
    }

    /**
     * 图片占位：加载完成前不占位置，加载后画出图片
     */
    private static class UrlDrawable extends Drawable {
        /**
         * Null until the bitmap loads. While null, draw paints nothing.
         */
        Drawable inner;

        @Override
        public void draw(Canvas canvas) {
            if (inner != null) {
                inner.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Alpha and color filters are ignored, so the drawable reports itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * 图片点击回调
     */
    public interface OnImageClickListener {

        /**
         * @param imageUrls 内容中全部图片地址，按出现顺序
         * @param position  被点击图片的序号
         */
        void imageClicked(List<String> imageUrls, int position);
    }
}
