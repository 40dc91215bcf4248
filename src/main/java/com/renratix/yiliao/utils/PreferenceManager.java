/*
 * Stores the signed-in user's settings as string and boolean entries in one private preferences
 * file. User info, hot-fix data and the disabled-group list are held as JSON through fastjson.
 * Each setter commits synchronously, so the value is on disk when the setter returns. Caller-named
 * keys get a fixed prefix, so they cannot collide with the named keys.
 */
package com.renratix.yiliao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renratix.yiliao.domain.HotFix;
import com.renratix.yiliao.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's settings, kept in the preferences file "saveInfo" beside
 * PreferenceAmoyManager's keys. init() must run first; YiLiaoHelper.init does it.
 */
public class PreferenceManager {

	public static final String PREFERENCE_NAME = "saveInfo";
	private static PreferenceManager mPreferencemManager;
	private SharedPreferences mSharedPreferences;

	private static final String SHARED_KEY_CURRENTUSER_USERNAME = "SHARED_KEY_CURRENTUSER_USERNAME";
	private static final String SHARED_KEY_UINFO = "SHARED_KEY_UINFO";
	private static final String SHARED_KEY_HOTFIX = "SHARED_KEY_HOTFIX";
	private static final String SHARED_KEY_PUSHID = "SHARED_KEY_PUSHID";
	private static final String SHARED_KEY_UNREAD_MESS = "SHARED_KEY_UNREAD_MESS";
	private static final String SHARED_KEY_DISABLE_GROUPS = "SHARED_KEY_DISABLE_GROUPS";
	private static final String SHARED_KEY_ACTIVITYS = "SHARED_KEY_ACTIVITYS";
	private static final String SHARED_KEY_MSG_NOTIFICATION = "SHARED_KEY_MSG_NOTIFICATION";
	private static final String SHARED_KEY_CUSTOM = "SHARED_KEY_CUSTOM_";

	private PreferenceManager(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Later calls are ignored, so the Context from the first call decides which file is opened.
	 */
	public static synchronized void init(Context cxt) {
		if (mPreferencemManager == null) {
			mPreferencemManager = new PreferenceManager(cxt);
		}
	}

	public static synchronized PreferenceManager getInstance() {
		if (mPreferencemManager == null) {
			throw new RuntimeException("please init first!");
		}
		return mPreferencemManager;
	}

	private void put(String key, String value) {
		// commit writes synchronously on the calling thread.
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public String getCurrentUsername() {
		// Returns null when no user has been saved, unlike the other string getters, which default
		// to an empty string.
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERNAME, null);
	}

	public void setCurrentUserName(String username) {
		put(SHARED_KEY_CURRENTUSER_USERNAME, username);
	}

	public String getUinfoStr() {
		return mSharedPreferences.getString(SHARED_KEY_UINFO, "");
	}

	/**
	 * 当前用户资料，没有时为null
	 */
	public UserInfo getSharedKeyUinfo() {
		String json = getUinfoStr();
		// A missing or empty entry gives null instead of an empty UserInfo.
		return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfo.class);
	}

	/**
	 * Stores the JSON text as received without parsing it; getSharedKeyUinfo parses it when read.
	 */
	public void setSharedKeyUinfo(String json) {
		put(SHARED_KEY_UINFO, json);
	}

	public void setSharedKeyUinfo(UserInfo userInfo) {
		// Serialised with fastjson, so the stored form is what getSharedKeyUinfo reads back.
		setSharedKeyUinfo(JSON.toJSONString(userInfo));
	}

	public HotFix getHotFix() {
		String json = mSharedPreferences.getString(SHARED_KEY_HOTFIX, "");
		// A missing or empty entry gives null, the same as for user info.
		return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, HotFix.class);
	}

	public void setHotFix(String json) {
		put(SHARED_KEY_HOTFIX, json);
	}

	public String getPushId() {
		return mSharedPreferences.getString(SHARED_KEY_PUSHID, "");
	}

	public void setPushId(String pushId) {
		put(SHARED_KEY_PUSHID, pushId);
	}

	public boolean getUnReadMess() {
		return mSharedPreferences.getBoolean(SHARED_KEY_UNREAD_MESS, false);
	}

	public void setUnReadMess(boolean unRead) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_UNREAD_MESS, unRead).commit();
	}

	public List<String> getDisableGroups() {
		String json = mSharedPreferences.getString(SHARED_KEY_DISABLE_GROUPS, "");
		// A missing entry gives a new empty list, so callers need no null check.
		return TextUtils.isEmpty(json) ? new ArrayList<String>() : JSON.parseArray(json, String.class);
	}

	public void setDisableGrups(List<String> groups) {
		// The whole list is rewritten as one JSON array on each call.
		put(SHARED_KEY_DISABLE_GROUPS, JSON.toJSONString(groups));
	}

	public String getActivitys() {
		return mSharedPreferences.getString(SHARED_KEY_ACTIVITYS, "");
	}

	public void setActivitys(String json) {
		put(SHARED_KEY_ACTIVITYS, json);
	}

	public boolean getSettingMsgNotification() {
		// Notifications default to on until the user switches them off.
		return mSharedPreferences.getBoolean(SHARED_KEY_MSG_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_MSG_NOTIFICATION, paramBoolean).commit();
	}

	public String getCustom(String key) {
		// Example: key "theme" is stored under "SHARED_KEY_CUSTOM_theme".
		return mSharedPreferences.getString(SHARED_KEY_CUSTOM + key, "");
	}

	public void setCustom(String key, String value) {
		put(SHARED_KEY_CUSTOM + key, value);
	}

	public void clearAll() {
		// Wipes every key in the saveInfo file, not only the keys named in this class.
		mSharedPreferences.edit().clear().commit();
	}
}
