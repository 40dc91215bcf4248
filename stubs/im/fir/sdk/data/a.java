// Stand-in for the fir.im crash-report SDK's HTTP sender, written for this project.
package im.fir.sdk.data;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public final class a {
  private a() {
  }

  /** The address that takes the reports. */
  public static String a() {
    return "http://crash.report.example/crash";
  }

  /**
   * POSTs the entity as JSON, on the calling thread. A 2xx answer goes to onSuccess with the body,
   * any other to onFailure with the body and the status; no answer at all gives status 0.
   */
  public static void a(Context context, HttpEntity entity, FIRResultCallback callback) {
    callback.start();
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(a()).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      connection.setRequestProperty("Content-Type", "application/json");
      OutputStream out = connection.getOutputStream();
      entity.writeTo(out);
      out.close();
      int status = connection.getResponseCode();
      String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
      if (status >= 200 && status < 300) {
        callback.onSuccess(body);
      } else {
        callback.onFailure(body, status);
      }
    } catch (IOException ex) {
      callback.onFailure(String.valueOf(ex), 0);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
      callback.finish();
    }
  }

  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) {
      bytes.write(buffer, 0, n);
    }
    in.close();
    return bytes.toString("UTF-8");
  }
}
