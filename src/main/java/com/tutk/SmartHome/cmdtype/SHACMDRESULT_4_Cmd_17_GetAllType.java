/*
 * Reply listing accessory type codes; AllDeviceList.get17CMDInfo sends one cmd 24 for each listed
 * type.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_17_GetAllType extends SHACMDRESULT {
	public static class GetAllType {
		public int nNumOfGetAllType;
		public ArrayList<Integer> pGetAllType = new ArrayList<Integer>();
	}
	public GetAllType _17_get_all_type = new GetAllType();
}
