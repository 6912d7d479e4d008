package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;
import java.util.List;

/**
 * One accessory entry of a cmd 26, 27, 28, 30 or 32 request. pFunctionCodeInfo holds the
 * nFunctionCodeAmount values of nFunctionCode, each sent as 2 bytes, low byte first.
 * nFunctionAmount and pFunction_message are read only by cmd 26.
 */
public class AccessoryDataInfo {
	public int nAID;
	public AccessoryType nAccessoryType;
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public ArrayList<Short> pFunctionCodeInfo = new ArrayList<Short>();
	public int nFunctionAmount;
	public List<Function_Message> pFunction_message;
}
