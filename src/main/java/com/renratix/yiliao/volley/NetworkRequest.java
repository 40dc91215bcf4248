/*
 * A StringRequest that decodes the response as UTF-8, whatever charset the headers name. Its
 * constructors choose GET by default, or build a query string from name-value pairs for any
 * method.
 */
package com.renratix.yiliao.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * A request whose answer is the body as UTF-8 text. GET and DELETE carry their parameters in the
 * query; POST and PUT give theirs through getParams().
 */
public class NetworkRequest extends StringRequest {

	public NetworkRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public NetworkRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	public NetworkRequest(String url, List<NameValuePair> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, int method) {
		// URLEncodedUtils form-encodes each pair; for example (q, "a b") and (p, "1") append
		// "?q=a+b&p=1" to the url.
		this(method, url + "?" + URLEncodedUtils.format(params, "UTF-8"), listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Any charset in Content-Type is ignored here, unlike StringRequest's own parsing,
			// which follows the header.
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
