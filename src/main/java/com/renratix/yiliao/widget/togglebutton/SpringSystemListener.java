package com.renratix.yiliao.widget.togglebutton;

/**
 * SpringSystem listeners get invoked when the logical tick of the spring system
 * occurs before and after spring integration has taken place.
 */
public interface SpringSystemListener {

  /**
   * Called when the spring system is about to integrate.
   */
  public void onBeforeIntegrate(final BaseSpringSystem springSystem);

  /**
   * Called when the spring system has integrated.
   */
  public void onAfterIntegrate(final BaseSpringSystem springSystem);
}
