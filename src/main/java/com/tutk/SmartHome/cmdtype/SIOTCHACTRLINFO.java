/*
 * Connection state shared by the workers of one device link: device info, session and channel IDs,
 * connect settings, worker counters, status records, an observer and two FIFO lists.
 */
package com.tutk.smarthome.cmdtype;

import com.tutk.IOTC.St_RDT_Status;
import com.tutk.IOTC.St_SInfo;
import com.tutk.smarthome.ConnectionObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SIOTCHACTRLINFO {
	public SIOTCDEVINFO devInfo;
	public int nSessionIDConnStop;
	public int nSessionID;
	public int nChannelID;
	public int nConnt_Timeout;
	public int nConntTimes;
	public int nConntMode;
	public int nDevNAT;
	public int nClientNAT;
	public boolean bWithSessionChk;
	// Workers lock on these two, so they must never be null.
	public Integer nWorkerCount = 0;
	public Integer isConnectionAlive = 0;
	public byte byteWorkerIdentifyMsk;
	public St_SInfo pSessionStatus;
	public St_RDT_Status pChannelStatus;
	public ConnectionObserver delegate;
	/**
	 * Synchronized wrappers make each single add or remove atomic, but iterating either list must
	 * still hold that list's lock.
	 */
	public List<byte[]> rdtFIFO = Collections.synchronizedList(new ArrayList<byte[]>());
	public List<SCMDFIFOITEM> rdtCmdFIFO = Collections.synchronizedList(new ArrayList<SCMDFIFOITEM>());
}
