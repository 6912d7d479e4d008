/*
 * Reply carrying the device's current WiFi settings as a Gi_16_GetWifi.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter extends SHACMDRESULT {
	public Gi_16_GetWifi _16_get_wifi_parameter = new Gi_16_GetWifi();
}
