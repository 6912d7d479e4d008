/*
 * Report reply in chunks: session id, total and index, item count, raw data, last-chunk flag.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function extends SHACMDRESULT {
	public int sid;
	public int nTotalcount;
	public int nCountIndex;
	public int nAmount;
	public byte[] p_N_DataInfo;
	public boolean isLastCMD;
}
