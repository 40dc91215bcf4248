/*
 * Copies a dex file into app storage, either from an asset (prepareDex) or from a file path
 * (prepareDexFromSd); both hand an open stream to copy, which writes it in 8 KB blocks, closes the
 * streams and reports success as a boolean.
 */
package com.renratix.yiliao.commbasepro.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 热修复用的补丁文件准备：从 assets 或下载目录复制到应用私有目录
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final int BUF_SIZE = 8 * 1024;

    /**
     * 把 assets 中的 dex 包复制到 dexInternalStoragePath；assets 中没有时不做任何事
     *
     * @return 复制成功为 true
     */
    public static boolean prepareDex(Context context, File dexInternalStoragePath, String dex_file) {
        InputStream in;
        try {
            in = context.getAssets().open(dex_file);
        } catch (IOException e) {
            // A missing asset is logged and reported as false; dexInternalStoragePath is left
            // untouched.
            Log.e(TAG, "asset not found: " + dex_file);
            return false;
        }
        return copy(in, dexInternalStoragePath);
    }

    /**
     * 下载目录中的补丁文件存在时复制到 dest
     *
     * @return 复制成功为 true
     */
    public static boolean prepareDexFromSd(File dest, String srcPath) {
        File src = new File(srcPath);
        // A missing path or a directory returns false before dest is touched.
        if (!src.isFile()) {
            return false;
        }
        try {
            // copy takes over the stream and closes it.
            return copy(new FileInputStream(src), dest);
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    private static boolean copy(InputStream input, File dest) {
        InputStream in = new BufferedInputStream(input);
        OutputStream out = null;
        try {
            File parent = dest.getParentFile();
            // If the folder cannot be made, opening the file below throws FileNotFoundException,
            // an IOException, which the catch handles.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buf = new byte[BUF_SIZE];
            int len;
            while ((len = in.read(buf, 0, BUF_SIZE)) > 0) {
                out.write(buf, 0, len);
            }
            // Closed inside the try so a failed final flush counts as a failed copy; out is then
            // cleared so finally does not close it again.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy to " + dest + " failed: " + e.getMessage());
            // Removes the partly written file so no truncated copy is left at dest.
            dest.delete();
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
