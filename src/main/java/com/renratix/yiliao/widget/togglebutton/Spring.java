package com.renratix.yiliao.widget.togglebutton;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Classical spring implementing Hooke's law with configurable friction and
 * tension. It moves its current value towards its end value while its
 * {@link BaseSpringSystem} loops, and tells its {@link SpringListener}s.
 */
public class Spring {

  // maximum amount of time to simulate per physics iteration in seconds (4 frames at 60 FPS)
  private static final double MAX_DELTA_TIME_SEC = 0.064;
  // fixed timestep to use in the physics solver in seconds
  private static final double SOLVER_TIMESTEP_SEC = 0.001;

  private final BaseSpringSystem mSpringSystem;
  private final CopyOnWriteArraySet<SpringListener> mListeners = new CopyOnWriteArraySet<SpringListener>();
  private SpringConfig mSpringConfig;
  private double mPosition;
  private double mVelocity;
  private double mEndValue;
  private boolean mWasAtRest = true;
  private double mRestSpeedThreshold = 0.005;
  private double mDisplacementFromRestThreshold = 0.005;
  private double mTimeAccumulator = 0;

  /**
   * create a new spring; springs are made by {@link BaseSpringSystem#createSpring()}
   */
  Spring(BaseSpringSystem springSystem) {
    mSpringSystem = springSystem;
    mSpringConfig = SpringConfig.defaultConfig;
  }

  public Spring setSpringConfig(SpringConfig springConfig) {
    if (springConfig == null) {
      throw new IllegalArgumentException("springConfig is required");
    }
    mSpringConfig = springConfig;
    return this;
  }

  public SpringConfig getSpringConfig() {
    return mSpringConfig;
  }

  /**
   * Set the current value of the spring and put it at rest there, without
   * animating.
   */
  public Spring setCurrentValue(double currentValue) {
    mPosition = currentValue;
    mEndValue = currentValue;
    mVelocity = 0;
    mSpringSystem.activateSpring(this);
    for (SpringListener listener : mListeners) {
      listener.onSpringUpdate(this);
    }
    return this;
  }

  public double getCurrentValue() {
    return mPosition;
  }

  /**
   * Set the end value: the spring moves towards it on the next loops.
   */
  public Spring setEndValue(double endValue) {
    if (mEndValue == endValue && isAtRest()) {
      return this;
    }
    mEndValue = endValue;
    mSpringSystem.activateSpring(this);
    for (SpringListener listener : mListeners) {
      listener.onSpringEndStateChange(this);
    }
    return this;
  }

  public double getEndValue() {
    return mEndValue;
  }

  /**
   * check if the current state is at rest
   */
  public boolean isAtRest() {
    return Math.abs(mVelocity) <= mRestSpeedThreshold
        && (Math.abs(mEndValue - mPosition) <= mDisplacementFromRestThreshold || mSpringConfig.tension == 0);
  }

  /**
   * whether the system should keep advancing this spring
   */
  boolean systemShouldAdvance() {
    return !isAtRest() || !mWasAtRest;
  }

  /**
   * advance the physics simulation in SOLVER_TIMESTEP_SEC sized chunks to
   * fulfill the required realTimeDelta.
   */
  void advance(double realDeltaTime) {
    boolean isAtRest = isAtRest();
    if (isAtRest && mWasAtRest) {
      return;
    }
    mTimeAccumulator += Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
    double tension = mSpringConfig.tension;
    double friction = mSpringConfig.friction;
    while (mTimeAccumulator >= SOLVER_TIMESTEP_SEC) {
      mTimeAccumulator -= SOLVER_TIMESTEP_SEC;
      double acceleration = tension * (mEndValue - mPosition) - friction * mVelocity;
      mVelocity += acceleration * SOLVER_TIMESTEP_SEC;
      mPosition += mVelocity * SOLVER_TIMESTEP_SEC;
    }

    if (isAtRest()) {
      if (tension > 0) {
        mPosition = mEndValue;
      }
      mVelocity = 0;
      isAtRest = true;
    }

    boolean notifyActivate = false;
    if (mWasAtRest) {
      mWasAtRest = false;
      notifyActivate = true;
    }
    boolean notifyAtRest = false;
    if (isAtRest) {
      mWasAtRest = true;
      notifyAtRest = true;
    }
    for (SpringListener listener : mListeners) {
      if (notifyActivate) {
        listener.onSpringActivate(this);
      }
      listener.onSpringUpdate(this);
      if (notifyAtRest) {
        listener.onSpringAtRest(this);
      }
    }
  }

  public Spring addListener(SpringListener newListener) {
    if (newListener == null) {
      throw new IllegalArgumentException("newListener is required");
    }
    mListeners.add(newListener);
    return this;
  }

  public Spring removeListener(SpringListener listenerToRemove) {
    mListeners.remove(listenerToRemove);
    return this;
  }
}
