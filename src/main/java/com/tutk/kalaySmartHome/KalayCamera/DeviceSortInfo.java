package com.tutk.kalaySmartHome.KalayCamera;

/**
 * One cell of the device-type grid: a DeviceType code and how many devices of it there are.
 */
public class DeviceSortInfo {

	public int deviceType;
	public int deviceCout;

	public DeviceSortInfo(int deviceType, int deviceCout) {
		this.deviceType = deviceType;
		this.deviceCout = deviceCout;
	}
}
