package com.tutk.IOTC;

/**
 * Stand-in for AVIOCTRLDEFs of TUTK's AV SDK. The app only declares fields of these nested types.
 */
public class AVIOCTRLDEFs {

	public static class SWifiAp {
	}

	public static class SMsgAVIoctrlListWifiApResp {
	}
}
