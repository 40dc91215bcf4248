package com.renratix.yiliao.widget.togglebutton;

/**
 * SpringListener gets notified of changes at the different stages of the Spring
 * lifecycle.
 */
public interface SpringListener {

  /**
   * The Spring has been updated. Use getCurrentValue or getCurrentDisplacementRatio
   */
  public void onSpringUpdate(Spring spring);

  /**
   * The spring has transitioned from an active to an at rest state.
   */
  public void onSpringAtRest(Spring spring);

  /**
   * The spring has been activated.
   */
  public void onSpringActivate(Spring spring);

  /**
   * The end state of the spring has changed. You might use this check to make
   * sure the ending state is what you want to time the firing of some event.
   */
  public void onSpringEndStateChange(Spring spring);
}
