/*
 * One scanned WiFi entry: fixed SSID and security byte buffers, plus signal.
 */
package com.tutk.smarthome.cmdtype;

public class CMD_11_WifiInfo {
	public byte[] pSSID = new byte[32];
	public byte[] pSecurity = new byte[16];
	public int nSignal;
}
