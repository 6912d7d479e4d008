/*
 * Common header of each parsed reply: length, command type and stage; subclasses add payloads.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.CMDType;

public class SHACMDRESULT {
	public int cmdLength;
	public CMDType operation;
	public int stage;
}
