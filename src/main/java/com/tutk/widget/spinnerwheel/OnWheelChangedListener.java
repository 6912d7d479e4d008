/*
 * Callback given a wheel together with an old and a new value.
 */
package com.tutk.widget.spinnerwheel;

public interface OnWheelChangedListener {
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
