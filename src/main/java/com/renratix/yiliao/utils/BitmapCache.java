/*
 * Keeps decoded images in memory for Volley's ImageLoader, keyed by the URL string, and drops the
 * least recently used ones once their combined pixel bytes pass 10 MB.
 */
package com.renratix.yiliao.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存，最多占用 10M
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private static final int MAX_SIZE = 10 * 1024 * 1024;

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // sizeOf counts each entry by its pixel bytes, so MAX_SIZE is a byte budget and not an
        // entry count.
        mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
