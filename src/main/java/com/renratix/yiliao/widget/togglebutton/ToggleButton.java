/*
 * Draws a two-state switch from one spring value, where 0 is off and 1 is on. toggle() animates
 * the spring toward the new end, setToggleOn() jumps straight to it, and each spring update
 * invalidates the view. onDraw maps the current value to the track colour, the shrinking white
 * inside and the spot's x. A click runs toggle(), the only path that notifies the OnToggleChanged
 * listener; because create() uses Choreographer.getInstance(), the view must be built on a thread
 * with a Looper.
 */
package com.renratix.yiliao.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS style switch: a rounded track with a round spot that springs from one
 * end to the other. A tap toggles it and tells the {@link OnToggleChanged}.
 */
public class ToggleButton extends View {

  private static final int DEFAULT_WIDTH_DP = 50;
  private static final int DEFAULT_HEIGHT_DP = 30;
  private static final int BORDER_WIDTH_DP = 2;

  private final int onColor = 0xFF4EBB7F;
  private final int offBorderColor = 0xFFDADBDA;
  private final int offColor = 0xFFFFFFFF;
  private final int spotColor = 0xFFFFFFFF;
  /**
   * Pixel width of the coloured ring around the spot, and the inset of the track's white inside.
   */
  private final int borderWidth;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  private final Spring spring;

  private boolean toggleOn = false;
  private OnToggleChanged listener;

  public ToggleButton(Context context) {
    this(context, null);
  }

  public ToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    borderWidth = dp(BORDER_WIDTH_DP);
    paint.setStyle(Paint.Style.FILL);
    spring = SpringSystem.create().createSpring();
    spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));
    spring.addListener(new SpringListener() {
      @Override
      public void onSpringUpdate(Spring spring) {
        // Only updates matter here: each one redraws with the spring's new value.
        invalidate();
      }

      @Override
      public void onSpringAtRest(Spring spring) {
      }

      @Override
      public void onSpringActivate(Spring spring) {
      }

      @Override
      public void onSpringEndStateChange(Spring spring) {
      }
    });
    setClickable(true);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggle();
      }
    });
  }

  /**
   * 切换开关状态（带动画）并回调监听
   */
  public void toggle() {
    toggleOn = !toggleOn;
    // The listener hears the new state at once, before the animation has run.
    spring.setEndValue(toggleOn ? 1 : 0);
    if (listener != null) {
      listener.onToggle(toggleOn);
    }
  }

  /**
   * 直接设置开关状态，不回调监听
   * 
   * @param on true 为开，false 为关
   */
  public void setToggleOn(boolean on) {
    toggleOn = on;
    spring.setCurrentValue(on ? 1 : 0);
  }

  public boolean isToggleOn() {
    return toggleOn;
  }

  public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
    listener = onToggleChanged;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Example: at density 2 a wrap_content switch measures 100 × 60 px; an exact spec, or a
    // smaller at-most spec, wins over these defaults.
    setMeasuredDimension(resolveSize(dp(DEFAULT_WIDTH_DP), widthMeasureSpec),
        resolveSize(dp(DEFAULT_HEIGHT_DP), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float left = getPaddingLeft();
    float top = getPaddingTop();
    float width = getWidth() - getPaddingLeft() - getPaddingRight();
    float height = getHeight() - getPaddingTop() - getPaddingBottom();
    if (width <= 0 || height <= 0) {
      return;
    }
    // The track is a pill 2 × radius tall, centred vertically, so a box taller than it is wide
    // still gets a round-ended track.
    float radius = Math.min(width, height) / 2f;
    float value = (float) spring.getCurrentValue();
    // The spring can overshoot past 0 or 1. Colours and the inner fill use the clamped value,
    // while the spot uses the raw one, so it visibly bounces past its end.
    float clamped = Math.max(0f, Math.min(1f, value));
    int borderColor = blend(offBorderColor, onColor, clamped);

    // Track: the border colour fills it, the white inside shrinks away as it turns on.
    paint.setColor(borderColor);
    rect.set(left, top + (height - 2 * radius) / 2f, left + width, top + (height + 2 * radius) / 2f);
    canvas.drawRoundRect(rect, radius, radius, paint);
    float inner = 1f - clamped;
    if (inner > 0) {
      // Example: width 100, radius 30 and border 4 give a white 92 × 52 pill when off and a 46 ×
      // 26 pill at clamped 0.5; at 1 nothing is drawn.
      float halfW = (width / 2f - borderWidth) * inner;
      float halfH = (radius - borderWidth) * inner;
      float cx = rect.centerX();
      float cy = rect.centerY();
      paint.setColor(offColor);
      rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
      canvas.drawRoundRect(rect, halfH, halfH, paint);
    }

    // Spot: slides from the left end (off) to the right end (on); the spring may overshoot.
    float spotMinX = left + radius;
    float spotMaxX = left + width - radius;
    // Example: left 0, width 100 and radius 30 give x from 30 to 70; an overshoot value of 1.1
    // puts the spot at 74.
    float spotX = spotMinX + (spotMaxX - spotMinX) * value;
    float cy = top + height / 2f;
    paint.setColor(borderColor);
    canvas.drawCircle(spotX, cy, radius, paint);
    paint.setColor(spotColor);
    // The white circle drawn over the border-coloured one leaves a ring borderWidth wide.
    canvas.drawCircle(spotX, cy, radius - borderWidth, paint);
  }

  private int dp(int dp) {
    // Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.0 + 0.5, which becomes 3, and at
    // density 2.75 gives 5.5 + 0.5, which becomes 6.
    return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
  }

  private static int blend(int from, int to, float ratio) {
    // Each 8-bit channel is interpolated linearly and truncated, so ratio 0 returns from and ratio
    // 1 returns to. The ratio must lie in 0..1 to keep every channel inside 0..255, which is why
    // onDraw passes the clamped value.
    int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * ratio);
    int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * ratio);
    int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * ratio);
    int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * ratio);
    return (a << 24) | (r << 16) | (g << 8) | b;
  }

  /**
   * 开关状态改变的回调
   */
  public interface OnToggleChanged {
    /**
     * @param on 改变后的状态，true 为开
     */
    void onToggle(boolean on);
  }
}
