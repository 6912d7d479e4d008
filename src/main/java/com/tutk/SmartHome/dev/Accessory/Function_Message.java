package com.tutk.smarthome.dev.Accessory;

/**
 * Message-recording setting of one function, sent by cmd 26. Only the low byte of
 * pLast_AlterTime goes on the wire.
 */
public class Function_Message {
	public int nFunctionCode;
	public int nMessage;
	public long pLast_AlterTime;
}
