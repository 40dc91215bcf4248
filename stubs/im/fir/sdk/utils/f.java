// Stand-in for the fir.im crash-report SDK's crash-log remover, written for this project.
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

/** Deletes files/crashLog/NAME. */
final class f implements Runnable {
  private final Context context;
  private final String name;

  f(Context context, String name) {
    this.context = context;
    this.name = name;
  }

  @Override
  public void run() {
    if (!new File(context.getFilesDir() + "/crashLog", name).delete()) {
      i.c("could not delete crash log " + name);
    }
  }
}
