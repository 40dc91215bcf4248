package com.renratix.yiliao.widget.togglebutton;

/**
 * The spring looper is an interface for implementing platform-dependent run
 * loops: while started, it calls {@link BaseSpringSystem#loop} with the time
 * that passed since the last call.
 */
public abstract class SpringLooper {

  protected BaseSpringSystem mSpringSystem;

  /**
   * Set the BaseSpringSystem that the SpringLooper will call back to.
   */
  public void setSpringSystem(BaseSpringSystem springSystem) {
    mSpringSystem = springSystem;
  }

  /**
   * The BaseSpringSystem has requested that the looper begins running this
   * loop.
   */
  public abstract void start();

  /**
   * The looper will no longer run the loop.
   */
  public abstract void stop();
}
