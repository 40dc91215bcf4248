package com.renratix.yiliao.widget.togglebutton;

/**
 * Data structure for storing spring configuration: tension (stiffness) and
 * friction (damping).
 */
public class SpringConfig {

  public double friction;
  public double tension;

  public static SpringConfig defaultConfig = fromOrigamiTensionAndFriction(40, 7);

  /**
   * constructor for the SpringConfig
   * 
   * @param tension
   *          tension value for the SpringConfig
   * @param friction
   *          friction value for the SpringConfig
   */
  public SpringConfig(double tension, double friction) {
    this.tension = tension;
    this.friction = friction;
  }

  /**
   * A helper to make creating a SpringConfig easier with values mapping to the
   * Origami values.
   */
  public static SpringConfig fromOrigamiTensionAndFriction(double qcTension, double qcFriction) {
    double tension = qcTension == 0 ? 0 : (qcTension - 30.0) * 3.62 + 194.0;
    double friction = qcFriction == 0 ? 0 : (qcFriction - 8.0) * 3.0 + 25.0;
    return new SpringConfig(tension, friction);
  }
}
