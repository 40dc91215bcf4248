/*
 * Callback for one crash upload started by b.a(Context), holding the context and the crash file
 * name. A reply with status "ok", or with errors equal to "request_id repeated", starts a new
 * thread running f with both values; any other reply does nothing. onFailure starts the same
 * thread for status codes of 500 or lower, so 404 does and 503 does not.
 */
package im.fir.sdk.utils;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class c extends FIRResultCallback {
	final Context a;
	final String b_3;

	c(Context context, String crashId) {
		this.a = context;
		this.b_3 = crashId;
	}

	@Override
	public final void start() {
	}

	@Override
	public final void onSuccess(String response) {
		try {
			JSONObject object = new JSONObject(response);
			i.a("send crash success" + response);
			if(object.has("status") && object.getString("status").equals("ok")) {
				(new Thread(new f(this.a, this.b_3))).start();
			} else {
				if(!object.has("errors") || !object.getString("errors").equals("request_id repeated")) {
					return;
				}

				(new Thread(new f(this.a, this.b_3))).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void onFailure(String message, int statusCode) {
		if(statusCode <= 500) {
			(new Thread(new f(this.a, this.b_3))).start();
		}

	}

	@Override
	public final void finish() {
	}
}
