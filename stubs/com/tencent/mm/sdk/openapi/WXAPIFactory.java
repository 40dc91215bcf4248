// Stand-in for the WeChat SDK's API factory (old openapi package); the handles it makes keep the
// requests sent to WeChat, as the WeChat app is not on this device. Written for this project.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {
  private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

  private WXAPIFactory() {
  }

  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new IWXAPI() {
      @Override
      public boolean registerApp(String id) {
        return true;
      }

      @Override
      public boolean sendReq(BaseReq request) {
        SENT.add(request);
        return true;
      }
    };
  }

  /** The requests sent through any handle, oldest first (stand-in only, for tests). */
  public static List<BaseReq> sentRequests() {
    return SENT;
  }
}
