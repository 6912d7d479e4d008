/*
 * Push reply with the same fields as cmd 30: session id, chunk total and index, count, data, last
 * flag.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function extends SHACMDRESULT {
	public int sid;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
