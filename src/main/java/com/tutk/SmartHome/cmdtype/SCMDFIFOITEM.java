/*
 * Queued command bytes paired with a delay in milliseconds, as rdtCmdFIFO holds.
 */
package com.tutk.smarthome.cmdtype;

public class SCMDFIFOITEM {
	public byte[] data;
	public int nSleepInMS;

	public SCMDFIFOITEM(byte[] data, int nSleepInMS) {
		this.data = data;
		this.nSleepInMS = nSleepInMS;
	}
}
