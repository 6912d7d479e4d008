/*
 * Defines the numeric command codes used to read ("GET"/"QUERY") or change ("EDIT") a setting on
 * each kind of smart-home device, grouped by device family. In every pair here the read code is
 * odd and its edit code is one higher, so the two can be told apart by parity. The same number
 * stands for different operations in different groups, and sometimes within one group, so a code
 * alone does not identify an operation. The nested PIR enum repeats the PIR constants as typed
 * values.
 */
package com.tutk.smarthome.dev.Accessory.FunctionCode;

public class FUNCTION_CODE
{
	// ***************** public function **************** //
	/******************************* Socket *********************************/
	public	static final	int	Socket_1_GET_STATUS				=	1;
	public	static final	int	Socket_1_EDIT_STATUS			=	2;
	/**
	 * Shares 1 and 2 with Socket_1_GET_STATUS and Socket_1_EDIT_STATUS.
	 */
	public	static final	int	AIRCONDITIONING_SWITCH_STATUS_QUERY	=	1;
	public	static final	int	AIRCONDITIONING_SWITCH_STATUS_EDIT	=	2;
	public	static final	int	SLEEPING_SWITCH_STATUS_QUERY	=	3;
	public	static final	int	SLEEPING_SWITCH_STATUS_EDIT		=	4;
	public	static final	int	PICO_SWITCH_STATUS_QUERY		=	5;
	public	static final	int	PICO_SWITCH_STATUS_EDIT			=	6;
	public	static final	int	DOUBLENET_SWITCH_STATUS_QUERY	=	7;
	public	static final	int	DOUBLENET_SWITCH_STATUS_EDIT	=	8;
	public	static final	int	STATUSTONE_SWITCH_STATUS_QUERY	=	9;
	public	static final	int	STATUSTONE_SWITCH_STATUS_EDIT	=	10;
	public	static final	int	ERROR_STATUS_QUERY				=	11;
	public	static final	int	ERROR_STATUS_EDIT				=	12;
	public	static final	int	TIMING_STATUS_QUERY				=	13;
	public	static final	int	TIMING_STATUS_EDIT				=	14;
	public	static final	int	MODE_CHOOSE_STATUS_QUERY		=	15;
	public	static final	int	MODE_CHOOSE_STATUS_EDIT			=	16;
	/**
	 * Shares 17 and 18 with AIRVOLUME_MODE_STATUS_QUERY and AIRVOLUME_MODE_STATUS_EDIT.
	 */
	public	static final	int	Socket_2_GET_STATUS				=	17;
	public	static final	int	Socket_2_EDIT_STATUS			=	18;
	public	static final	int	AIRVOLUME_MODE_STATUS_QUERY		=	17;
	public	static final	int	AIRVOLUME_MODE_STATUS_EDIT		=	18;
	public	static final	int	WAND_MODE_STATUS_QUERY			=	19;
	public	static final	int	WAND_MODE_STATUS_EDIT			=	20;
	public	static final	int	DEVICE_MODE_STATUS_QUERY		=	21;
	public	static final	int	DEVICE_MODE_STATUS_EDIT			=	22;
	public	static final	int	OTHER_OPERATE_MODE_STATUS_QUERY =	23;
	public	static final	int	OTHER_OPERATE_STATUS_EDIT		=	24;
	public	static final	int	AIRCONDITIONING_SET_TEMPERATURE_QUERY	=	25;
	public	static final	int	AIRCONDITIONING_SET_TEMPERATURE_EDIT	=	26;   
	public	static final	int	TIMING_SWITCH_TIME_QUERY		=	27;
	public	static final	int	TIMING_SWITCH_TIME_EDIT			=	28;
	/**
	 * 29 and 30 are not assigned, so the outside-temperature pair starts at 31.
	 */
	public	static final	int	OUTSIDE_TEMPERATURE_QUERY		=	31;
	public	static final	int	OUTSIDE_TEMPERATURE_EDIT		=	32;
	/******************************* GATEWAY **********************************/
	public	static final	int	GATEWAY_GET_ALARM_MODE			=	3;
	public	static final	int	GATEWAY_EDIT_ALARM_MODE			=	4;
	public	static final	int	GATEWAY_GET_QUERYALERT			=	5;
	public	static final	int	GATEWAY_EDIT_MODIFYALERT		=	6;
	// ***************** DayangHome function **************** //
	public	static final	int	Dayang_CMD_GET_Schedule			=	151;
	public	static final	int	Dayang_CMD_EDIT_Schedule		=	152;
	public	static final	int	Dayang_CMD_GET_AutoLightColor	=	153;
	public	static final	int	Dayang_CMD_EDIT_AutoLightColor	=	154;
	// ***************** Ameba_Home function **************** //
	public	static final	int	Ameba_CMD_GET_Schedule			=	151;
	public	static final	int	Ameba_CMD_EDIT_Schedule			=	152;
	// ***************** WiFi Socket function**************** //
	public	static final	int	Socket_GET_CONNECT_STATUS	=	3;
	public	static final	int	Socket_EDIT_CONNECT_STATUS	=	4;
	// ***************** WiFi PLUG function ***************** //
	public	static final	int	PLUG_GET_ISONOFF		=	1;
	public	static final	int	PLUG_EDIT_ISONOFF		=	2;
	public	static final	int	PLUG_GET_Watt			=	3;
	public	static final	int	PLUG_EDIT_Watt			=	4;
	public	static final	int	PLUG_GET_Ampere			=	5;
	public	static final	int	PLUG_EDIT_Ampere		=	6;
	public	static final	int	PLUG_GET_Volt			=	7;
	public	static final	int	PLUG_EDIT_Volt			=	8;
	// ***************** WiFi PIR function ***************** //
	public	static final	int	PIR_GET_ISONOFF			=	1;
	public	static final	int	PIR_EDIT_ISONOFF		=	2;
	public	static final	int	PIR_GET_STATUS			=	3;
	public	static final	int	PIR_EDIT_STATUS			=	4;
	public	static final	int	PIR_GET_Trigger			=	5;
	public	static final	int	PIR_EDIT_Trigger		=	6;
	public	static final	int	PIR_GET_Alarm			=	7;
	public	static final	int	PIR_EDIT_Alarm			=	8;
	public	static final	int	PIR_GET_SOS				=	9;
	public	static final	int	PIR_EDIT_SOS			=	10;
	public	static final	int	PIR_GET_Power			=	11;
	public	static final	int	PIR_EDIT_Power			=	12;
	public	static final	int	PIR_GET_TRIGGERED_TIME	=	13;
	public	static final	int	PIR_EDIT_TRIGGERED_TIME	=	14;
	// ********  WiFi Fan function ********* //
	public	static final	int 	FAN_GET_ISONOFF					=	1;
	public	static final	int 	FAN_EDIT_ISONOFF				=	2;
	public	static final	int 	FAN_GET_WIRED_STATUS			=	3;
	public	static final	int 	FAN_EDIT_WIRED_STATUS			=	4;
	public	static final	int 	FAN_GET_AIR_VOLUME				=	5;
	public	static final	int 	FAN_EDIT_AIR_VOLUME				=	6;
	public	static final	int 	FAN_GET_COUNTDOWN_TIME			=	7;
	public	static final	int 	FAN_EDIT_COUNTDOWN_TIME			=	8;
	public	static final	int 	FAN_GET_SCHEDULE_SYNC			=	9;	
	public	static final	int 	FAN_EDIT_SCHEDULE_SYNC			=	10;	
	public	static final	int 	FAN_GET_COUNTDOWN_STATUS		=	11;
	public	static final	int 	FAN_EDIT_COUNTDOWN_STATUS		=	12;
	public	static final	int 	FAN_GET_SCHEDULE_ISONOFF		=	17;
	public	static final	int 	FAN_EDIT_SCHEDULE_ISONOFF		=	18;
	// ***************** Fan and Light function ***************** //
	public	static final	int FAN_AND_LIGHT_GET_ISONOFF				=	13;
	public	static final	int FAN_AND_LIGHT_EDIT_ISONOFF				=	14;
	public	static final	int FAN_AND_LIGHT_GET_Brightness			=	15;
	public	static final	int FAN_AND_LIGHT_EDIT_Brightness			=	16;
	// ********  WiFi Light function ********* //
	public	static final	int 	LIGHT_GET_ISONOFF				=	1;
	public	static final	int 	LIGHT_EDIT_ISONOFF				=	2;
	public	static final	int 	LIGHT_GET_Brightness			=	3;
	public	static final	int 	LIGHT_EDIT_Brightness			=	4;
	public	static final	int 	LIGHT_GET_Color					=	5;
	public	static final	int 	LIGHT_EDIT_Color				=	6;
	public	static final	int 	LIGHT_GET_HUE					=	9;
	public	static final	int 	LIGHT_EDIT_HUE					=	10;
	public	static final	int 	LIGHT_GET_Saturation			=	11;
	public	static final	int 	LIGHT_EDIT_Saturation			=	12;
	public	static final	int 	LIGHT_GET_Color_Temperature		=	13;
	public	static final	int 	LIGHT_EDIT_Color_Temperature	=	14;
	public	static final	int 	LIGHT_Get_AutomaticColor		=	15;
	public	static final	int 	LIGHT_EDIT_AutomaticColor		=	16;
	// ********  WiFi Fragrance function ********* //	
	public	static final	int 	Fragrance_GET_ISONOFF			=	1;
	public	static final	int 	Fragrance_EDIT_ISONOFF			=	2;
	public	static final	int 	Fragrance_GET_WIRED_STATUS		=	3;
	public	static final	int 	Fragrance_EDIT_WIRED_STATUS		=	4;
	public	static final	int 	Fragrance_GET_AIR_VOLUME		=	5;
	public	static final	int 	Fragrance_EDIT_AIR_VOLUME		=	6;
	public	static final	int 	Fragrance_GET_COUNTDOWN_TIME	=	7;
	public	static final	int 	Fragrance_EDIT_COUNTDOWN_TIME	=	8;
	public	static final	int 	Fragrance_GET_SCHEDULE_SYNC		=	9;	
	public	static final	int 	Fragrance_EDIT_SCHEDULE_SYNC	=	10;	
	public	static final	int 	Fragrance_GET_COUNTDOWN_STATUS	=	11;
	public	static final	int 	Fragrance_EDIT_COUNTDOWN_STATUS	=	12;
	/**
	 * The fragrance group uses 1 to 12 plus 19 and 20, and leaves 13, 14, 17 and 18 for the
	 * aromatherapy-light codes below.
	 */
	public	static final	int 	Fragrance_GET_SCHEDULE_ISONOFF	=	19;
	public	static final	int 	Fragrance_EDIT_SCHEDULE_ISONOFF	=	20;
	// ***************** Aromatherapy Light function ***************** //
	public	static final	int Fragrance_AND_LIGHT_GET_ISONOFF		=	17;
	public	static final	int Fragrance_AND_LIGHT_EDIT_ISONOFF		=	18;
	public	static final	int Fragrance_AND_LIGHT_GET_Brightness		=	13;
	public	static final	int Fragrance_AND_LIGHT_EDIT_Brightness		=	14;
	
