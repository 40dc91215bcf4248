// Stand-in for the fir.im crash-report SDK's device helper, written for this project.
package im.fir.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class m {
  private m() {
  }

  /** Whether a network is connected. */
  static boolean a(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /** The device part of a report. */
  static JSONObject c(Context context) throws JSONException {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    JSONObject device = new JSONObject();
    device.put("os", "Android");
    device.put("os_version", Build.VERSION.RELEASE);
    device.put("sdk_int", Build.VERSION.SDK_INT);
    device.put("manufacturer", Build.MANUFACTURER);
    device.put("model", Build.MODEL);
    device.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
    device.put("locale", Locale.getDefault().toString());
    return device;
  }
}
