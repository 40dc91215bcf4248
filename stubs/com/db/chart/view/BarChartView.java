// Stand-in for WilliamChart 2.x's BarChartView, written for this project.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.db.chart.model.BarSet;

/**
 * Draws the sets as bars: bar i of every set shares column i, the sets side by side within it,
 * over a y axis labelled from the axis border values.
 */
public class BarChartView extends ChartView {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bar = new RectF();
  private float setSpacing;
  private float barSpacing;
  private float roundCorners;

  public BarChartView(Context context) {
    super(context);
  }

  public BarChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Space, in px, between the bars of two sets in one column. */
  public void setSetSpacing(float spacing) {
    setSpacing = spacing;
  }

  /** Space, in px, between two columns. */
  public void setBarSpacing(float spacing) {
    barSpacing = spacing;
  }

  public void setRoundCorners(float radius) {
    roundCorners = radius;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int columns = 0;
    float top = minValue;
    for (BarSet set : data) {
      columns = Math.max(columns, set.values.size());
      for (float value : set.values) {
        top = Math.max(top, value);
      }
    }
    if (columns == 0) {
      return;
    }
    float min = minValue;
    float max = maxValue > minValue ? maxValue : (float) Math.ceil(top);
    if (max <= min) {
      max = min + 1;
    }
    paint.setTextSize(Tools.fromDpToPx(10));
    float text = paint.getTextSize();
    float left = getPaddingLeft() + paint.measureText(String.valueOf((int) max)) + text / 2;
    float right = getWidth() - getPaddingRight();
    float upper = getPaddingTop() + text / 2;
    float bottom = getHeight() - getPaddingBottom()
        - (xLabels == AxisController.LabelPosition.NONE ? text / 2 : text * 1.5f);
    float scale = (bottom - upper) / (max - min);

    paint.setColor(labelsColor);
    paint.setTextAlign(Paint.Align.RIGHT);
    for (int value = minValue; value <= max && step > 0; value += step) {
      canvas.drawText(String.valueOf(value), left - text / 4, bottom - (value - min) * scale + text / 3, paint);
    }
    paint.setColor(axisColor);
    if (yAxis) {
      canvas.drawLine(left, upper, left, bottom, paint);
    }
    if (xAxis) {
      canvas.drawLine(left, bottom, right, bottom, paint);
    }

    float columnWidth = (right - left - 2 * borderSpacing) / columns;
    float barWidth = (columnWidth - barSpacing - (data.size() - 1) * setSpacing) / data.size();
    paint.setTextAlign(Paint.Align.CENTER);
    for (int column = 0; column < columns; column++) {
      float x = left + borderSpacing + column * columnWidth + barSpacing / 2;
      for (BarSet set : data) {
        if (column < set.values.size()) {
          float value = Math.max(min, Math.min(max, set.values.get(column)));
          paint.setColor(set.color);
          bar.set(x, bottom - (value - min) * scale, x + Math.max(1, barWidth), bottom);
          canvas.drawRoundRect(bar, roundCorners, roundCorners, paint);
        }
        x += barWidth + setSpacing;
      }
      if (xLabels != AxisController.LabelPosition.NONE && column < data.get(0).labels.size()) {
        paint.setColor(labelsColor);
        canvas.drawText(data.get(0).labels.get(column), left + borderSpacing + (column + 0.5f) * columnWidth,
            bottom + text * 1.2f, paint);
      }
    }
  }
}
