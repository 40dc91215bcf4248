/*
 * Subclass that adds no behaviour: each of its three constructors passes its arguments unchanged
 * to the app's volley NetworkRequest.
 */
package com.renratix.yiliao.commbasepro.net;

import com.android.volley.Response;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The module's name for the app's text request.
 */
public class NetworkRequest extends com.renratix.yiliao.volley.NetworkRequest {

	public NetworkRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public NetworkRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	/**
	 * Takes name/value pairs and puts the method last, unlike the first constructor, where it
	 * comes first.
	 */
	public NetworkRequest(String url, List<NameValuePair> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, int method) {
		super(url, params, listener, errorListener, method);
	}
}
