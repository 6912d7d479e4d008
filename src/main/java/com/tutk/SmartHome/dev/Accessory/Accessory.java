/*
 * Declares what every accessory object offers: identity (name, UID, type, accessory ID, database
 * key), connection and firmware status, a link to a home-automation controller, and a list of
 * per-function status. It also inherits the command sets of several device-family interfaces, so
 * one Accessory reference reaches all of them.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLightingAPI;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlugAPI;

import java.util.ArrayList;

public interface Accessory extends LightingAPI, SmartPlugAPI,SampoAirConditionerAPI, TriggeredTypeAPI, DayangLightingAPI, DayangPlugAPI, GatewayAPI, FanAPI, Fragrance_LampAPI, SocketAPI
{

	public String getName();
	public int setAccessoryName(String name);
	public String getUID();
	public AccessoryType getType();

	public int sendCMD27QueryFunction() throws NoSuchMethodException;

	public void setDatabasePrimaryKey(long i);
	public long getDatabasePrimaryKey();

	// accessory ID
	public int getAID();

	public int startFWUpgrade();


	/** connection status of the accessory */
	public int getStatus();

	/** firmware upgrade status of the accessory */
	public int getFWUpgradeStatus();

	public String getFWVersion();

	/**
	 * This takes an Accessory, so it is an overload and does not override Object.equals(Object).
	 */
	public boolean equals(Accessory o);

	public IOTCHomeAutomationCtrl getIotcHACtrl();

	public void setIotcHACtrl(IOTCHomeAutomationCtrl ctrl);

	public int getFunctionAmount();

	public void setFunctionAmount(int i);

	public ArrayList<Function_Status> getFunctionStatus();

	public void setAvatorPath(String avator);
	public String getAvatorPath();
	public void sendChangePassword(String UID, String old, String New);


}