	/**
	 * Each constant carries the same value as the matching PIR_ int above. For example,
	 * GET_Alarm.getInt() returns 7, like PIR_GET_Alarm.
	 */
	public static enum PIR
	{
		GET_ISONOFF(1),
		EDIT_ISONOFF(2),
		GET_STATUS(3),
		EDIT_STATUS(4),
		GET_Trigger(5),
		EDIT_Trigger(6),
		GET_Alarm(7),
		EDIT_Alarm(8),
		GET_SOS(9),
		EDIT_SOS(10),
		GET_Power(11),
		EDIT_Power(12),
		GET_TRIGGERED_TIME(13),
		EDIT_TRIGGERED_TIME(14);
		
		/**
		 * Enum constants are single shared instances, so this field is global state for each
		 * constant.
		 */
		private int nFunctionCode;
		
		/**
		 * Changes the code for every user of that constant, for the life of the process, not only
		 * for the caller.
		 */
		public void setFunctionCode(int nFC)
		{
			nFunctionCode = nFC;
		}
		
		public int getInt()
		{
			return nFunctionCode;
		}
		
		/**
		 * A constant declared without an argument would get the default code 0.
		 */
		PIR(){
		}
		
		PIR(int functioncode){
			nFunctionCode = functioncode;
		}
	}
	
	// TUTK_CMD_GET_Name
	// TUTK_CMD_EDIT_FW_VERSION
	// TUTK_CMD_GET_FW_VERSION
	// TUTK_CMD_EDIT_FW_UPGRADE
	// TUTK_CMD_GET_FW_UPGRADE
	public	static final	int 	TUTK_CMD_GET_FW_VERSION				=	0xf9;
	public	static final	int 	TUTK_CMD_EDIT_FW_VERSION			=	0xfa;	
	public	static final	int 	TUTK_CMD_GET_FW_UPGRADE			=	0xfb;
	public	static final	int 	TUTK_CMD_EDIT_FW_UPGRADE			=	0xfc;
	public	static final	int 	TUTK_CMD_GET_Name					=	0xfd;
	public	static final	int 	TUTK_CMD_EDIT_Name					=	0xfe;
}
