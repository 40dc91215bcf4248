/*
 * Gathers crash reports for upload and builds the JSON bodies that are sent. Crash text is stored
 * as files in crashLog under the app files directory; d reads them into a map from file name to
 * content, and a(Context) posts each entry with a c callback that carries the file name. Each
 * report builder first fills the static fields of im.fir.sdk.module.a from PackageManager and then
 * calls its a(). It then adds device, ts, key, request_id and a sign derived from the timestamp
 * and the key. The crash builder also fills im.fir.sdk.module.b and turns it into a "crash"
 * object.
 */
package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import im.fir.sdk.FIR;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class b {

  /**
   * When m.a(context) returns false, this only logs. Otherwise it calls im.fir.sdk.data.a.a() once
   * and then makes one upload per stored file. If building the entity for one file fails, the
   * error is printed and the loop moves on to the next file.
   */
  public static void a(Context context) {
    if (!m.a(context)) {
      i.a("CrashUtil", "please check your network");
    } else {
      HashMap crashes = d(context);
      Iterator iterator = crashes.keySet().iterator();
      im.fir.sdk.data.a.a();
      while (iterator.hasNext()) {
        String s = (String) iterator.next();
        String s2 = (String) crashes.get(s);
        i.b(s2);
        try {
          // The file name is passed to c so that its callbacks can act on the entry this upload
          // came from.
          im.fir.sdk.data.a.a(context, new StringEntity(s2, "utf-8"), new c(context, s));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Uses the same m.a guard as a(Context), then hands a new d to a.a.
   */
  public static void b(Context context) {

    if (!m.a(context)) {
      i.a("CrashUtil", "please check your network");
    } else {
      a.a(new d(context));
    }
  }

  /**
   * fileName is used as a directory and created if missing, but the target path is fileName plus
   * fileNameTemp joined with no separator. For example, "/x/crashLog/" plus "1.log" lands inside
   * the directory only because of the trailing slash. The file is opened in append mode, so
   * repeated calls add to it. getBytes uses the default charset, while d and e decode as UTF-8.
   */
  public static void a(String fileName, String fileNameTemp, String data) {
    try {
      File e = new File(fileName);
      if (!e.exists()) {
        e.mkdirs();
      }

      BufferedOutputStream outputStream = null;
      try {
        outputStream = new BufferedOutputStream(new FileOutputStream(fileName + fileNameTemp, true));
        outputStream.write(new String(data).getBytes());
        outputStream.flush();
        outputStream.close();
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    } catch (Exception e2) {
      i.c("an error occured while writing file... " + e2);
    }
  }

  /**
   * Prints the full trace of cause, then walks getCause and prints each chained throwable in turn
   * into one string.
   */
  private static String a(Throwable cause) {
    StringWriter result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    cause.printStackTrace(printWriter);

    Throwable cause0 = cause.getCause();
    while (cause0 != null) {
      cause0.printStackTrace(printWriter);
      cause0 = cause0.getCause();
    }

    printWriter.close();
    return result.toString();
  }

  /**
   * A missing or empty crashLog directory gives an empty map. Each buffer is sized by available()
   * and filled with a single read. An IOException ends the loop and returns the entries read so
   * far.
   */
  private static HashMap d(Context context) {
    HashMap arrayList = new HashMap();
    try {
      String path = context.getFilesDir() + "/crashLog";
      File file = new File(path);

      File [] files;
      if(file.exists() && (files = file.listFiles()).length > 0) {
        for(int index = 0; index < files.length; ++index) {
          File f = files[index];
          String name = f.getName();
          FileInputStream inputstream = new FileInputStream(path + "/" + name);
          DataInputStream stream = new DataInputStream(inputstream);
          byte[] buffer = new byte[stream.available()];
          stream.read(buffer);
          String res = EncodingUtils.getString(buffer, "UTF-8");
          inputstream.close();
          arrayList.put(name, res);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return arrayList;
  }

  /**
   * Same reading as d, but for the "count" directory; it is package-private so other classes in
   * this package can use it.
   */
  static HashMap e(Context context) {
    HashMap arrayList = new HashMap();
    try {
      String path = context.getFilesDir() + "/count";
      File file = new File(path);

      File [] files;
      if(file.exists() && (files = file.listFiles()).length > 0) {
        for(int index = 0; index < files.length; ++index) {
          File f = files[index];
          String logFileName = f.getName();
          FileInputStream inputstream = new FileInputStream(path + "/" + logFileName);
          DataInputStream stream = new DataInputStream(inputstream);
          byte[] buffer = new byte[stream.available()];
          stream.read(buffer);
          String res = EncodingUtils.getString(buffer, "UTF-8");
          inputstream.close();
          arrayList.put(logFileName, res);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return arrayList;
  }

  /**
   * report_type -1 leaves out the "crash" object. A JSONException or NameNotFoundException makes
   * this return null. ts is whole seconds: 1500000000123 ms becomes "1500000000".
   */
  public static String a(Context context, Throwable throwable, String reuqestId, int report_type) {
    try {
      JSONObject device = m.c(context);
      im.fir.sdk.module.a.d = context.getPackageName();
      im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
      im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      JSONObject app = im.fir.sdk.module.a.a();
      String e = a(throwable);
      String[] lines;
      // Splits the trace into parts so that only its top, not the whole text, feeds the value
      // stored under "md5".
      if(e.contains("\\r\\n")) {
        lines = e.split("\\r\\n");
      } else if(e.contains("\\n")) {
        lines = e.split("\\n");
      } else {
        lines = e.split("\\n\\tat");
      }

      StringBuilder tmp = new StringBuilder();

      int index;
      // At most the first five parts are used; a trace with fewer parts uses all of them.
      for(index = 0; index < 5 && index < lines.length; ++index) {
        tmp.append(lines[index]);
      }

      JSONObject report = new JSONObject();
      if(report_type != -1) {
        // Uses k.a of the first parts joined with versionCode and versionName, so the same trace
        // top under the same version gives k.a the same input.
        im.fir.sdk.module.b.b = k.a(tmp.toString() + im.fir.sdk.module.a.b + im.fir.sdk.module.a.c);
        im.fir.sdk.module.b.a = throwable.toString();
        im.fir.sdk.module.b.c = e;
        im.fir.sdk.module.b.d = report_type;
        Bundle bundle = new Bundle();
        bundle.putString("title", im.fir.sdk.module.b.a);
        bundle.putString("md5", im.fir.sdk.module.b.b);
        bundle.putInt("manual_commit", im.fir.sdk.module.b.d);
        bundle.putString("stack", im.fir.sdk.module.b.c);
        JSONObject crash = j.a(bundle);
        report.put("crash", crash);
      }

      long timestamp = System.currentTimeMillis() / 1000L;
      // Adds customize only when a() returns a non-null, non-empty object; a() is evaluated again
      // for each use.
      if(a() != null && a().length() > 0) {
        report.put("customize", a());
      }

      report.put("app", app);
      report.put("device", device);
      report.put("ts", String.valueOf(timestamp));
      report.put("key", FIR.GENERAL_KEY);
      report.put("request_id", reuqestId);
      // sign is computed from the same seconds string stored in ts, so the two fields stay
      // consistent.
      String sign = h.a(String.valueOf(timestamp), FIR.GENERAL_KEY);
      report.put("sign", sign);
      return report.toString();
    } catch (JSONException ex) {
      ex.printStackTrace();
    } catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Exceptions from FIR.getCustomizeValue or j.a are printed and turned into null, which the
   * caller skips.
   */
  private static JSONObject a() {
    try {
      Map customizeValue = FIR.getCustomizeValue();
      customizeValue.putAll(customizeValue);
      JSONObject tmp = j.a(customizeValue);
      return tmp;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }


  /**
   * Builds the same body as the crash report but without crash or customize, logs it through i.b
   * and returns it. It returns null on the same two exceptions.
   */
  public static String a(Context context, String reuqestId) {
    try {
      JSONObject device = m.c(context);
      im.fir.sdk.module.a.d = context.getPackageName();
      im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
      im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      JSONObject app = im.fir.sdk.module.a.a();
      long tmp = System.currentTimeMillis() / 1000L;
      JSONObject trace = new JSONObject();
      trace.put("app", app);
      trace.put("device", device);
      trace.put("ts", String.valueOf(tmp));
      trace.put("key", FIR.GENERAL_KEY);
      trace.put("request_id", reuqestId);
      String sign = h.a(String.valueOf(tmp), FIR.GENERAL_KEY);
      trace.put("sign", sign);
      i.b(trace.toString());
      return trace.toString();
    } catch (JSONException ex) {
      ex.printStackTrace();
    } catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Produces the same fields and the same error handling as a(Context, String).
   */
  public static String b(Context context, String requestId) {
    try {
      JSONObject device = m.c(context);
      im.fir.sdk.module.a.d = context.getPackageName();
      im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
      im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      JSONObject app = im.fir.sdk.module.a.a();
      long stamp = System.currentTimeMillis() / 1000L;
      JSONObject trace = new JSONObject();
      trace.put("app", app);
      trace.put("device", device);
      trace.put("ts", String.valueOf(stamp));
      trace.put("key", FIR.GENERAL_KEY);
      trace.put("request_id", requestId);
      String sign = h.a(String.valueOf(stamp), FIR.GENERAL_KEY);
      trace.put("sign", sign);
      i.b(trace.toString());
      return trace.toString();
    } catch (JSONException ex) {
      ex.printStackTrace();
    } catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }

    return null;
  }
}
