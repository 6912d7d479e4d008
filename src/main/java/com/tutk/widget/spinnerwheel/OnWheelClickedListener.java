/*
 * Callback given a wheel together with the index of an item.
 */
package com.tutk.widget.spinnerwheel;

public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
