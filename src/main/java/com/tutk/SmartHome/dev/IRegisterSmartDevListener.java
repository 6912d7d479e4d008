/*
 * Device-level callbacks, each keyed by UID: connection state changes with an IOTC error code,
 * completed reads and writes, and password query responses.
 */
package com.tutk.smarthome.dev;

public interface IRegisterSmartDevListener {
	void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode);
	void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val);
	void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val);
	void didResponse_queryDevicePassword(String strUid, short usPassResponse);
}
