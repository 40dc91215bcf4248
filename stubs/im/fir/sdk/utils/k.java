// Stand-in for the fir.im crash-report SDK's digest helper, written for this project.
package im.fir.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class k {
  private k() {
  }

  /** Lower-case hex MD5 of the UTF-8 bytes of text. */
  static String a(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
      StringBuilder hex = new StringBuilder();
      for (byte value : digest) {
        hex.append(String.format("%02x", value & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
