/*
 * Holds the current index and rebuilds three child rows from the adapter whenever the index or the
 * adapter changes. Drags are measured in row heights taken from the first child, and each full row
 * of movement steps the index once through setCurrentItem, which notifies changing listeners. An
 * up event with no movement past the touch slop maps its y to a row and reports that index to
 * clicking listeners.
 */
package com.tutk.widget.spinnerwheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.tutk.widget.spinnerwheel.adapters.ArrayWheelAdapter;

/**
 * Spinner wheel showing the current item between its two neighbours, as views made by the
 * adapter. A drag of one row moves one item; a tap on a row reports that item to the clicking
 * listeners.
 */
public abstract class AbstractWheel extends LinearLayout {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private float downY;
	private boolean moved;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range or unchanged indexes are ignored without notifying, so a drag past either
		// end stops at the first or last item.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener l : changingListeners)
			l.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		// The rows are current-1, current and current+1. Example: at item 0, the top row is an
		// invisible view of item 0, then item 0 opaque, then item 1 at 0.4 alpha.
		for (int i = currentItem - 1; i <= currentItem + 1; i++) {
			View v;
			if (i < 0 || i >= adapter.getItemsCount()) {
				// An empty row of the same height keeps the current item in the middle.
				v = adapter.getItem(currentItem, this);
				v.setVisibility(INVISIBLE);
			} else {
				v = adapter.getItem(i, this);
				v.setAlpha(i == currentItem ? 1f : 0.4f);
			}
			addView(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || getChildCount() == 0)
			return false;
		float rowHeight = getChildAt(0).getHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				moved = true;
			if (rowHeight > 0 && Math.abs(dy) >= rowHeight) {
				setCurrentItem(currentItem + (dy < 0 ? 1 : -1));
				// Resetting the start point makes each further row of drag a new step. Example:
				// with 40-pixel rows, an upward drag of 85 pixels steps forward twice.
				downY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && rowHeight > 0) {
				// Example: current item 5, 40-pixel rows, and a tap at y 50 give 5 - 1 + 1 = 6.
				int index = currentItem - 1 + (int) (event.getY() / rowHeight);
				if (index >= 0 && index < adapter.getItemsCount())
					for (OnWheelClickedListener l : clickingListeners)
						l.onItemClicked(this, index);
			}
			break;
		}
		return true;
	}
}
