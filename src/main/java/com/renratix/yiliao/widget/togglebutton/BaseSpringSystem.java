package com.renratix.yiliao.widget.togglebutton;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * BaseSpringSystem maintains the set of active springs and advances them on
 * each loop of its {@link SpringLooper}; the looper is stopped once every
 * spring has come to rest.
 */
public class BaseSpringSystem {

  private final CopyOnWriteArraySet<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
  private final CopyOnWriteArraySet<SpringSystemListener> mListeners = new CopyOnWriteArraySet<SpringSystemListener>();
  private final SpringLooper mSpringLooper;
  private boolean mIdle = true;

  /**
   * create a new BaseSpringSystem
   * 
   * @param springLooper
   *          parameterized springLooper to allow testability of the physics
   *          loop
   */
  public BaseSpringSystem(SpringLooper springLooper) {
    if (springLooper == null) {
      throw new IllegalArgumentException("springLooper is required");
    }
    mSpringLooper = springLooper;
    mSpringLooper.setSpringSystem(this);
  }

  /**
   * check if the system is idle
   */
  public boolean getIsIdle() {
    return mIdle;
  }

  /**
   * create a spring driven by this system.
   */
  public Spring createSpring() {
    return new Spring(this);
  }

  /**
   * loop the system until idle
   * 
   * @param ellapsedMillis
   *          milliseconds since the last loop
   */
  public void loop(double ellapsedMillis) {
    for (SpringSystemListener listener : mListeners) {
      listener.onBeforeIntegrate(this);
    }
    for (Spring spring : mActiveSprings) {
      if (spring.systemShouldAdvance()) {
        spring.advance(ellapsedMillis / 1000.0);
      } else {
        mActiveSprings.remove(spring);
      }
    }
    if (mActiveSprings.isEmpty()) {
      mIdle = true;
    }
    for (SpringSystemListener listener : mListeners) {
      listener.onAfterIntegrate(this);
    }
    if (mIdle) {
      mSpringLooper.stop();
    }
  }

  /**
   * This is used internally by the {@link Spring}s created by this
   * {@link BaseSpringSystem} to notify it has reached a state where it will
   * need to be iterated. This will add the spring to the list of active springs
   * on the system and start the looper if it is idle.
   */
  void activateSpring(Spring spring) {
    mActiveSprings.add(spring);
    if (getIsIdle()) {
      mIdle = false;
      mSpringLooper.start();
    }
  }

  public void addListener(SpringSystemListener newListener) {
    if (newListener == null) {
      throw new IllegalArgumentException("newListener is required");
    }
    mListeners.add(newListener);
  }

  public void removeListener(SpringSystemListener listenerToRemove) {
    mListeners.remove(listenerToRemove);
  }
}
