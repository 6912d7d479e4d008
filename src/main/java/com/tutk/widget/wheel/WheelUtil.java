package com.tutk.widget.wheel;

import java.util.Locale;

import android.content.Context;

public class WheelUtil {

	/**
	 * Fills the hour wheel with 00-23 and the minute wheel with 00-59, so an item's index is its
	 * value, and selects hour and minute.
	 */
	public static void initWheelTimePicker(Context context, WheelView hour, WheelView min, int h, int m) {
		hour.setItems(numbers(24));
		min.setItems(numbers(60));
		hour.setCurrentItem(h);
		min.setCurrentItem(m);
	}

	private static String[] numbers(int count) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = String.format(Locale.US, "%02d", i);
		return items;
	}
}
