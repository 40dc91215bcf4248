/*
 * Shrinks a local image for upload. It reads only the bounds, picks a power-of-two sample size so
 * the long side comes to 1280 or less, decodes, and writes a JPEG at quality 80 into YiLiao/dyna
 * on external storage. It returns the new file. Bad input and write failures surface as unchecked
 * exceptions. The singleton holds no state; only the static counter seq is shared between calls.
 */
package com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前压缩图片：长边缩到 1280 像素以内，以 JPEG 80 质量写入 SD 卡 YiLiao/dyna 缓存文件夹
 * （发布成功后由 ConstUtils.delAllFile 清空）
 */
public class ImageCompress {

    /** 压缩后图片长边的最大像素 */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private static ImageCompress instance;
    /**
     * Appended to each file name so that two calls in the same millisecond still get distinct
     * names.
     */
    private static int seq;

    public static synchronized ImageCompress getInstance() {
        if (instance == null) {
            instance = new ImageCompress();
        }
        return instance;
    }

    /**
     * 压缩图片并返回压缩后的文件
     *
     * @param path 原图路径
     * @throws IllegalArgumentException 原图不存在或不是图片
     * @throws IllegalStateException    写文件失败
     */
    public File getCompressImgFile(String path) {
        // Rejects empty paths and directories, not only missing files.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new IllegalArgumentException("图片不存在: " + path);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // non-positive sizes mean the file could not be read as an image.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IllegalArgumentException("不是图片: " + path);
        }
        int sample = 1;
        // Example: for 4000x3000, 4000/1 > 1280 gives 2, and 4000/2 = 2000 > 1280 gives 4. Then
        // 4000/4 = 1000 stops the loop, so sample is 4 and the image decodes to about 1000x750. An
        // image whose long side is 1280 or less keeps sample 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options object is needed; reusing the old one would leave inJustDecodeBounds
        // true and return no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IllegalArgumentException("图片解码失败: " + path);
        }

        File dir = new File(Environment.getExternalStorageDirectory(), "YiLiao/dyna");
        // The bitmap is recycled before throwing, because no one else holds it.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IllegalStateException("无法创建缓存文件夹: " + dir);
        }
        File out = new File(dir, "compress_" + System.currentTimeMillis() + "_" + nextSeq() + ".jpg");
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(out));
            // compress reports failure by returning false. Turning that into an IOException sends
            // it down the same path that deletes the partial file.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("JPEG 编码失败");
            }
            os.flush();
        } catch (IOException e) {
            out.delete();
            throw new IllegalStateException("压缩图片失败: " + path, e);
        } finally {
            // Runs on success and on failure, so the decoded bitmap is always released once the
            // file has been written or abandoned. An error while closing is ignored.
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return out;
    }

    /**
     * Static and synchronized, so concurrent callers never get the same number; past
     * Integer.MAX_VALUE it wraps to negative values.
     */
    private static synchronized int nextSeq() {
        return seq++;
    }
}
