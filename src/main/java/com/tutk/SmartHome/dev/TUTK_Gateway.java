/*
 * Keeps the client side of one smart-home gateway reached over an RDT channel. The cmd* methods
 * pass requests to the shared mIotcHACtrl controller, keyed by mstrUid. onReadFromRDTChannel
 * splits each received buffer into command frames, parses each frame into a typed result and hands
 * it to one of four listener fields. The connection callbacks log and then defer to SmartDevBase.
 * State carried across frames is wifilist (built up over paged wifi-list replies), pAllType
 * (rebuilt from type-list replies), accessoryItemsTotal (carried across paged accessory replies)
 * and mIotcHACtrl.devVer, which version replies set and which later frame parsing and packing
 * read.
 */
package com.tutk.smarthome.dev;

import android.text.TextUtils;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.ConnectionObserver;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TUTK_Gateway extends SmartDevBase implements ConnectionObserver
{	
	/**
	 * Both init and initWithDb copy this constant into mDevPID.
	 */
	public final static int STT_UART_Protocol_PID = 512 - 268;	// STT UART Protocol                                                                                                                                                                                                                     
	public static final String TAG = "TUTK_Gateway";
	public static final String GGTAG = "Gianni_Get";

	/**
	 * The listener fields are optional: every receive branch checks for null before calling one. A
	 * missing listener drops only that notification, and the frame is still parsed and consumed.
	 */
	public IRegisterGatewayWIFIListener 	delegate_Gateway_Wifi;
	public IRegisterGatewayPassWordListener delegate_Gateway_PassWord;
	public IRegisterGatewaySettingListener	delegate_Gateway_Setting;
	public IRegisterGatewaySensorListener		delegate_Gateway_Sensor;

	protected static final String CHARSET = "UTF-16LE";

	public short mDevPID;
	public boolean mbON;
	/**
	 * Built up across the pages of wifi-list replies and emptied only by cmd11GetWifiList. It is
	 * handed to the listener by reference once the last page arrives, so later pages from a new
	 * scan change the same list the listener holds.
	 */
	public List<_11_Wifilist> wifilist = new ArrayList<_11_Wifilist>();
	/**
	 * Post-incremented by cmd11GetWifiList, so the first request sends 1 and the next sends 2. As
	 * a short it wraps from 32767 to -32768.
	 */
	public short cmd11SessionID = 1;		//cmd 11 的session id 

	public boolean isredlight = false;

	public boolean state1 = false;
	public boolean state2 = false;

	/**
	 * Holds the accessory array parsed from page 0 of a paged add or get-items reply. Later pages
	 * pass it to the Add parser, and it is reset to null after the page whose index is nTotalcount
	 * - 1.
	 */
	public Accessory[] accessoryItemsTotal = null;

	public ArrayList<Accessory> pAccessory = null;
	/**
	 * Rebuilt from type-list replies that report at least one type.
	 */
	public ArrayList<AccessoryType> pAllType = null;
	public int nType = -1;

	/**
	 * Both lists are created here, so the reply handlers can clear or append without a null check.
	 */
	public TUTK_Gateway(){
		super();
		pAccessory = new ArrayList<Accessory>();
		pAllType = new ArrayList<AccessoryType>();
	}

	/**
	 * Only logs; it releases nothing.
	 */
	public void dealloc()
	{
		Glog.D(TAG, "dealloc" + mstrUid);
	}

	/**
	 * Sets mDevPID and only then delegates to the base init.
	 */
	@Override
	public void init()
	{
		Glog.D(TAG, "init" + mstrUid);
		mDevPID = STT_UART_Protocol_PID;

		super.init();
	}

	@Override
	public void initWithDb(String uid, ClassCode usClassCode, String strProdName, String strName, String strPwd, int nSmartLocId)
	{
		super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
		Glog.D(TAG, "initWithDb" + mstrUid);

		mDevPID = STT_UART_Protocol_PID;

		super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
	}

	/**
	 * 调用连接的函数
	 * 
	 * @param time_in_ms
	 */
	@Override
	public void connect(int time_in_ms)
	{

		Glog.D(TAG, "UID:" + mstrUid + "connect " + "with TimeOut:" + time_in_ms );

		super.connect(time_in_ms);
	}

	@Override
	public void disconnect()
	{

		Glog.D(TAG, "UID:" + mstrUid + "," + "disconnect");
		super.disconnect();
	}

	// IOTC connect timeout
	@Override
	public void timeoutIOTCConnect()
	{
		Glog.D(TAG, "UID:" + mstrUid + "," + "timeoutIOTCConnect");
		super.timeoutIOTCConnect(null);
	}

	// IOTC connect finish
	@Override
	public void didFinishIOTCConnect(String strUid, int sessionID)
	{
		Glog.D(TAG, "UID:" + mstrUid + "," + "didFinishIOTCConnect " + "SID:" + sessionID);
		super.didFinishIOTCConnect(strUid, sessionID);
	}

	@Override
	public void timeoutRDTConnect()
	{
		Glog.D(TAG, "UID:" + mstrUid + "," + "timeoutRDTConnect");
		super.timeoutRDTConnect(null);
	}

	@Override
	public void didFinishRDTConnect(String strUid, int channelID, int sessionID)
	{
		Glog.D(TAG, "UID:" + mstrUid + "," + "didFinishRDTConnect " + "idRDT:" + channelID);
		super.didFinishRDTConnect(strUid, channelID, sessionID);
	}

	@Override
	public void onUpdateSessionCheck(String strUid, int sessionID, int retVal1, int retVal2, Object pointer){
		Glog.D(TAG, "UID:" + mstrUid + "onUpdateSessionCheck..." + ",sessionID:" + sessionID  );

		super.onUpdateSessionCheck(strUid, sessionID, retVal1, retVal2, pointer);

	}

	/**
	 * Reads bytes 1 and 2 as two ASCII decimal digits and returns the number through valResult[0].
	 * For pData {x,'0','7',...} the string "07" gives 7. Needs at least 3 bytes and a caller array
	 * of length 1 or more; Integer.valueOf throws NumberFormatException if the bytes are not
	 * digits.
	 */
	public void getAddress( byte[] pData, int[] valResult)
	{
		byte[] address = new byte[]{'0','0'};
		address[0] = pData[1];
		address[1] = pData[2];

		String pAddr = new String (address);
		int value = Integer.valueOf(pAddr);

		valResult[0] = value;
	}

	/**
	 * Takes bytes 1-2 as the address string and bytes 3-4 as the channel string, so pData
	 * {x,'1','2','0','3'} yields ["12","03"]. Both strings are inserted at positions 0 and 1,
	 * ahead of anything already in arrResult. Needs at least 5 bytes.
	 */
	public void getAddressAndChannel (byte[] pData, ArrayList arrResult){
		byte[] address = new byte[]{'0','0'};
		address[0] = pData[1];
		address[1] = pData[2];
		String pAddr = new String (address);
		arrResult.add(0, pAddr);

		byte[] channel = new byte[] {'0','0'};
		channel[0] = pData[3];
		channel[1] = pData[4];

		String pChannel = new String (channel);
		arrResult.add(1, pChannel);

	}

	// receive
	@Override
	public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff)
	{

		Glog.E(GGTAG, "TUTK_Gateway--onReadFromRDTChannel:"+Glog.getGianni_byte10String(read_buff));
		Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "---TUTK------onReadFromRDTChannel");

		byte[] read_buffs;

		IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut;
		int idx = 0;
		// The loop treats each returned entry as the byte length of the next frame, in buffer
		// order.
		int[] rdtCMDIndex = IOTCHomeAutomationCtrl.checkRDTRecvData(mIotcHACtrl.devVer, read_buff.length, read_buff);

		for( int iCMDNum = 0; iCMDNum < rdtCMDIndex.length; iCMDNum++ ) {
			// Stops at the first negative length or at a length that runs past the bytes left. For
			// a 30-byte buffer with lengths {12, 20}, bytes 0-11 form the first frame, idx becomes
			// 12, and the second frame would need 20 bytes but only 18 remain, so the loop ends.
			if( rdtCMDIndex[iCMDNum] < 0 || read_buff.length - idx < rdtCMDIndex[iCMDNum] ) break;

			read_buffs = new byte[rdtCMDIndex[iCMDNum]];
			try {
				System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[iCMDNum]);
			} catch (IndexOutOfBoundsException e) {
				Glog.E(GGTAG, "TUTK_GatewayIndexOutOfBoundsException:"+e);
			}
			// Advancing idx by the frame length makes the next copy start where this frame ended.
			idx+=rdtCMDIndex[iCMDNum];

			// The result type is an inner class, so it is created through the controller instance.
			pDataOut = mIotcHACtrl.new SHACMDRESULTALL();
			// A frame that fails to parse, or parses to no data, is skipped without any
			// notification.
			if(IOTCHomeAutomationCtrl. parseRDTRecvData(mIotcHACtrl.devVer, read_buffs.length, read_buffs, pDataOut) && pDataOut.data != null){                                                                                   
				Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****pDataOut.data.operation--:" + pDataOut.data.operation);
				switch (pDataOut.data.operation) {
				case TYPE_7_CLIENT_AUTHENTICATION:{
					Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "*****************************************************************************");
					Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****收到了--收到了--收到了");
					SHACMDRESULT_4_Cmd_7_Client_Authentication newData = (SHACMDRESULT_4_Cmd_7_Client_Authentication)pDataOut.data;
					Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****pResponse:"+(int)newData._7_password.pResponse);
					if (null != delegate_Gateway_PassWord) {
						// A response byte of 1 maps to true; every other value maps to false.
						delegate_Gateway_PassWord.receiveGatewayPassWord(mstrUid, pDataOut.data.operation,(newData._7_password.pResponse == 1)?true:false);
					}
				}	
				break;  

				case TYPE_8_CHANGE_PASSWORD:{

					SHACMDRESULT_4_Cmd_8_Change_Password newData = (SHACMDRESULT_4_Cmd_8_Change_Password)pDataOut.data;

					if (null != delegate_Gateway_Setting) {
						// Same rule as authentication: only a response of 1 counts as success.
						delegate_Gateway_Setting.receiveGatewaySetting(mstrUid, pDataOut.data.operation,(newData._8_change_password.pChange_Password_Response == 1)?true:false);
					}

				}	
				break;  

				case TYPE_11_GET_WIFI_LIST:{

					SHACMDRESULT_4_Cmd_11_Get_Wifi_List newData = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List)pDataOut.data;

					// Entries are added only when the reply reports at least one network. The SSID
					// is decoded as UTF-8, while security is copied byte per char up to the first
					// NUL.
					if( newData._11_get_wifi_list.nAmount > 0 && newData._11_get_wifi_list.nAmount >= 0){
						for(int i = 0; i < newData._11_get_wifi_list.pCMD11WifiInfo.size(); i++){
							_11_Wifilist buff = new _11_Wifilist();
							buff.mSSID = byteToUtf8String(newData._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID);
							buff.mSecurity = byteToString(newData._11_get_wifi_list.pCMD11WifiInfo.get(i).pSecurity);
							buff.nSignal = newData._11_get_wifi_list.pCMD11WifiInfo.get(i).nSignal;
							buff.nWhich = 0;
							// Once buff is added, contains(buff) holds, so the inner loop adds
							// each reply entry at most once.
							if(wifilist.size() == 0){
								wifilist.add(buff);
							}else{
								for(int j = 0; j < wifilist.size(); j++){
									if(!wifilist.contains(buff)){
										wifilist.add(buff);
									}
								}
							}
						}
					}

					// nRespIndex is zero-based, so with nRespTotal 3 the listener gets the
					// accumulated list only after index 2 arrives. Earlier pages only append.
					if(newData._11_get_wifi_list.nRespTotal == newData._11_get_wifi_list.nRespIndex + 1) {
						if (delegate_Gateway_Wifi != null && wifilist != null) {
							delegate_Gateway_Wifi.receiveWiFilist(mstrUid, wifilist);
						}
					}

				}
				break;


				case TYPE_15_NEW_SET_WIFI_PARAMETER:{

					SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter newData = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter)pDataOut.data;

					if (null != delegate_Gateway_Wifi) {
						// The response value goes to the listener as received, without mapping it
						// to a boolean.
						delegate_Gateway_Wifi.receivesetWiFiResponse(mstrUid, newData._15_new_set_wifi_parameter.pResponse);
					}
				}	
				break; 


				case TYPE_16_GET_WIFI_PARAMETER:{

					SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter newData = (SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter)pDataOut.data;
					if (null != delegate_Gateway_Wifi) {
						delegate_Gateway_Wifi.receivesetGetWiFi(mstrUid, newData._16_get_wifi_parameter);
					}

				}	
				break; 
				case TYPE_17_GET_ALL_TYPE:{
					SHACMDRESULT_4_Cmd_17_GetAllType newData = (SHACMDRESULT_4_Cmd_17_GetAllType) pDataOut.data;
					// A reply with zero types leaves the previous pAllType untouched instead of
					// clearing it.
					if(newData._17_get_all_type.nNumOfGetAllType > 0) {
						pAllType.clear();
						AccessoryType type;
						for(int i = 0; i < newData._17_get_all_type.pGetAllType.size(); i++){
							type = AccessoryType.map(newData._17_get_all_type.pGetAllType.get(i).intValue());
							// IDs that map to no AccessoryType are skipped, and mapped types not
							// named in the switch fall to default, so pAllType can be shorter than
							// the reply.
							if(type==null)
								continue;
							switch (type){
								case GATEWAY:
									pAllType.add(AccessoryType.GATEWAY);
									break;
								case LIGHT:
									pAllType.add(AccessoryType.LIGHT);
									break;
								case PLUG:
									pAllType.add(AccessoryType.PLUG);
									break;
								case DOOR_SENSOR:
									pAllType.add(AccessoryType.DOOR_SENSOR);
									break;
								case SMOKE_SENSOR:
									pAllType.add(AccessoryType.SMOKE_SENSOR);
									break;
								case WATERLEAK_SENSOR:
									pAllType.add(AccessoryType.WATERLEAK_SENSOR);
									break;
								case PIR_SENSOR:
									pAllType.add(AccessoryType.PIR_SENSOR);
									break;
								case GAS_SENSOR:
									pAllType.add(AccessoryType.GAS_SENSOR);
									break;
								case VIBRATE_SENSOR:
									pAllType.add(AccessoryType.VIBRATE_SENSOR);
									break;
								case Plug_1_Dayang:
									pAllType.add(AccessoryType.Plug_1_Dayang);
									break;
								case Plug_2_Dayang:
									pAllType.add(AccessoryType.Plug_2_Dayang);
									break;
								case Door_1_Dayang:
									pAllType.add(AccessoryType.Door_1_Dayang);
									break;
								case Fragrance_Lamp:
									Glog.E(TAG ,"---TYPE_17_GET_ALL_TYPE----****Fragrance_Lamp----------------------------");;
									pAllType.add(AccessoryType.Fragrance_Lamp);
									break;
								case FAN:
									Glog.E(TAG ,"---TYPE_17_GET_ALL_TYPE----****FAN----------------------------");;
									pAllType.add(AccessoryType.FAN);
									break;
								case Socket:
									Glog.E(TAG ,"---TYPE_17_GET_ALL_TYPE----****Socket----------------------------");;
									pAllType.add(AccessoryType.Socket);
									break;
								default:
									break;
							}
						}
					}
					// The listener gets the raw ID list from the reply, not the filtered pAllType,
					// and is called even when the count is 0.
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receiveSensorAllType(mstrUid, newData._17_get_all_type.pGetAllType);
					}
				}
				break;

				case TYPE_19_ADD_ACCESSORY_ITEMS:{

					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;
					Glog.E(GGTAG, "Add Accessory Items : "+newData.nAmount);
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0) {
						byte[] read_buffer = newData.p_N_DataInfo;
						try {
							// Page 0 starts a new accumulation. For nTotalcount 3, page 0 stores
							// its array, page 1 passes that stored array to the Add parser, and
							// page 2 does the same and then clears it. Later pages do not replace
							// the stored array.
							if(newData.nCountIndex == 0) {
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, newData.nAmount, read_buffer);
								accessoryItemsTotal = accessoryItems;
							} else {
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, newData.nAmount, read_buffer, accessoryItemsTotal);
								if(newData.nCountIndex == newData.nTotalcount - 1) {
									accessoryItemsTotal = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// This reply's pairing status is passed through; the get-items and
					// combined-list branches pass the constants 1 and 0 in that position instead.
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receiveAccessoryAll(
								mstrUid,
								newData.nParingStatus,
								newData.nAmount,
								accessoryItems,
								newData.isLastCMD);
					}
				}
				break;

				case TYPE_20_DELETE_ACCESSORY_ITEMS:{
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;

					int[] nAIDs = null;
					if(newData.nAmount > 0){
						byte[] read_buffer = newData.p_N_DataInfo;
						// Each data byte becomes one accessory ID read as unsigned, so 0xC8 gives
						// 200. The array length follows the buffer length, not nAmount.
						nAIDs = new int[read_buffer.length];
						for (int i = 0; i < read_buffer.length; i++) {
							nAIDs[i] = read_buffer[i] & 0xff;
						}
					}

					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receiveDeleteAccessory(
								mstrUid,
								newData.nAmount,
								nAIDs);
					}

				}
				break;

				case TYPE_24_GET_ACCESSORY_ITEMS:{

					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;
					Glog.E(GGTAG, "Get Accessory Items : "+newData.nAmount);
					Glog.E("toco", "Get Accessory +++TYPE_24_GET_ACCESSORY_ITEMS-----"+"Get Accessory Items :"+newData.nAmount);

					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0) {
						byte[] read_buffer = newData.p_N_DataInfo;
						try {
							Glog.E("toco","Get Accessory +++TYPE_24_GET_ACCESSORY_ITEMS-----"+"read_buffer:"+BluetoothUtils.byteArray2HexStr(read_buffer));
							if(newData.nCountIndex == 0) {
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, newData.nAmount, read_buffer);
								accessoryItemsTotal = accessoryItems;
							} else {
								accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, newData.nAmount, read_buffer, accessoryItemsTotal);
								if(newData.nCountIndex == newData.nTotalcount - 1) {
									accessoryItemsTotal = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
					Glog.E("toco", "Get Accessory +++TYPE_24_GET_ACCESSORY_ITEMS-----"+"uid:"+strUid);
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receiveAccessoryAll(
								mstrUid,
								1,
								newData.nAmount,
								accessoryItems,
								newData.isLastCMD);
					}
				}
				break;

				case TYPE_27_QUERY_FUNCTION:{
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;

					byte[] read_buffer = null;
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0) {

						read_buffer = newData.p_N_DataInfo;

						try {
							accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid, newData.nAmount, read_buffer);
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// read_buffer is null when nAmount is 0. The raw-buffer callback always runs
					// before the parsed-accessory callback.
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(
								mstrUid,
								newData.nAmount,
								read_buffer,
								newData.isLastCMD);
						delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(
								mstrUid,
								newData.nAmount,
								accessoryItems);
					}

				}
				break;

				case TYPE_28_EDIT_QUERY_FUNCTION:{
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE newData = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;

					byte[] read_buffer = null;
					Accessory[] accessoryItems = null;
					if(newData.nAmount > 0) {

						read_buffer = newData.p_N_DataInfo;

						try {
							accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid, newData.nAmount, read_buffer);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// Same flow as the query branch: raw bytes go to the listener first, then the
					// parsed accessories.
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(
								mstrUid,
								newData.nAmount,
								read_buffer,
								newData.isLastCMD);

						delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(
								mstrUid,
								newData.nAmount,
								accessoryItems);

					}

				}
				break;

				case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION: {
					Glog.E("toco", "get"+"+++TYPE_29_QUERY_DEVICE_VERSION_FUNCTION-----"+"uid:"+strUid);
					SHACMDRESULT_4_Cmd_29_DevVersion newData = (SHACMDRESULT_4_Cmd_29_DevVersion) pDataOut.data;

					// Stored before anything else, so any frames left in this same buffer, and all
					// later reads and packed commands, use the reported version.
					mIotcHACtrl.devVer = newData._29_usDevVersion;

					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receive_29_DevVer(mstrUid);
					}

					// Build a quick setting request (operation 2, stage 3); it is only logged here
					short operation = 2;
					byte stage = 3;
					short cmdlen = 2;
					byte[] cmdBody = new byte[2];
					cmdBody[0] = (byte) 0xFF;
					cmdBody[1] = (byte) 0;

					// Packs with the devVer just stored, so the frame layout follows the version
					// this reply reported.
					byte[] pBuff  = IOTCHomeAutomationCtrl.makeCmdData(mIotcHACtrl.devVer, operation, stage, cmdlen, cmdBody);

					// Writes each byte as "0xNN " into one debug line.
					String debug1 = "RDT write: "; for (byte v: pBuff) { debug1 += String.format("0x%02X ", v); } Glog.D(TAG, debug1);
				}
				break;
				case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function new30Data = (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function) pDataOut.data;
					byte[] _030_read_buffer = null;
				            
                    if(new30Data.nAmount > 0) {

                        _030_read_buffer = new30Data.p_N_DataInfo;

                    }

                    // Merges the report into the shared AllDeviceList accessory list before the
                    // local parse. It is called even when nAmount is 0 and the buffer is null.
                    AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid, AllDeviceList.mAccessoryList, new30Data.nAmount, _030_read_buffer);

                    ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();

                    AccessoryDataInfo accessoryDataInfo;
                    int index = 0;
                    // Each record has a 1-byte AID, a 4-byte little-endian type, a 1-byte function
                    // code, a 1-byte count, then that many 2-byte values, so a record is at least
                    // 7 bytes. Bytes 05 03000000 02 01 3412 give AID 5, type map(3), code 2 and
                    // one value 0x1234.
                    while (_030_read_buffer != null && _030_read_buffer.length - index >= 7) {

                        accessoryDataInfo = new AccessoryDataInfo();

                        accessoryDataInfo.nAID = _030_read_buffer[index] & 0xff;
                        index++;
						byte[] bType = new byte[4];
						System.arraycopy(_030_read_buffer, index, bType, 0, 4);
                        accessoryDataInfo.nAccessoryType = AccessoryType.map(Packet.byteArrayToInt_Little(bType));
						index += 4;
                        accessoryDataInfo.nFunctionCode = _030_read_buffer[index] & 0xff;
						index++;
                        accessoryDataInfo.nFunctionCodeAmount = _030_read_buffer[index] & 0xff;
						index++;
						// A record whose value list runs past the buffer ends parsing; that record
						// is dropped and earlier ones are kept.
						if (_030_read_buffer.length - index < accessoryDataInfo.nFunctionCodeAmount * 2) {
							break;
						}
                        for (int i = 0; i < accessoryDataInfo.nFunctionCodeAmount; i++) {
                            // Low byte first: bytes 34 12 combine to 0x1234.
                            accessoryDataInfo.pFunctionCodeInfo.add((short) ((_030_read_buffer[index + 1] & 0xff) << 8 | _030_read_buffer[index] & 0xff));
							index+=2;
                        }

                        pAccessoryDataInfo.add(accessoryDataInfo);
                    }
                    
                    // The listener gets no data here. The parsed list goes to the controller next,
                    // together with the sid and paging counters from the reply.
                    if(null!=delegate_Gateway_Sensor) {
                    	delegate_Gateway_Sensor.receive_30_Device_Report();
					}

                    mIotcHACtrl.hacmd_30DeviceReporttoClientFunction(mstrUid,
                    		new30Data.sid,
                            new30Data.nTotalcount,
                            new30Data.nCountIndex,
                            new30Data.nAmount,
                            pAccessoryDataInfo);

				}
				break;

				case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {
					SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE new31Data = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)pDataOut.data;
					Glog.E(GGTAG, "Get Accessory Items : "+new31Data.nAmount);
					Accessory[] accessoryItems = null;
					if(new31Data.nAmount > 0) {

						byte[] read_buffer = new31Data.p_N_DataInfo;
						try {
							// This reply is always parsed as a single page, so accessoryItemsTotal
							// is neither read nor changed.
							accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, new31Data.nAmount, read_buffer);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receiveAccessoryAll(
								mstrUid,
								0,
								new31Data.nAmount,
								accessoryItems,
								new31Data.isLastCMD);
					}

				}
				break;

				case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function new32Data = (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function) pDataOut.data;
					byte[] _032_read_buffer = null;
					
					if(new32Data.nAmount > 0) {
						_032_read_buffer = new32Data.p_N_DataInfo;
					}

					ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo32 = new ArrayList<AccessoryDevicePushDataInfo>();
					AccessoryDevicePushDataInfo pushDataInfo;
					int index = 0;
					// Records are a fixed 7 bytes: AID, 4-byte little-endian type, status,
					// operation number. A 14-byte buffer gives 2 entries; a 10-byte buffer gives 1
					// entry and its last 3 bytes are ignored.
					while (_032_read_buffer != null && _032_read_buffer.length - index >= 7) {
						pushDataInfo = new AccessoryDevicePushDataInfo();
						pushDataInfo.AID = _032_read_buffer[index] & 0xff;
						index++;
						byte[] bType = new byte[4];
						System.arraycopy(_032_read_buffer, index, bType, 0, 4);
						pushDataInfo.type = AccessoryType.map(Packet.byteArrayToInt_Little(bType));
						index += 4;
						pushDataInfo.status = _032_read_buffer[index] & 0xff;
						index++;
						pushDataInfo.operationNumber = _032_read_buffer[index] & 0xff;
						index++;
						pAccessoryDataInfo32.add(pushDataInfo);
					}
					
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receive_32_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo32);
					}
				}
				break;

				case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION: {
					SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function new33Data = (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function) pDataOut.data;
					byte[] _033_read_buffer = null;
					
					if(new33Data.nAmount > 0) {
						_033_read_buffer = new33Data.p_N_DataInfo;
					}

					ArrayList<AccessoryDevicePushDataInfo> pAccessoryDataInfo33 = new ArrayList<AccessoryDevicePushDataInfo>();
					AccessoryDevicePushDataInfo pushDataInfo;
					int index = 0;
					// Records are 2 bytes, status then operation number; AID and type keep
					// whatever defaults a new AccessoryDevicePushDataInfo has. With an odd length
					// the final byte is ignored.
					while (_033_read_buffer != null && _033_read_buffer.length - index >= 2) {
						pushDataInfo = new AccessoryDevicePushDataInfo();
						pushDataInfo.status = _033_read_buffer[index] & 0xff;
						index++;
						pushDataInfo.operationNumber = _033_read_buffer[index] & 0xff;
						index++;
						pAccessoryDataInfo33.add(pushDataInfo);
					}
					if(null!=delegate_Gateway_Sensor) {
						delegate_Gateway_Sensor.receive_33_Device_Push_To_Client_Function(mstrUid, pAccessoryDataInfo33);
					}
					
				}
				break;

				default:
					break;
				}
			}
		}

		// The base class receives the whole original buffer after the frames are handled,
		// including any tail the loop did not dispatch.
		super.onReadFromRDTChannel(strUid, sessionID, channelIdx, read_buff);

	}


	//RDT write finish
	@Override
	public void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, byte[] write_buff)
	{

		Glog.D(TAG, "UID:" + mstrUid + " " + "onWriteToRDTChannel...");

		// Only logs before deferring to the base write callback.
		super.onWriteToRDTChannel(nRDT_WriteRetVal, strUid, sessionID, channelIdx, write_buff);



	}

	// get wifi list
	public void cmd11GetWifiList(){

		// Emptied before the request so the pages of this scan build on an empty list. The current
		// session id is sent, then incremented.
		wifilist.clear();

		mIotcHACtrl.hacmd_11GetWifiList(mstrUid, cmd11SessionID ++);

	} 

	//set wifi
	public void cmd15NewSetWifi(String strSSID, String strPassword){

		mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, strSSID, strPassword);

	}


	//get wifi
	public void cmd16GetWiFi() {

		mIotcHACtrl.hacmd_16GetWiFi(mstrUid);
	}


	/**
	 * Get all type
	 */
	public void cmdGetAllType() {

		mIotcHACtrl.hacmd_17GetAllType(mstrUid);

	}


	/**
	 * Add accessory items
	 */
	public void cmdAddAccessoryItems() {

		mIotcHACtrl.hacmd_19AddAccessoryItems(mstrUid);

	}

	/**
	 * Delete accessory items
	 */
	public void cmd20DeleteAccessoryItems(int nAmount, int[] nAID) {

		mIotcHACtrl.hacmd_20DeleteAccessoryItems(mstrUid, nAmount, nAID);

	}

	/**
	 * Get accessory items(all / by type)
	 */
	public void cmdGetAccessoryItems(AccessoryType type) {

		// Same request as cmd24GetAllAccessory. type must be non-null, since its ID is read and
		// cast to int.
		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, (int)type.getTypeID());

	}
	
	/**
	 * Get accessory items(all / by type)
	 */
	public void cmd24GetAllAccessory(AccessoryType type) {

		mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, (int)type.getTypeID());

	}

	/**
	 * Change message recording
	 */
	public void cmd25ChangeMessageRecording(int nRecordingMode) {

		mIotcHACtrl.hacmd_25ChangeMessageRecording(mstrUid, nRecordingMode);

	}

	/**
	 * Edit Change message recording
	 */
	public void cmd26EditChangeMessageRecording(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {

		mIotcHACtrl.hacmd_26EditChangeMessageRecording(mstrUid, nTotalCount,  nCountIndex,  nAmount,	pAccessoryDataInfo);

	}

	/**
	 * Query function
	 */
	public void cmd27QueryFunction(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {

		mIotcHACtrl.hacmd_27QueryFunction(mstrUid, nTotalCount,  nCountIndex,  nAmount,	pAccessoryDataInfo);

	}

	/**
	 * Edit Query function
	 */
	public void cmd28EditQueryFunction(int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {

		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, nTotalCount,  nCountIndex,  nAmount,	pAccessoryDataInfo);

	}

	/**
	 * Query device version function
	 */
	public void cmd29QueryDeviceVersionFunction() {

		mIotcHACtrl.hacmd_29QueryDevVersion(mstrUid);

	}
	

	/**
	 * Get all type and accessory items function
	 */
	public void cmd31GetAllTypeandAccessoryItems() {

		mIotcHACtrl.hacmd_31GetAllTypeandAccessoryItems(mstrUid);

	}

	/**
	 * Device push to client function
	 */
		public void cmd32DevicePushToClientFunction(int nTotalCount, int sid, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessoryDataInfo) {
			// The controller takes sid before nTotalCount, so the arguments are passed in a
			// different order from this method's parameters.
			mIotcHACtrl.hacmd_32DevicePushToClientFunction(mstrUid, sid, nTotalCount, nCountIndex, nAmount, pAccessoryDataInfo);
		}

	/**
	 * Copies bytes up to the first 0, or the whole array if there is none. Each signed byte is
	 * cast straight to char, so (byte)0xE9, which is -23, becomes U+FFE9 rather than a Latin-1
	 * letter. data must be non-null.
	 */
	public static String byteToString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();

		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				break;
			}

			sBuilder.append((char) data[i]);
		}

		return sBuilder.toString();
	}

	/**
	 * Unlike byteToString, this decodes the whole array, so trailing NUL bytes stay in the result
	 * as U+0000. Only a null or empty decode falls back to a byte-per-char copy up to the first 0.
	 */
	public static String byteToUtf8String(byte[] data) {
		String str = null;
		try {
			str  = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(str)){
			StringBuilder sBuilder = new StringBuilder();

			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0) {
					break;
				}

				sBuilder.append((char) data[i]);
			}
			str = sBuilder.toString();
		}
		return str;
	}

	/**
	 * Builds one record for AID 0 with type map(1), function code 4 and the two values isArm then
	 * mode, each truncated to a short. It is sent as a single page: total 1, index 0, amount 1.
	 */
	public void cmd28SetArmAndmode(int isArm,int mode) {
		AccessoryDataInfo obj = new AccessoryDataInfo();
		obj.nAID = 0;
		obj.nAccessoryType = AccessoryType.map(1);
		obj.nFunctionCode = 4;
		obj.nFunctionCodeAmount = 2;
		obj.pFunctionCodeInfo.add((short)isArm);
		obj.pFunctionCodeInfo.add((short)mode);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<>();
		pAccessoryDataInfo.add(obj);
		mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid,
				1, 0, 1, pAccessoryDataInfo);
	}
}
