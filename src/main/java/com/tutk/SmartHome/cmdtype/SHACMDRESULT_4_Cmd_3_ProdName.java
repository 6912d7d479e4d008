/*
 * Product name reply holding a name length and the raw name bytes.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_3_ProdName extends SHACMDRESULT {
	public static class ProdName {
		public int nNameLen;
		public byte[] pName;
	}
	public ProdName _3_prod_name = new ProdName();
}
