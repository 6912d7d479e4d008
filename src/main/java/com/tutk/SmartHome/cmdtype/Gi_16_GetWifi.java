package com.tutk.smarthome.cmdtype;

import com.tutk.smarthome.dev.TUTK_Gateway;

public class Gi_16_GetWifi {
	public byte[] pSSID = new byte[32];
	public byte[] pMac_Addr = new byte[6];
	public int pSecurity_Mode;
	public int pEncryption_Type;
	public byte[] pPass_Phrase = new byte[64];

	// Decoded like the cmd 11 SSIDs, so the UI can compare the two.
	public String getSSID() {
		return TUTK_Gateway.byteToUtf8String(pSSID);
	}
}
