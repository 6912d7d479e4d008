/*
 * Maps numeric accessory type IDs to enum constants and back; map searches values() in declaration
 * order and compares each constant's stored ID.
 */
package com.tutk.smarthome.dev.Accessory;

/**
 * AccessoryType - enum
 */
public enum AccessoryType {
	GATEWAY(1),
	LIGHT(2),
	PLUG(3),
	IPCAM(4),
	DOOR_SENSOR(11),
	SMOKE_SENSOR(12),
	WATERLEAK_SENSOR(13),
	PIR_SENSOR(14),
	GAS_SENSOR(15),
	VIBRATE_SENSOR(16),
	IPCAMERA_SENSOR(17),
	LEAK_SENSOR(18),
	AIR_CONDITIONER(19),
	SIREN_SENSOR(20),
    Plug_1_Dayang(21),
    Plug_2_Dayang(22),
    Light_1_Dayang(23),
    Light_2_Dayang(24),
    PIR_1_Dayang(25),
    Door_1_Dayang(26),
    Siren_1_Dayang(33),
    Gateway_1_Dayang(34),
    BOX(35),
	FAN(40),
	Fragrance_Lamp(43),
	Socket(44);
	
	private int type;
	AccessoryType(int type){
		this.type = type;
	}
	
	public static AccessoryType map(int type){
		for(AccessoryType t : AccessoryType.values()){
			if (t.getTypeID() == type)
				return t;
		}
		// Returns null for an ID no constant carries, e.g. map(5).
		return null;
	}

	public int getTypeID(){
		return type;
	}
	
	/**
	 * Enum constants are shared singletons, so this changes the ID that every caller and map see.
	 */
	public void setType(int type ){
		this.type = type;
	}
}
