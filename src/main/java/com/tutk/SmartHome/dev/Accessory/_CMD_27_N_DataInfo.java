package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;

/**
 * One function query of cmd 27.
 */
public class _CMD_27_N_DataInfo {
	private int nAID;
	private int nTypeID;
	private int nFunctionCode;

	public _CMD_27_N_DataInfo(int nAID, int nTypeID, int nFunctionCode) {
		this.nAID = nAID;
		this.nTypeID = nTypeID;
		this.nFunctionCode = nFunctionCode;
	}

	/**
	 * 6 bytes: AID, type ID as 4 bytes little-endian, function code.
	 */
	public byte[] toByteArray() {
		byte[] buff = new byte[6];
		buff[0] = (byte) nAID;
		System.arraycopy(Packet.intToByteArray_Little(nTypeID), 0, buff, 1, 4);
		buff[5] = (byte) nFunctionCode;
		return buff;
	}
}
