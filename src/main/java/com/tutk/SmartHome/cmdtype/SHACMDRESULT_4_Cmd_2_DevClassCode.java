/*
 * Reply carrying the device's ClassCode; the field stays null until assigned.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.ClassCode;

public class SHACMDRESULT_4_Cmd_2_DevClassCode extends SHACMDRESULT {
	public ClassCode _2_usDevClassCode;
}
