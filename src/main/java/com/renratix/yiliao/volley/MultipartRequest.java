/*
 * Builds a Volley POST whose body is multipart/form-data. Each text parameter becomes a field,
 * then each file is copied into a part named partName, and a closing boundary ends the body. The
 * whole body is assembled in memory by getBody, so every file is read in full when Volley sends
 * the request.
 */
package com.renratix.yiliao.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * POSTs files and text fields as multipart/form-data; each file goes in a part of the given
 * name. The answer is the body as UTF-8 text.
 */
public class MultipartRequest extends Request<String> {

	/**
	 * Separator between parts; it must not occur inside any field value or file content.
	 */
	private static final String BOUNDARY = "----YiLiaoFormBoundary7MA4YWxkTrZu0gW";
	private final Response.Listener<String> listener;
	private final String partName;
	private final List<File> files;
	private final Map<String, String> params;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.partName = partName;
		// A null list is treated as no files, so only the fields are sent.
		this.files = files == null ? new ArrayList<File>() : files;
		this.params = params;
	}

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String partName, File file, Map<String, String> params) {
		// Wraps one file in a one-element list.
		this(url, errorListener, listener, partName, Collections.singletonList(file), params);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Text part layout: "--" and the boundary, CRLF, a Content-Disposition line
					// naming the field, a blank line, then the value and CRLF.
					write(bos, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n");
				}
			}
			for (File file : files) {
				// Every file part uses the same field name and the generic octet-stream type; the
				// file's own name is sent as filename.
				write(bos, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partName
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						bos.write(buf, 0, n);
					}
				} finally {
					// Closed in finally so a read error still releases the file.
					in.close();
				}
				// A CRLF after the file bytes ends the part before the next boundary.
				write(bos, "\r\n");
			}
			// The trailing "--" marks the final boundary.
			write(bos, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// getBody cannot throw a checked exception, so a failed file read is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	private static void write(ByteArrayOutputStream bos, String s) throws IOException {
		bos.write(s.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, "UTF-8");
		} catch (IOException e) {
			// Falls back to the platform default charset if UTF-8 is unavailable.
			parsed = new String(response.data);
		}
		// The cache headers from the response let Volley cache the answer as usual.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// With a null listener the response is dropped.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
