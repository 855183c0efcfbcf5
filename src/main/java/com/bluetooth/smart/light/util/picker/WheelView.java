package com.bluetooth.smart.light.util.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel picker: draws the current item in the middle with its neighbours above and below, and a
 * vertical drag moves the current item by one for each item height dragged.
 */
public class WheelView extends View {
	/** Text size of the items, in pixels */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Without an adapter the index is kept as given. A cyclic wheel wraps it around, any other
	 * wheel clamps it to the first or last item.
	 */
	public void setCurrentItem(int index) {
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		currentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		return TEXT_SIZE * 3 / 2;
	}

	/**
	 * The item offset from the current one, or null past the ends of a non-cyclic wheel.
	 */
	private String getItemText(int offset) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		int index = currentItem + offset;
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
		int width = resolveSize(length * TEXT_SIZE + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(visibleItems * getItemHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int half = visibleItems / 2;
		for (int offset = -half; offset <= half; offset++) {
			String text = getItemText(offset);
			if (text != null) {
				paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
				float baseline = centerY + offset * itemHeight + TEXT_SIZE / 3f;
				canvas.drawText(text, getWidth() / 2f, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging down shows earlier items, dragging up later ones.
			int steps = (int) ((lastTouchY - event.getY()) / getItemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastTouchY -= steps * getItemHeight();
			}
			break;
		}
		return true;
	}
}
