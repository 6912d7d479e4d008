package com.tutk.IOTC;

/**
 * Stand-in for AVAPIs of TUTK's AV SDK. No video here: only start-up, shut-down and the version.
 */
public class AVAPIs {

	public static int avInitialize(int maxChannels) {
		return 0;
	}

	public static int avDeInitialize() {
		return 0;
	}

	public static int avGetAVApiVer() {
		return 0x01000000;
	}
}
