/*
 * Two common input checks: an emptiness test covering text, collections and maps, and a URL shape
 * test.
 */
package com.renratix.yiliao.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用校验
 */
public class Validator {

	/**
	 * The host needs at least one dot, so "localhost" fails while "a.b:80/x" passes; the path may
	 * not contain whitespace.
	 */
	private static final Pattern URL = Pattern.compile("^(https?://)?([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[^\\s]*)?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * null、空串、"null"、空集合都算空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			String s = obj.toString().trim();
			return s.length() == 0 || s.equalsIgnoreCase("null");
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other object, such as a number or an array, counts as not empty.
		return false;
	}

	public static boolean isUrl(String str) {
		return str != null && URL.matcher(str.trim()).matches();
	}
}
