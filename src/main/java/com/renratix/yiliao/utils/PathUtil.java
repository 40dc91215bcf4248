/*
 * Builds and creates per-module directories for dynamically loaded dex and resource files under
 * "/Android/data/<package>/" on external storage, falling back to the app's files directory.
 * initDirs must run first: it sets the static pathPrefix that the path builders read, creates both
 * directories and stores them for getDexPath and getDexResPath.
 */
package com.renratix.yiliao.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 动态加载的路径设置  dex 和res资源
 */
public class PathUtil {

	/**
	 * Set by initDirs; every path builder reads it, so none may run before initDirs.
	 */
	public static String pathPrefix;

	private static PathUtil instance;

	public static final String hotfixdex = "/hotfixdex/";

	public static final String hotfixresource = "/hotfixresource/";

	private File hotdexPath = null;

	private File hotResPath = null;

	private static File storageDir = null;

	private PathUtil() {
	}

	public static PathUtil getInstance() {
		if (null == instance) {
			instance = new PathUtil();
		}
		return instance;
	}

	/**
	 * 获取缓存的目录 <br>
	 * 优先存储到 SD 卡中，如果 SD 卡不存在，则存储到 app 中。
	 * 
	 * @param context
	 * @return
	 */
	private static File getStorageDir(Context context) {
		// An existing external directory is returned without being cached, so storageDir is only
		// ever set to the internal files directory.
		if (storageDir == null) {
			File file = Environment.getExternalStorageDirectory();
			if (file.exists()) {
				return file;
			}
			storageDir = context.getFilesDir();
		}
		return storageDir;
	}

	/**
	 * 生成dex包路径
	 * @param group
	 * @param moduleName
	 * @param ctx
	 * @return
	 */
	private static File generateDexPath(String group, String moduleName, Context ctx) {
		String path;
		if (group == null) {
			// e.g. group "g", module "m" and package "p" give "/Android/data/p/g/m/dex/" under the
			// storage root; a null group drops the "g/" level.
			path = pathPrefix + moduleName + "/dex/";
		} else {
			path = pathPrefix + group + "/" + moduleName + "/dex/";
		}
		return new File(getStorageDir(ctx), path);
	}

	/**
	 * 生成资源包路径
	 * @param group
	 * @param moduleName
	 * @param ctx
	 * @return
	 */
	private static File generateResPath(String group, String moduleName, Context ctx) {
		String path;
		if (group == null) {
			path = pathPrefix + moduleName + "/res/";
		} else {
			path = pathPrefix + group + "/" + moduleName + "/res/";
		}
		return new File(getStorageDir(ctx), path);
	}

	private static File getDex(String group, String moduleName, Context ctx) {
		// The jar sits in a further folder named after the module, e.g.
		// ".../m/dex/m/path_dex.jar".
		File file = new File(generateDexPath(group, moduleName, ctx), moduleName + File.separator + "path_dex.jar");
		return file;
	}

	/**
	 * 产生路径
	 */
	public void initDirs(String group, String moduleName, Context ctx) {
		String packageName = ctx.getPackageName();
		pathPrefix = "/Android/data/" + packageName + "/";

		// dex包
		hotdexPath = generateDexPath(group, moduleName, ctx);
		// mkdirs also creates any missing parent folders along the path.
		if (!hotdexPath.exists()) {
			hotdexPath.mkdirs();
		}
		// res包
		hotResPath = generateResPath(group, moduleName, ctx);
		if (!hotResPath.exists()) {
			hotResPath.mkdirs();
		}
	}

	public File getDexPath() {
		return hotdexPath;
	}

	public File getDexResPath() {
		return hotResPath;
	}

}
