/*
 * Callbacks for the outcome of a device query: product name with class code, password response,
 * WiFi list with the set-WiFi response, error codes, or timeout.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.ClassCode;

import java.util.ArrayList;

public interface QueryDeviceObserver {
	void queryDeviceCompleted(String strProdName, ClassCode usDevClassCode);
	void queryDevicePasswordCompleted(String strPassword, short pPassResponse);
	void queryDeviceWiFiListAndSetWiFiCompleted(ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse);
	void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub);
	void queryDeviceTimeOut();
}
