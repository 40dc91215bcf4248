// Stand-in for the fir.im crash-report SDK's JSON converter, written for this project.
package im.fir.sdk.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class j {
  private j() {
  }

  static JSONObject a(Bundle bundle) throws JSONException {
    JSONObject json = new JSONObject();
    for (String key : bundle.keySet()) {
      json.put(key, JSONObject.wrap(bundle.get(key)));
    }
    return json;
  }

  static JSONObject a(Map map) {
    return new JSONObject(map);
  }
}
