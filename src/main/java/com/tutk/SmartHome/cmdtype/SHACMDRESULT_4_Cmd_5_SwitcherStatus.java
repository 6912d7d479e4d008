/*
 * Reply reporting one switcher's on/off state together with that switcher's index.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_5_SwitcherStatus extends SHACMDRESULT {
	public static class SwitcherStatus {
		public int index;
		public boolean isON;
	}
	public SwitcherStatus _5_switcher_status = new SwitcherStatus();
}
