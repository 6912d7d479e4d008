/*
 * Callbacks for a connection flow: IOTC and RDT connect timeouts and completions, data read from
 * or written to an RDT channel, and session check updates.
 */
package com.tutk.smarthome;

public interface ConnectionObserver {
	void timeoutIOTCConnect();
	void timeoutRDTConnect();
	void didFinishIOTCConnect(String strUid, int sessionID);
	void didFinishRDTConnect(String strUid, int channelID, int sessionID);
	void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff);
	void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, byte[] write_buff);
	void onUpdateSessionCheck(String strUid, int sessionID, int IOTCSessionCheck, int RDTSessionCheck, Object pObserver);
}
