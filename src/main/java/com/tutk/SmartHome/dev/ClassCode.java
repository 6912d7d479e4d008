/*
 * Device class codes, each constant paired with its numeric code; getValue gives the number and
 * map turns a number back into a constant.
 */
package com.tutk.smarthome.dev;

public enum ClassCode {
	UNKNOWN(0),
	IP_Camera(0x3FF),
	SmartPowerStrip(0x0FF),
	SmartOutlet(0x0FE),
	SmartIRRemote(0x0FD),
	SmartOutlet_STT_TypeA(0x0FC),
	SmartOutlet_STT_TypeB(0x0FB),
	AbocomOutlet(0x0FA),
	Bilink4channelowerstrip(0x0F9),
	TUTKGateway(0x0F4),
	Sampo_AIR_CONDITIONER(0x0F3),
	TUTK_Plug(0x0F2),
	TUTK_Light(0x0F1),
	TUTK_PIR(0x0EF),
	TUTK_Door(0x0EE),
	TUTK_Water(0x0ED),
	TUTK_Smoke(0x0EC),
	TUTK_Siren(0x0EB),
	TUTK_Gas(0x0EA),
	TUTK_Vibrate(0x0E9),
	Plug_1_Dayang(0x0E8),
	Plug_2_Dayang(0x0E7),
	Light_1_Dayang(0x0E6),
	Light_2_Dayang(0x0E5),
	Door_1_Dayang(0x0E4),
	PIR_1_Dayang(0x0E3),
	FAN(0xAA0),
	Fragrance_Lamp(0xAA1);

	private final int value;

	ClassCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear scan over values(); every code is distinct, so at most one matches. Example:
	 * map(0x0F4) gives TUTKGateway, while an unlisted code such as 0x0F5 falls through to UNKNOWN.
	 */
	public static ClassCode map(int value) {
		for (ClassCode c : values()) {
			if (c.value == value)
				return c;
		}
		return UNKNOWN;
	}
}
