/*
 * Passive reply holding a PID, an ACK flag, a data length and raw data.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_1_Passive extends SHACMDRESULT {
	public static class Passive {
		public short usPID;
		public boolean bACK;
		public int nDataLen;
		public byte[] pData;
	}
	public Passive _1_passive = new Passive();
}
