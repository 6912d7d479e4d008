/*
 * Change-password reply holding only the device's response code inside a nested holder.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_8_Change_Password extends SHACMDRESULT {
	public static class ChangePassword {
		public short pChange_Password_Response;
	}
	public ChangePassword _8_change_password = new ChangePassword();
}
