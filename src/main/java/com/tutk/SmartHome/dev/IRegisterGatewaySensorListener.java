/*
 * Callbacks for a gateway's accessory events, each carrying the gateway uid except
 * receive_30_Device_Report. Activity_Add_Sensor_Pairing registers as this listener and acts only
 * on receiveAccessoryAll, where isLastCMD marks the final message of a reply that may come as
 * several calls.
 */
package com.tutk.smarthome.dev;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;

import java.util.ArrayList;

public interface IRegisterGatewaySensorListener {
	void receiveSensorAllType(String uid, ArrayList<Integer> allType);
	void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD);
	void receiveDeleteAccessory(String uid, int amount, int[] aid);
	void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD);
	void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys);
	void receive_29_DevVer(String uid);
	void receive_30_Device_Report();
	void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo);
	void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo);
}
