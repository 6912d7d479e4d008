/*
 * Accessory reply with pairing status, chunk total and index, item count, raw data and last-chunk
 * flag.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE extends SHACMDRESULT {
	public int nParingStatus;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
