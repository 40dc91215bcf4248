/*
 * Drives a BaseSpringSystem from display frames: create() hands it a ChoreographerSpringLooper,
 * which after start() posts a frame callback. Each frame passes the milliseconds since the
 * previous frame to the system's loop() and reposts itself, until stop() clears the flag and
 * removes the pending callback.
 */
package com.renratix.yiliao.widget.togglebutton;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * A spring system driven by the display's frames (Android's Choreographer).
 */
public class SpringSystem extends BaseSpringSystem {

  /**
   * Create a new SpringSystem; call on a thread with a Looper (the UI thread).
   */
  public static SpringSystem create() {
    return new SpringSystem(new ChoreographerSpringLooper());
  }

  private SpringSystem(SpringLooper springLooper) {
    super(springLooper);
  }

  /**
   * Loops once per frame while started.
   */
  private static class ChoreographerSpringLooper extends SpringLooper {

    private final Choreographer mChoreographer = Choreographer.getInstance();
    private boolean mStarted;
    private long mLastTime;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
      @Override
      public void doFrame(long frameTimeNanos) {
        // A frame that arrives after stop(), or before the looper has a system, neither loops nor
        // reposts, and that ends the chain.
        if (!mStarted || mSpringSystem == null) {
          return;
        }
        long currentTime = SystemClock.uptimeMillis();
        // Example: start() at 1000 ms and a frame at 1016 ms give loop(16); the next frame is then
        // measured from 1016.
        mSpringSystem.loop(currentTime - mLastTime);
        mLastTime = currentTime;
        // Checked again after loop(), so a stop() made while looping ends the chain instead of
        // posting another frame.
        if (mStarted) {
          mChoreographer.postFrameCallback(mFrameCallback);
        }
      }
    };

    @Override
    public void start() {
      if (mStarted) {
        return;
      }
      mStarted = true;
      mLastTime = SystemClock.uptimeMillis();
      // Removing before posting keeps at most one callback queued.
      mChoreographer.removeFrameCallback(mFrameCallback);
      mChoreographer.postFrameCallback(mFrameCallback);
    }

    @Override
    public void stop() {
      mStarted = false;
      mChoreographer.removeFrameCallback(mFrameCallback);
    }
  }
}
