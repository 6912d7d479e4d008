package com.tutk.smarthome.dev.Accessory;

/**
 * Getters return values stored by TriggeredTypeAccessory.editAccessory. Only the open status has a
 * setter in this interface, so the other values are set through the concrete class.
 */
public interface TriggeredTypeAPI {
	/**@description			设置传感器开关状态					
	 * @throws 				NoSuchMethodException *********/
	public void setTriggeredTypeOpenStatus(int nOpen)
			throws NoSuchMethodException;

	/**@description			获取传感器开关状态					
	 * @throws 				NoSuchMethodException *********/
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException;
	
	/**@description			获取触发开关状态					
	 * @throws 				NoSuchMethodException *********/
	public int getTrigger() throws NoSuchMethodException;
	
	/**@description			获取警报状态					
	 * @throws 				NoSuchMethodException *********/
	public int getAlarm() throws NoSuchMethodException;
	
	/**@description			获取求救状态					
	 * @throws 				NoSuchMethodException *********/
	public int getSOS() throws NoSuchMethodException;
	
	/**@description			获取电量状态					
	 * @throws 				NoSuchMethodException *********/
	public int getPower() throws NoSuchMethodException;
}
