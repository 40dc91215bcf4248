/*
 * Helpers for image files. One saves a bitmap as a JPEG in the app's cache folder. Another reads
 * an image scaled down by a power of two so its long side is at most 800 pixels. A third deletes
 * one named file from a folder.
 */
package com.renratix.yiliao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renratix.yiliao.utils.log.YLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具：位图存文件、按尺寸压缩读取、删除拍照的临时图片
 */
public class ImageTools {

    private static final String TAG = "ImageTools";
    /** compressImageFromFile 读出的图片长边不超过的像素 */
    private static final int MAX_SIDE = 800;

    /**
     * 位图以 JPEG 存到应用缓存文件夹，文件名取当前毫秒数
     *
     * @return 写好的文件；bitmap 为空或写失败时为 null
     */
    public static File bitmap2file(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The external cache is used when it is available; otherwise the internal cache folder is
        // used.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // If a file with the same millisecond name exists, a suffix _1, _2 and so on is added
        // until the name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is the least lossy JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            return file;
        } catch (IOException e) {
            YLog.e(TAG, "bitmap2file: " + e.getMessage());
            // A partly written file is removed so no broken image is left behind.
            file.delete();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 按比例缩小读取图片，长边不超过 800 像素
     *
     * @return 图片；文件不存在或不是图片时为 null
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        // The sizes stay non-positive when the file is missing or is not an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size until the long side fits: 3000x2000 gives 3000/2 = 1500, then
        // 3000/4 = 750, so sample 4 and an image of about 750x500.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        // RGB_565 uses 2 bytes a pixel instead of 4 and has no alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(srcPath, opts);
    }

    /**
     * 删除 path 文件夹下名为 picName 的图片
     */
    public static boolean deletePhotoAtPathAndName(String path, String picName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(picName)) {
            return false;
        }
        File file = new File(path, picName);
        // Returns false for a missing file or a folder as well as for a failed delete.
        return file.isFile() && file.delete();
    }
}
