/*
 * Holds app-wide string names for broadcast actions, the preferences file and the storage root, a
 * non-final static download address, and getMIMEType, which maps a file's extension to a MIME
 * type.
 */
package com.renratix.yiliao;

import java.io.File;

/**
 * App-wide names: broadcast actions, the preferences file and the SD root folder.
 */
public class Constant {

	public static final String ADD_FRIEND = "com.renratix.yiliao.addfriend";
	public static final String ADD_FRIEND_RECOMMEND = "com.renratix.yiliao.addfriendrecommend";
	public static final String ADDFRIEND_TOAST = "com.renratix.yiliao.addfriendtoast";
	public static final String CONTACT_LIST = "com.renratix.yiliao.contactlist";
	public static final String NEW_FRIENDS = "com.renratix.yiliao.newfriends";
	public static final String DYNAMIC_TOAST = "com.renratix.yiliao.dynamictoast";
	public static final String CHOOSE_CONTACT = "com.renratix.yiliao.choosecontact";
	public static final String ACTION_SEND_DYNA_SHOWNOTIFYNUM = "com.renratix.yiliao.dynashownotifynum";

	public static final String PRE_NAME = "yiliao";
	public static final String ROOT_NAME = "YiLiao";

	/** 最新安装包的下载地址 */
	public static String updateURL = "";

	/**
	 * 根据文件扩展名取得MIME类型
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// Takes the lower-cased text after the last dot: "Report.PDF" gives "pdf"; with no dot
		// lastIndexOf is -1, so the whole name is used, e.g. "readme".
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		// APK files are answered here, before MimeTypeMap is asked.
		if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		return type == null ? "*/*" : type;
	}
}
