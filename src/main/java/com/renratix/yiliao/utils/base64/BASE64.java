package com.renratix.yiliao.utils.base64;

import android.util.Base64;

/**
 * Base64 of the texts that the server takes and gives encoded.
 */
public class BASE64 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
}
