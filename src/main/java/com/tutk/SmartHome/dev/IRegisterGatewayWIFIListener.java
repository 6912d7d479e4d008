/*
 * Callbacks delivering a gateway's Wi-Fi list, its set-Wi-Fi response code and its current Wi-Fi
 * settings, keyed by uid.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;

import java.util.List;

public interface IRegisterGatewayWIFIListener {
	void receiveWiFilist(String uid, List<_11_Wifilist> wifilist);
	void receivesetWiFiResponse(String uid, int response);
	void receivesetGetWiFi(String uid, Gi_16_GetWifi wifiInfo);
}
