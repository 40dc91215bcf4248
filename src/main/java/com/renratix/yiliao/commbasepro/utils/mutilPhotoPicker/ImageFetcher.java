/*
 * Lists the device's images from MediaStore, most recently modified first, with each image's
 * thumbnail path attached when the thumbnail table has one. getAllImageList first builds an
 * image-id-to-thumbnail map through getThumbnails and then walks the image rows. It skips rows
 * whose file path is null or is not a regular file. A failed query is logged, and the list
 * gathered so far, possibly empty, is returned. Each cursor is closed in finally.
 */
package com.renratix.yiliao.commbasepro.utils.mutilPhotoPicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.renratix.yiliao.commbasepro.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取手机中的图片
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";
    private static ImageFetcher instance;

    /**
     * Taken from the application context passed by getInstance, so the singleton keeps no
     * Activity.
     */
    private final ContentResolver mResolver;

    private ImageFetcher(Context context) {
        mResolver = context.getContentResolver();
    }

    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFetcher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 全部图片，最近修改的在前；带系统缩略图路径（有的话）
     */
    public List<ImageItem> getAllImageList() {
        List<ImageItem> list = new ArrayList<ImageItem>();
        Map<String, String> thumbs = getThumbnails();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // query may return null; the null check makes that an empty result instead of an
            // exception.
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 is _ID and 1 is DATA.
                String path = cursor.getString(1);
                // Rows whose file has since been deleted or moved are left out.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.sourcePath = path;
                // Null when the image has no thumbnail row; ImageDisplayer.displayBmp then falls
                // back to the source path.
                item.thumbnailPath = thumbs.get(item.imageId);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "query images failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private Map<String, String> getThumbnails() {
        Map<String, String> thumbs = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Keyed by IMAGE_ID as a string, which matches the _ID string read for images. If
                // one image has several thumbnail rows, the last one read wins.
                thumbs.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "query thumbnails failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbs;
    }
}
