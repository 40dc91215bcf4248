// Stand-in for the WeChat SDK's send request (old openapi package), written for this project.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
  private SendMessageToWX() {
  }

  public static class Req extends BaseReq {
    /** A chat with a friend. */
    public static final int WXSceneSession = 0;
    /** The moments (friends' circle). */
    public static final int WXSceneTimeline = 1;

    public WXMediaMessage message;
    public int scene;
  }
}
