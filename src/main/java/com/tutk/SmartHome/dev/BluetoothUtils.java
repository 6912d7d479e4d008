/*
 * Turns bytes into uppercase hex, two digits each: {0x0A, (byte) 0xFF} gives "0AFF".
 */
package com.tutk.smarthome.dev;

public class BluetoothUtils {
	public static String byteArray2HexStr(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
