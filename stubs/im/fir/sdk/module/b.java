// Stand-in for the fir.im crash-report SDK's crash-info holder, written for this project.
package im.fir.sdk.module;

public final class b {
  /** Title, md5, stack and manual_commit of the crash being reported. */
  public static String a;
  public static String b;
  public static String c;
  public static int d;

  private b() {
  }
}
