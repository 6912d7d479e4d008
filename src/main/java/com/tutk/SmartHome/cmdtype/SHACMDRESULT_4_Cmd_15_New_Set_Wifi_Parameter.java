/*
 * Reply to the set-WiFi command, holding only its response code in a nested holder.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter extends SHACMDRESULT {
	public static class NewSetWifiParameter {
		public short pResponse;
	}
	public NewSetWifiParameter _15_new_set_wifi_parameter = new NewSetWifiParameter();
}
