/*
 * Reply holding switcher states as a count plus a boolean array, which stays null until assigned.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_6_AllSwitcherStatus extends SHACMDRESULT {
	public static class TotalSwitcherStatus {
		public int nNumOfTotalSwtStatus;
		public boolean[] pTotalSwtStatus;
	}
	public TotalSwitcherStatus _6_total_switcher_status = new TotalSwitcherStatus();
}
