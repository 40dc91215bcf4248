// Stand-in for the fir.im crash-report SDK's background runner, written for this project.
package im.fir.sdk.utils;

public final class a {
  private a() {
  }

  /** Runs the task on a new daemon thread. */
  public static void a(Runnable task) {
    Thread thread = new Thread(task, "fir-upload");
    thread.setDaemon(true);
    thread.start();
  }
}
