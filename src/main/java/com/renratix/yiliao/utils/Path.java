package com.renratix.yiliao.utils;

import android.content.Context;

import com.renratix.yiliao.YiLiaoApplication;

import java.io.File;

/**
 * The app's folders under the SD root (or the cache folder when no SD card is mounted):
 * download/ for patches and packages, resource/ for pictures.
 */
public class Path {

	private static Path instance;
	private File root;

	private Path(Context context, String rootName) {
		File base = YiLiaoApplication.EXT_STORAGE != null ? YiLiaoApplication.EXT_STORAGE : context.getCacheDir();
		root = new File(base, rootName);
	}

	public static synchronized Path getInstance(Context context, String rootName) {
		if (instance == null) {
			instance = new Path(context, rootName);
		}
		return instance;
	}

	private String dir(String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getDownloadPath() {
		return dir("download");
	}

	public String getResourcePath() {
		return dir("resource");
	}
}
