/*
 * Callback for an upload begun by a d task, holding that task and a crash id. A reply whose status
 * is "ok", or whose errors field is "request_id repeated", starts a thread running g with the
 * task's a_4 and the id. A reply with neither is ignored, and JSON parse errors are only printed.
 * onFailure starts the same thread when statusCode is 500 or lower, for example 404, and skips it
 * for 503.
 */
package im.fir.sdk.utils;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class e extends FIRResultCallback {
	final d b_3;
	final String a;

	e(d uploadTask, String crashId) {
		this.b_3 = uploadTask;
		this.a = crashId;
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
				(new Thread(new g(this.b_3.a_4, this.a))).start();
			} else {
				if(!object.has("errors") || !object.getString("errors").equals("request_id repeated")) {
					return;
				}

				(new Thread(new g(this.b_3.a_4, this.a))).start();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public final void onFailure(String message, int statusCode) {
		if(statusCode <= 500) {
			(new Thread(new g(this.b_3.a_4, this.a))).start();
		}

	}

	@Override
	public final void finish() {
	}
}
