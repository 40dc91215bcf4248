package com.renratix.yiliao.utils.base64;

import android.util.Base64;

/**
 * Base64 of the texts that the server takes and gives encoded.
 */
public class BASE64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException for text that is not Base64 (the readers then show it as it is).
	 */
	public byte[] decode(String str) {
		if (!str.matches("[A-Za-z0-9+/=\\s]*")) {
			throw new IllegalArgumentException("bad base-64");
		}
		return Base64.decode(str, Base64.DEFAULT);
	}
}
