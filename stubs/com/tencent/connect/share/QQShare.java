// Stand-in for the QQ open SDK's share constants (the bundle keys the app also writes by name), written for this project.
package com.tencent.connect.share;

public final class QQShare {
  public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
  public static final String SHARE_TO_QQ_EXT_INT = "cflag";
  public static final String SHARE_TO_QQ_TITLE = "title";
  public static final String SHARE_TO_QQ_SUMMARY = "summary";
  public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
  public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
  /** req_type of a text-and-link share. */
  public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
  /** cflag that opens QZone instead of a QQ chat. */
  public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;

  private QQShare() {
  }
}
