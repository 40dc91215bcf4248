// Stand-in for the fir.im crash-report SDK's upload callback, written for this project.
package im.fir.sdk.callback;

public abstract class FIRResultCallback {
  public abstract void start();

  public abstract void onSuccess(String response);

  public abstract void onFailure(String message, int statusCode);

  public abstract void finish();
}
