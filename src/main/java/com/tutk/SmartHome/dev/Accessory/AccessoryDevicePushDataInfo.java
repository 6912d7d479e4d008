package com.tutk.smarthome.dev.Accessory;

/**
 * One record of a cmd 32 or 33 push. Cmd 33 records carry only status and operationNumber.
 */
public class AccessoryDevicePushDataInfo {
	public int AID;
	public AccessoryType type;
	public int status;
	public int operationNumber;
}
