package com.renratix.yiliao.utils;

import android.content.Context;

import com.renratix.yiliao.YiLiaoApplication;

import java.io.File;

/**
 * The app's folders: download/ for patches under its private files folder, where no other app can
 * write; resource/ for pictures under the SD root (or the cache folder when no SD card is mounted).
 */
public class Path {

	private static Path instance;
	private File root;
	private File privateRoot;

	private Path(Context context, String rootName) {
		File base = YiLiaoApplication.EXT_STORAGE != null ? YiLiaoApplication.EXT_STORAGE : context.getCacheDir();
		root = new File(base, rootName);
		privateRoot = new File(context.getFilesDir(), rootName);
	}

	public static synchronized Path getInstance(Context context, String rootName) {
		if (instance == null) {
			instance = new Path(context, rootName);
		}
		return instance;
	}

	private String dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getDownloadPath() {
		return dir(privateRoot, "download");
	}

	public String getResourcePath() {
		return dir(root, "resource");
	}
}
