/*
 * Shows local images in ImageViews. Bitmaps are decoded off the main thread at one of two target
 * sizes and kept in an LRU cache keyed by path and size. displayBmp chooses the thumbnail or the
 * source file and records the request in mRequests. A cache hit is shown at once; a miss is handed
 * to a two-thread pool. The worker caches the result and posts it to the main thread, which sets
 * it only if the view's latest request key still matches. displayBmp touches the view directly, so
 * it runs on the main thread, where the posted result also reads mRequests.
 */
package com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码本地图片并显示到 ImageView，解码结果放在内存缓存中
 */
public class ImageDisplayer {

    /** 缩略图的最大边长 */
    private static final int THUMB_SIDE = 256;

    private static ImageDisplayer instance;

    /**
     * Bound to the main looper, so decoded bitmaps are applied on the UI thread whatever thread
     * decoded them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    /** 每个 ImageView 最后一次要求显示的图片，列表复用 View 时旧的结果不再显示 */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
    private final LruCache<String, Bitmap> mCache;
    /**
     * The longer screen side becomes the target size for full-size display. It is read once, at
     * the first getInstance call.
     */
    private final int mScreenSide;

    private ImageDisplayer(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenSide = Math.max(dm.widthPixels, dm.heightPixels);
        // The cache budget is one eighth of the maximum heap in bytes, clamped to the int range; a
        // 256 MB heap gives 32 MB.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in bytes, matching the unit of maxSize.
                return value.getByteCount();
            }
        };
    }

    public static synchronized ImageDisplayer getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplayer(context.getApplicationContext());
        }
        return instance;
    }

    public void displayBmp(ImageView iv, String thumbPath, String sourcePath) {
        displayBmp(iv, thumbPath, sourcePath, true);
    }

    /**
     * @param showThumb true 时优先显示缩略图（没有缩略图则把原图缩小显示），false 时按屏幕大小显示原图
     */
    public void displayBmp(final ImageView iv, String thumbPath, String sourcePath, boolean showThumb) {
        final String path;
        // The thumbnail is used only in thumbnail mode and only when its file exists. Otherwise
        // the source is decoded down to the same 256 target.
        if (showThumb && !TextUtils.isEmpty(thumbPath) && new File(thumbPath).isFile()) {
            path = thumbPath;
        } else {
            path = sourcePath;
        }
        // With no path, the pending request is forgotten, so a decode still in flight will not
        // land on this view, and the view is cleared.
        if (TextUtils.isEmpty(path)) {
            mRequests.remove(iv);
            iv.setImageDrawable(null);
            return;
        }
        final int side = showThumb ? THUMB_SIDE : mScreenSide;
        // The size is part of the key, so one file shown as a thumbnail and full size is cached
        // twice, for example "/a.jpg#256" and "/a.jpg#1920".
        final String key = path + "#" + side;
        mRequests.put(iv, key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return;
        }
        // Cleared so that a reused view does not keep showing its previous picture while the new
        // one loads.
        iv.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, side);
                // A failed decode is neither cached nor retried; the view stays empty.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this key hits the
                // cache.
                mCache.put(key, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest request for this view wins; results for older keys are
                        // dropped.
                        if (key.equals(mRequests.get(iv))) {
                            iv.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The sample keeps doubling only while halving again would still leave the long side at or
     * above maxSide, so the result is no smaller than maxSide. Example: a 4000 px side with
     * maxSide 256 goes to 2, 4 and 8, because 4000/16 = 250 < 256 stops it. The decoded image is
     * about 500 px.
     */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
