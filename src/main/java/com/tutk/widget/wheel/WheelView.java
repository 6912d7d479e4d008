/*
 * Draws a vertical list of strings and turns vertical drags into changes of the current item, with
 * its own listener interface separate from the spinnerwheel one. Each touch move adds to offset,
 * which shifts the drawn rows. Each time offset passes half a row height, the item steps by one
 * and offset gives back a row, which keeps the shift within half a row. Item changes go through
 * setCurrentItem, which notifies the changing listeners.
 */
package com.tutk.widget.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker wheel: the current item sits in the middle row between two lines, two
 * neighbours show above and below. Dragging by one row height moves one item.
 */
public class WheelView extends View {

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;

	private String[] items = {};
	private int currentItem = 0;
	private float offset = 0;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Row height is twice this text size, so the text size also fixes the measured width and
		// height.
		paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setItems(String[] items) {
		this.items = items;
		// Assigned directly, so a reset caused by a shorter list reaches no listener.
		if (currentItem >= items.length)
			currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Listeners hear only real changes, so setting the current item again is silent.
	 */
	public void setCurrentItem(int index) {
		// Out-of-range indices are dropped; the touch handler relies on this past either end of
		// the list.
		if (index < 0 || index >= items.length || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		return paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four text sizes of width and five rows of height; resolveSize applies the
		// parent's spec on top.
		setMeasuredDimension(resolveSize((int) (paint.getTextSize() * 4), widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= items.length)
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the glyphs on the row: with ascent
			// -15 and descent 5 the baseline sits 5 px below the row centre.
			canvas.drawText(items[index], cx, cy + i * h + offset - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float h = itemHeight();
			// Dragging down shows earlier items, dragging up later ones; at either end the
			// offset is dropped.
			while (offset > h / 2) {
				// With h = 40 and offset 70, offset becomes 30 and then -10, moving back two
				// items. At the first item offset is zeroed instead, and setCurrentItem(-1) does
				// nothing.
				offset -= h;
				if (currentItem == 0)
					offset = 0;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2) {
				offset += h;
				if (currentItem == items.length - 1)
					offset = 0;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		default:
			// Any other action, such as lifting the finger, snaps the rows back onto the current
			// item.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
