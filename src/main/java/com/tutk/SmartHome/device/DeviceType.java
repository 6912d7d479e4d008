/*
 * Maps small integer device-type codes to a display label and a drawable resource id for the UI.
 * The int constants are the keys. The nested TypeUtil holds two independent static lookups that
 * switch over the same codes, so adding a type needs a constant plus a case in both methods.
 */
package com.tutk.SmartHome.device;

import com.tutk.SmartHome.R;

public class DeviceType {
	
	/**
	 * Type codes are not contiguous: 1 to 4, 11 to 16, then 20, 40 and 43. They cannot be used
	 * directly as array indexes.
	 */
	public static final int GATEWAY = 1;
	public static final int LIGHT = 2;
	public static final int PLUG = 3;
	public static final int IPCAM = 4;
	public static final int DOOR_SENSOR = 11;
	public static final int SMOKE_SENSOR = 12;
	public static final int WATER_SENSOR = 13;
	public static final int PIR_SENSOR = 14;
	public static final int GAS_SENSOR = 15;
	public static final int VIBRATE_SENSOR = 16;
	public static final int SIREN_SENSOR = 20;
	public static final int FAN = 40;
	public static final int FRAGRANCE_LAMP = 43;
	
	/**
	 * Stateless helper whose static methods need no setup before they are called.
	 */
	public static class TypeUtil{
		
		/**
		 * Returns the English label for a type code, or null for any code without a case. For
		 * example, getTypeStr(5) is null, so callers that display the result must handle null.
		 */
		public static String getTypeStr(int type)
		{
			String type_str = null;
		    switch (type) {
		        case GATEWAY:
		        	type_str = "Gateway";
		            break;
		        case LIGHT:
		        	type_str = "Lighting";
		            break;
		        case PLUG:
		        	type_str = "Plug";
		            break;
		        case IPCAM:
		        	type_str = "IP Cam";
		            break;
		        case SIREN_SENSOR:
		        	type_str = "Siren";
		            break;
		        case DOOR_SENSOR:
		        	type_str = "Door";
		            break;
		        case PIR_SENSOR:
		        	type_str = "Pir";
		            break;
		        case WATER_SENSOR:
		        	type_str =  "Water";
		            break;
		        case SMOKE_SENSOR:
		        	type_str = "Smoke";
		            break;
		        case GAS_SENSOR:
		        	type_str = "Gas";
		            break;
		        case VIBRATE_SENSOR:
		        	type_str = "Vibration";
		            break;
		        case FAN:
		        	type_str = "Fan & Light";
		            break;
		        case FRAGRANCE_LAMP:
		        	type_str = "Diffuser";
		            break;
		        default:
		            break;
		    }
		    return type_str;
		}
		
		/**
		 * Returns an R.drawable id for a type code. The switch has no default, so an unknown code
		 * keeps the initial 0, which Android never uses as a valid resource id.
		 */
		public static int getTypeIconRes(int type){
			int icon_res = 0;
		    switch (type) {
		        case GATEWAY:
		        	icon_res = R.drawable.btn_gateway;
		            break;
		        case LIGHT:
		        	icon_res = R.drawable.btn_lighting;
		            break;
		        case PLUG:
		        	icon_res = R.drawable.btn_plug;
		            break;
		        case IPCAM:
		        	icon_res = R.drawable.btn_ipcam;
		            break;
		        case SIREN_SENSOR:
		        	icon_res = R.drawable.btn_siren;;
		            break;
		        case DOOR_SENSOR:
		        	icon_res = R.drawable.btn_door;;
		            break;
		        case PIR_SENSOR:
		        	icon_res = R.drawable.btn_pir;;
		            break;
		        case WATER_SENSOR:
		        	icon_res = R.drawable.btn_water;;
		            break;
		        case SMOKE_SENSOR:
		        	icon_res = R.drawable.btn_smoke;;
		            break;
		        case GAS_SENSOR:
		        	icon_res = R.drawable.btn_gas;;
		            break;
		        case VIBRATE_SENSOR:
		        	icon_res = R.drawable.btn_vibration;;
		            break;
		        case FAN:
		        	icon_res = R.drawable.btn_fan;
		        	break;
		        case FRAGRANCE_LAMP:
		        	icon_res = R.drawable.btn_fragrance;
		        	break;
		    }
		    return icon_res;
		}
	}
}
