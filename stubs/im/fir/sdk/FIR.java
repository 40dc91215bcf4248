// Stand-in for the fir.im (BugHD) crash-report SDK's entry class, written for this project.
package im.fir.sdk;

import android.content.Context;

import im.fir.sdk.utils.a;
import im.fir.sdk.utils.b;
import im.fir.sdk.utils.i;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FIR {
  /** The SDK key sent with each report; a placeholder here. */
  public static String GENERAL_KEY = "YOUR_FIR_GENERAL_KEY";
  private static final Map<String, String> CUSTOMIZE = new HashMap<String, String>();

  private FIR() {
  }

  /** Installs the crash handler and sends the crash logs already on disk, off the calling thread. */
  public static void init(Context context) {
    final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    if (previous instanceof CrashHandler) {
      previous = ((CrashHandler) previous).previous; // init again: replace, don't chain
    }
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app, previous));
    a.a(new Runnable() {
      @Override
      public void run() {
        try {
          b.a(app);
        } catch (Throwable t) {
          i.c("sending crash logs failed: " + t);
        }
      }
    });
  }

  /** A copy of the custom key/value pairs added to each crash report. */
  public static Map getCustomizeValue() {
    return new HashMap<String, String>(CUSTOMIZE);
  }

  private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
    final Context context;
    final Thread.UncaughtExceptionHandler previous;

    CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
      this.context = context;
      this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
      try {
        String requestId = UUID.randomUUID().toString();
        String report = b.a(context, throwable, requestId, 0);
        if (report != null) {
          b.a(context.getFilesDir() + "/crashLog/", requestId, report);
        }
      } catch (Throwable t) {
        i.c("writing the crash log failed: " + t);
      }
      if (previous != null) {
        previous.uncaughtException(thread, throwable);
      }
    }
  }
}
