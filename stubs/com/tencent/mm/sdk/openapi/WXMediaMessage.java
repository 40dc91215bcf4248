// Stand-in for the WeChat SDK's share message (old openapi package), written for this project.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
  public String title;
  public String description;
  public byte[] thumbData;
  public WXWebpageObject mediaObject;

  public WXMediaMessage(WXWebpageObject object) {
    this.mediaObject = object;
  }

  /** The thumbnail as PNG bytes. */
  public void setThumbImage(Bitmap bitmap) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    thumbData = out.toByteArray();
  }
}
