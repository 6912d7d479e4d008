/*
 * Authentication reply holding the device's response code to the password.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_7_Client_Authentication extends SHACMDRESULT {
	public static class Password {
		public short pResponse;
	}
	public Password _7_password = new Password();
}
