/*
 * Receives completion, error and cancel callbacks from the Tencent SDK. Null responses and empty
 * JSON responses end with a failure log, and any other response goes to the overridable doComplete
 * hook before being logged. Errors and cancels are only logged through YLog.
 */
package com.renratix.yiliao.utils.share;

import com.renratix.yiliao.utils.log.YLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
	String TAG = "BaseUiListener";
	@Override
	public void onComplete(Object response) {
		if (null == response) {
			YLog.e(TAG, "返回为空,登录失败");
			return;
		}
		JSONObject jsonResponse;
		// The cast throws ClassCastException when the SDK hands back anything other than a
		// JSONObject.
		jsonResponse = (JSONObject) response;
		if (null != jsonResponse && jsonResponse.length() == 0) {
			YLog.e(TAG, "返回为空,登录失败");
			return;
		}
		
		doComplete((JSONObject) response);
		YLog.e(TAG, "response=" + response.toString());
	};

	/**
	 * Runs only for a non-null, non-empty response; the base version just logs it, so subclasses
	 * override it to act on the result.
	 */
	protected void doComplete(JSONObject values) {
		YLog.e(TAG, "返回=" + values.toString());
	}

	@Override
	public void onError(UiError e) {
		YLog.e(TAG, "返回=" + e.toString());
	}

	@Override
	public void onCancel() {
		YLog.e(TAG, "取消");
	}
}
