package com.renratix.yiliao.widget.wheelview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view: the current item sits in the middle between two lines,
 * the neighbours fade out above and below. A vertical drag scrolls the items.
 */
public class WheelView extends View {

	/** Count of visible items */
	private static final int VISIBLE_ITEMS = 5;
	/** Text size, sp */
	private static final int TEXT_SIZE = 18;
	/** Item height as a multiple of the text size */
	private static final float ITEM_HEIGHT_FACTOR = 2.2f;
	private static final int CENTER_COLOR = 0xFF333333;
	private static final int OTHER_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	// Wheel values
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	// Scrolling: offset in pixels of the items from their rest place
	private float scrollingOffset;
	private float lastTouchY;
	private ValueAnimator animator;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	// Listeners
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	// Data observer
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setCurrentItem(currentItem, false);
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		itemHeight = (int) (textSize * ITEM_HEIGHT_FACTOR);
	}

	/**
	 * Sets view adapter. Usually new adapters contain different views, so it
	 * needs to rebuild view by calling measure().
	 * 
	 * @param viewAdapter
	 *            the view adapter
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// The current item stays where it was, moved back inside a shorter list.
		setCurrentItem(currentItem, false);
		requestLayout();
		invalidate();
	}

	/**
	 * Adds wheel changing listener
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Notifies changing listeners
	 */
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Gets current value
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item. An index out of range wraps round on a cyclic
	 * wheel and is moved to the nearest end on the other.
	 * 
	 * @param index
	 *            the item index
	 * @param animated
	 *            the animation flag: the items glide to their new place
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		if (animated && Math.abs(index - old) <= VISIBLE_ITEMS) {
			// The items start where they were drawn and glide to the new place.
			animateOffset(scrollingOffset + (index - old) * itemHeight);
		} else {
			scrollingOffset = 0;
		}
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	/**
	 * Set wheel cyclic flag
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private CharSequence getItemText(int index) {
		if (viewAdapter instanceof AbstractWheelTextAdapter) {
			return ((AbstractWheelTextAdapter) viewAdapter).getItemText(index);
		}
		View view = viewAdapter.getItem(index, null, null);
		return view instanceof TextView ? ((TextView) view).getText() : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxText = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = getItemText(i);
			if (text != null) {
				maxText = Math.max(maxText, textPaint.measureText(text, 0, text.length()));
			}
		}
		int width = (int) maxText + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}

		int range = getHeight() / itemHeight / 2 + 2;
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = getItemText(index);
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			textPaint.setColor(distance < 0.5f ? CENTER_COLOR : OTHER_COLOR);
			// Items fade out towards the top and bottom edges.
			int alpha = (int) (255 * Math.max(0f, 1f - distance / (VISIBLE_ITEMS / 2f + 0.5f)));
			textPaint.setAlpha(alpha);
			canvas.drawText(text, 0, text.length(), centerX, y - textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			dragBy(y - lastTouchY);
			lastTouchY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			animateOffset(scrollingOffset);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the items by dy pixels; whenever another item comes nearer to the
	 * middle it becomes the current item.
	 */
	private void dragBy(float dy) {
		int count = getItemsCount();
		scrollingOffset += dy;
		int old = currentItem;
		int item = currentItem;
		while (scrollingOffset > itemHeight / 2f && (isCyclic || item > 0)) {
			item--;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2f && (isCyclic || item < count - 1)) {
			item++;
			scrollingOffset += itemHeight;
		}
		if (!isCyclic) {
			// The ends cannot be pulled more than half an item past the middle.
			if (item == 0) {
				scrollingOffset = Math.min(scrollingOffset, itemHeight / 2f);
			}
			if (item == count - 1) {
				scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2f);
			}
		}
		item = ((item % count) + count) % count;
		if (item != old) {
			currentItem = item;
			notifyChangingListeners(old, item);
		}
		invalidate();
	}

	/**
	 * Lets the items glide from the given offset back to their rest place.
	 */
	private void animateOffset(float from) {
		if (animator != null) {
			animator.cancel();
		}
		scrollingOffset = from;
		if (from == 0) {
			invalidate();
			return;
		}
		animator = ValueAnimator.ofFloat(from, 0f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollingOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}
}
