/*
 * Subclass that adds no behaviour: its constructors pass every argument unchanged to the app's
 * volley MultipartRequest.
 */
package com.renratix.yiliao.commbasepro.net;

import com.android.volley.Response;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The module's name for the app's multipart upload.
 */
public class MultipartRequest extends com.renratix.yiliao.volley.MultipartRequest {

	/**
	 * Takes a list of files with partName and params; the constructor below takes one file
	 * instead.
	 */
	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, List<File> files, Map<String, String> params) {
		super(url, errorListener, listener, partName, files, params);
	}

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, File file, Map<String, String> params) {
		super(url, errorListener, listener, partName, file, params);
	}
}
