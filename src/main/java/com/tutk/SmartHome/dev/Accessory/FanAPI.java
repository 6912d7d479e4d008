/*
 * Declares the fan controls in groups: a send method that issues a command to the device, a set
 * method that stores a value locally, and a get method that returns it. Every method declares
 * NoSuchMethodException. In FanAccessory the setters are filled from parsed device replies and the
 * send methods only build and send commands, so a send does not change what the getters return.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.List;

public interface FanAPI {
	

    public void sendChangeFanOpenStatus(int nOpenStatus) throws NoSuchMethodException;
    public void setFanOpenStatus(int nOpenStatus) throws NoSuchMethodException;
	public int  getFanOpenStatus() throws NoSuchMethodException;
	
	public void sendChangeFanWiredStatus(int nWiredStatus)  throws NoSuchMethodException;
	public void setFanWiredStatus(int nWiredStatus)  throws NoSuchMethodException;
	public int getFanWiredStatus()  throws NoSuchMethodException;
	
	public void sendChangeFanAirVolume(int nAirVolume)  throws NoSuchMethodException;
	public void setFanAirVolume(int nAirVolume)  throws NoSuchMethodException;
	public int getFanAirVolume()  throws NoSuchMethodException;
	
	public void sendChangeFanCountDownStatus(int nOpenStatus)  throws NoSuchMethodException;
	public void setFanCountDownStatus(int nOpenStatus)  throws NoSuchMethodException;
	public int getFanCountDownStatus()  throws NoSuchMethodException;
	
	/**
	 * The countdown time is set as three parts and read back through three separate getters.
	 */
	public void sendChangeFanCountDownTime(int nHour, int nMinute, int nSecond)  throws NoSuchMethodException;
	public void setFanCountDownTime(int nHour, int nMinute, int nSecond)  throws NoSuchMethodException;
	public int getFanCoutDownTimeHour()  throws NoSuchMethodException;
	public int getFanCoutDownTimeMinute()  throws NoSuchMethodException;
	public int getFanCoutDownTimeSecond()  throws NoSuchMethodException;
	
	public void sendChangeLightOpenStatus(int nOpenStatus)  throws NoSuchMethodException;
	public void setLightOpenStatus(int nOpenStatus)  throws NoSuchMethodException;
	public int getLightOpenStatus()  throws NoSuchMethodException;
	
	public void sendChangeLightBrightness(int nBrightness)  throws NoSuchMethodException;
	public void setLightBrightness(int nBrightness)  throws NoSuchMethodException;
	public int getLightBrightness()  throws NoSuchMethodException;
	
	/**
	 * The only send method that returns a value; FanAccessory returns the result of its edit-query
	 * command.
	 */
	public int  sendFanSchedule()  throws NoSuchMethodException;
	public List<int []> getFanScheduleData()  throws NoSuchMethodException;
	/**
	 * In FanAccessory each schedule entry is an int array of 7 values.
	 */
	public void setFanScheduleData(List<int []> nScheduleData)  throws NoSuchMethodException;
	
	/**
	 * Sends week, hour and minute as one command and has no matching setter or getter.
	 */
	public void sendFanScheduleSync(int nWeek, int nHour, int nMinute)  throws NoSuchMethodException;
	public void sendFanScheduleOpenStatus()  throws NoSuchMethodException;
	
	public List<int []> getFanScheduleOpenStatus()  throws NoSuchMethodException;
	/**
	 * In FanAccessory each open-status entry is an int array of 2 values, and only the first entry
	 * is sent.
	 */
	public void setFanScheduleOpenStatus(List<int []> nOpenStatus)  throws NoSuchMethodException;
}
