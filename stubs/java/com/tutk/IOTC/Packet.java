package com.tutk.IOTC;

/**
 * Stand-in for Packet of TUTK's P2P SDK: little-endian conversion of 32-bit ints.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	public static byte[] intToByteArray_Little(int value) {
		return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
	}
}
