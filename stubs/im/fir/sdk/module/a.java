// Stand-in for the fir.im crash-report SDK's app-info holder, written for this project.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {
  /** versionCode, versionName and package name, set before a() is called. */
  public static String b;
  public static String c;
  public static String d;

  private a() {
  }

  public static JSONObject a() throws JSONException {
    JSONObject app = new JSONObject();
    app.put("package", d);
    app.put("version_code", b);
    app.put("version_name", c);
    return app;
  }
}
