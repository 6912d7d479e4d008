package com.tutk.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The concrete vertical wheel that layouts name.
 */
public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
