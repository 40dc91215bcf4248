// Stand-in for the WeChat SDK's API handle (old openapi package); the WeChat app is not on this device. Written for this project.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
  boolean registerApp(String appId);

  boolean sendReq(BaseReq request);
}
