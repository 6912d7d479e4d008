package com.tutk.smarthome.dev.Accessory;

/**
 * sendChange… sends a value to the device, set… only stores one, get… returns the stored value.
 * Watt, ampere and volt are decimal text.
 */
public interface SmartPlugAPI {

	public void sendChangeSmartPlugOpenStatus(int nOpen) throws NoSuchMethodException;
	public void setSmartPlugOpenStatus(int nOpen) throws NoSuchMethodException;
	public int getSmartPlugOpenStatus() throws NoSuchMethodException;

	public String getWatt() throws NoSuchMethodException;
	public String getAmpere() throws NoSuchMethodException;
	public String getVolt() throws NoSuchMethodException;
}
