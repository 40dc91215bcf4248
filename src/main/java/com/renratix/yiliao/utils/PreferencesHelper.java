/*
 * Hands out one preferences wrapper at a time, opened on the application context under the
 * requested file name.
 */
package com.renratix.yiliao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * One preferences file per name, shared by the screens.
 */
public class PreferencesHelper {

	private static PreferencesHelper instance;
	private SharedPreferences preferences;
	private String name;

	private PreferencesHelper(Context context, String name) {
		this.name = name;
		// The application context keeps the static instance from holding an Activity.
		preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized PreferencesHelper getInstance(Context context, String name) {
		// A different name replaces the held instance, so only the most recently requested file
		// stays cached; TextUtils.equals treats two nulls as equal.
		if (instance == null || !TextUtils.equals(instance.name, name)) {
			instance = new PreferencesHelper(context, name);
		}
		return instance;
	}
}
