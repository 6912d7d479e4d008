package com.tutk.widget;

/**
 * Whole-string character class tests.
 */
public class StrUtil {

	/** True when str is one or more digits only. */
	public static boolean isNumber(String str) {
		return str.matches("[0-9]+");
	}

	/** True when str is one or more letters a-z / A-Z only. */
	public static boolean isLetter(String str) {
		return str.matches("[a-zA-Z]+");
	}
}
