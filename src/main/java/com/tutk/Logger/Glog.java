/*
 * Static wrappers over android.util.Log at four levels, plus two byte-array dumps: uppercase hex
 * pairs or unsigned decimals, each followed by a space.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {
	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void W(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static String getGianni_byteString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X ", b));
		return sb.toString();
	}

	public static String getGianni_byte10String(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(b & 0xFF).append(' ');
		return sb.toString();
	}
}
