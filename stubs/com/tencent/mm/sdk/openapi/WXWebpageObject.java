// Stand-in for the WeChat SDK's web page share object (old openapi package), written for this project.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
  public String webpageUrl;
}
