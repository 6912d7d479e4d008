package com.tutk.IOTC;

/**
 * Stand-in for St_SInfo of TUTK's P2P SDK: what IOTCAPIs.IOTC_Session_Check reports about a session.
 */
public class St_SInfo {
	public byte[] RemoteIP = new byte[0];
	public int RemotePort;
	public byte Mode;
	public byte NatType;
}
