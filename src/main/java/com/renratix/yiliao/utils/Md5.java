/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32 lowercase hex digits, or an empty
 * string if hashing throws.
 */
package com.renratix.yiliao.utils;

import java.security.MessageDigest;

public class Md5 {

	/**
	 * 32位小写MD5
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
