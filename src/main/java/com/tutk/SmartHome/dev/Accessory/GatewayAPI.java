package com.tutk.smarthome.dev.Accessory;

/**
 * The gateway's own state: armed or not, its alarm mode and its alert status. The setters only
 * store values.
 */
public interface GatewayAPI {

	public void setArm(int nArm) throws NoSuchMethodException;
	public int getArm() throws NoSuchMethodException;

	public void setLast_mode(int nMode) throws NoSuchMethodException;
	public int getLast_mode() throws NoSuchMethodException;

	public void setAlarming_Status(int nAlarmingStatus) throws NoSuchMethodException;
	public int getAlarming_Status() throws NoSuchMethodException;
}
