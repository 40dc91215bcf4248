// Stand-in for the QQ open SDK's entry class; the QQ app is not on this device, so a share is
// taken and answered at once. Written for this project.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
  private final String appId;
  private String accessToken;
  private String expiresIn;
  private String openId;

  private Tencent(String appId) {
    this.appId = appId;
  }

  public static Tencent createInstance(String appId, Context context) {
    return new Tencent(appId);
  }

  public void setAccessToken(String accessToken, String expiresIn) {
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  /**
   * Takes the share and, on the main thread after this call returns, answers the listener with
   * {"ret":0, "appid", "openid", "req_type", "cflag", "targetUrl"}.
   */
  public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
    final JSONObject answer = new JSONObject();
    try {
      answer.put("ret", 0);
      answer.put("appid", appId);
      answer.put("openid", openId);
      answer.put("req_type", params.getInt("req_type"));
      answer.put("cflag", params.getInt("cflag"));
      answer.put("targetUrl", params.getString("targetUrl"));
    } catch (JSONException ex) {
      throw new IllegalStateException(ex);
    }
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          listener.onComplete(answer);
        }
      });
    }
  }
}
