// Stand-in for WilliamChart 2.x's AxisController, written for this project.
package com.db.chart.view;

public final class AxisController {
  public enum LabelPosition { NONE, OUTSIDE }

  private AxisController() {
  }
}
