package com.tutk.smarthome.dev.Accessory;

/**
 * sendChange… sends a value to the device, set… only stores one, get… returns the stored value.
 * A colour is an Android colour int; setColor stores it and sendEditColor sends it.
 */
public interface LightingAPI {

	public void setLight(int nBrightness, int nColorR, int nColorG, int nColorB) throws NoSuchMethodException;

	public void sendChangeColorTemperature(int nColorTemperature) throws NoSuchMethodException;
	public void setColorTemperature(int nColorTemperature) throws NoSuchMethodException;
	public int getColorTemperature() throws NoSuchMethodException;

	public void setColor(int nColor) throws NoSuchMethodException;
	public int getColor() throws NoSuchMethodException;
	public int getHue() throws NoSuchMethodException;
	public int getHueAngle() throws NoSuchMethodException;
	public int sendEditColor() throws NoSuchMethodException;
	public int sendEditColorHue(int nHue) throws NoSuchMethodException;

	public void sendChangeBrightness(int nBrightness) throws NoSuchMethodException;
	public void setBrightness(int nBrightness) throws NoSuchMethodException;
	public int getBrightness() throws NoSuchMethodException;

	public int getSaturation() throws NoSuchMethodException;
	public void sendChangeColorSaturation(int nSaturation) throws NoSuchMethodException;

	public void sendChangeLightingOpenStatus(int nOpenStatus) throws NoSuchMethodException;
	public void setLightingOpenStatus(int nOpenStatus) throws NoSuchMethodException;
	public int getLightingOpenStatus() throws NoSuchMethodException;
}
