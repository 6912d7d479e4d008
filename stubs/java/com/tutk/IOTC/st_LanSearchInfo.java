package com.tutk.IOTC;

/**
 * Stand-in for st_LanSearchInfo of TUTK's P2P SDK: one device found by IOTCAPIs.IOTC_Lan_Search.
 */
public class st_LanSearchInfo {
	public byte[] UID;
	public byte[] IP;
	public int port;
}
