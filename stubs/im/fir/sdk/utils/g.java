// Stand-in for the fir.im crash-report SDK's trace-log remover, written for this project.
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

/** Deletes files/count/NAME. */
final class g implements Runnable {
  private final Context context;
  private final String name;

  g(Context context, String name) {
    this.context = context;
    this.name = name;
  }

  @Override
  public void run() {
    if (!new File(context.getFilesDir() + "/count", name).delete()) {
      i.c("could not delete trace log " + name);
    }
  }
}
