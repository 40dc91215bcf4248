// Stand-in for the WeChat SDK's request base (old openapi package), written for this project.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
  public String transaction;
}
