// Stand-in for WilliamChart 2.x's BarSet, written for this project.
package com.db.chart.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** One set of bars, drawn in one colour. */
public class BarSet {
  public final List<String> labels = new ArrayList<String>();
  public final List<Float> values = new ArrayList<Float>();
  public int color = Color.BLACK;

  public void addBar(String label, float value) {
    labels.add(label);
    values.add(value);
  }

  public void setColor(int color) {
    this.color = color;
  }
}
