/*
 * Deletes a local file by path through one lazily created shared instance.
 */
package com.renratix.yiliao.services;

import android.content.Context;

import java.io.File;

/**
 * 删除发布时多出的本地图片
 */
public class FileHelper {

	private static FileHelper instance;

	public static synchronized FileHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FileHelper();
		}
		return instance;
	}

	public boolean delDataFile(String path) {
		File file = new File(path);
		// Directories and missing paths return false without any delete attempt.
		return file.isFile() && file.delete();
	}
}
