// Stand-in for the fir.im crash-report SDK's request signer, written for this project.
package im.fir.sdk.utils;

final class h {
  private h() {
  }

  /** The sign of a request: MD5 of the timestamp followed by the key. */
  static String a(String timestamp, String key) {
    return k.a(timestamp + key);
  }
}
