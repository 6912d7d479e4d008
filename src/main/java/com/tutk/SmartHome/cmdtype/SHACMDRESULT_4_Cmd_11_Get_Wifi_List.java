/*
 * Parsed WiFi list reply: session id, response index and total, an entry count, and decoded
 * entries in a list that starts empty.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_11_Get_Wifi_List extends SHACMDRESULT {
	public static class GetWifiList {
		public short nSessionId;
		public byte nRespIndex;
		public byte nRespTotal;
		public byte nAmount;
		public ArrayList<CMD_11_WifiInfo> pCMD11WifiInfo = new ArrayList<CMD_11_WifiInfo>();
	}
	public GetWifiList _11_get_wifi_list = new GetWifiList();
}
