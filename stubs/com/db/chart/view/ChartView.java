// Stand-in for WilliamChart 2.x's ChartView, written for this project.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.BarSet;

import java.util.ArrayList;

/** Keeps the sets and the axis settings; the subclass draws them. */
public abstract class ChartView extends View {
  final ArrayList<BarSet> data = new ArrayList<BarSet>();
  float borderSpacing;
  int minValue;
  int maxValue;
  int step = 1;
  boolean xAxis = true;
  boolean yAxis = true;
  AxisController.LabelPosition xLabels = AxisController.LabelPosition.OUTSIDE;
  int labelsColor = Color.BLACK;
  int axisColor = Color.BLACK;

  public ChartView(Context context) {
    super(context);
  }

  public ChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addData(BarSet set) {
    data.add(set);
  }

  public ArrayList<BarSet> getData() {
    return data;
  }

  /** Drops the sets. */
  public void reset() {
    data.clear();
    invalidate();
  }

  public void show() {
    setVisibility(VISIBLE);
    invalidate();
  }

  /** Space, in px, between the y axis and the first bar and after the last. */
  public ChartView setBorderSpacing(float spacing) {
    borderSpacing = spacing;
    return this;
  }

  /** The y axis runs from min to max, labelled every step. */
  public ChartView setAxisBorderValues(int min, int max, int step) {
    minValue = min;
    maxValue = max;
    this.step = step;
    return this;
  }

  public ChartView setXAxis(boolean show) {
    xAxis = show;
    return this;
  }

  public ChartView setYAxis(boolean show) {
    yAxis = show;
    return this;
  }

  public ChartView setXLabels(AxisController.LabelPosition position) {
    xLabels = position;
    return this;
  }

  public ChartView setLabelsColor(int color) {
    labelsColor = color;
    return this;
  }

  public ChartView setAxisColor(int color) {
    axisColor = color;
    return this;
  }
}
