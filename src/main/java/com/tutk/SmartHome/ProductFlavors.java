package com.tutk.smarthome;

public class ProductFlavors {
	// 2 selects the 32-byte SSID field of cmd 15; nothing in this build asks for it.
	public static int BUILD = 1;
}
