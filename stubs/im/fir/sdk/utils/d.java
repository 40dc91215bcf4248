// Stand-in for the fir.im crash-report SDK's trace-log upload task, written for this project.
package im.fir.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/** Sends each file in files/count as its own request; e deletes it once it is taken. */
final class d implements Runnable {
  final Context a_4;

  d(Context context) {
    this.a_4 = context;
  }

  @Override
  public void run() {
    HashMap logs = b.e(a_4);
    for (Object entry : logs.entrySet()) {
      String name = (String) ((Map.Entry) entry).getKey();
      try {
        im.fir.sdk.data.a.a(a_4, new StringEntity((String) ((Map.Entry) entry).getValue(), "utf-8"),
            new e(this, name));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
