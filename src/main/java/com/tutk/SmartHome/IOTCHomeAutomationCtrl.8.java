package com.tutk.smarthome;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.CMDType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IOTCHomeAutomationCtrl {

	/**
	 * Static and public, so every controller and caller sees the same list. It is filled from
	 * command 11 responses.
	 */
	public static ArrayList<CMD_11_WifiInfo> c11WiFiList;
	public char[] devVer;
	public String strConnectOutSSIDForQueryDevice;
	public String strPasswordForQueryDevice;
	private String GGTAG = "Tavrek";

	/**
	 * Holder that parseRDTRecvData fills in. It starts as TYPE_UNKNOWN with null data, and a
	 * result is dispatched only when parsing succeeds and data is non-null.
	 */
	public class SHACMDRESULTALL{
		public CMDType data_type;
		public SHACMDRESULT	data;
		public SHACMDRESULTALL(){
			data_type = CMDType.TYPE_UNKNOWN;
			data = null;
		}
		public SHACMDRESULTALL(CMDType type,SHACMDRESULT appCMDRESULT){
			data_type = type;
			data = appCMDRESULT;
		}
	};

	/**
	 * Observer for one RDT connection. It drives a chain of queries where each response sends the
	 * next command and arms a timeout: 29 → 2 → 3 → 7 → 15, or 11 → 15. A failed write or a
	 * finished chain ends the query through setQueryDoneFlag.
	 */
	private class IOTCNode implements ConnectionObserver
	{
		public boolean mIsDevInfoReady;
		public SIOTCDEVINFO mDevInfo;

		private Timer timerQueryClassCode;
		private Timer timerQueryDevName;

		@Override
		public void onReadFromRDTChannel(String strUid, int sessionID, int channelIdx, byte[] read_buff) {
			int nCMDNum;
			// Each entry is the byte length of one command in read_buff. Commands are cut out back
			// to back, so with lengths {12, 20} in a 32-byte buffer the slices are [0,12) and
			// [12,32).
			int[] rdtCMDIndex = checkRDTRecvData(devVer, read_buff.length, read_buff);
			int idx  = 0;
			for(nCMDNum=0 ; nCMDNum < rdtCMDIndex.length ; nCMDNum++){
				if(read_buff.length < rdtCMDIndex[nCMDNum]){
					break;
				}else{
					byte[] read_buffs = new byte[rdtCMDIndex[nCMDNum]];
					try{
						// If the copy fails, read_buffs stays zero-filled at the expected length
						// and is still handed to the parser below.
						System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[nCMDNum]);
					}catch(ArrayIndexOutOfBoundsException e1){
						e1.printStackTrace();
					}
					// idx must advance by the exact slice length, otherwise the next command
					// starts in the middle of this one.
					idx += rdtCMDIndex[nCMDNum];
					SHACMDRESULTALL pDataOut = new SHACMDRESULTALL();
					if(parseRDTRecvData(devVer, read_buffs.length, read_buffs, pDataOut) && pDataOut.data!=null){						
						// Operations not listed here are ignored without a reply or a state
						// change.
						switch (pDataOut.data.operation) {
						case TYPE_2_REPORT_DEVICE_CLASS:
							{
								Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:2 responsed.");
								// The class-code timeout has its own field and is only cancelled
								// here.
								if(timerQueryClassCode!=null){
									timerQueryClassCode.cancel();
									timerQueryClassCode = null;
								}
								SHACMDRESULT_4_Cmd_2_DevClassCode result = (SHACMDRESULT_4_Cmd_2_DevClassCode)pDataOut.data;
								// The ready flag is set as soon as the class code arrives, before
								// the name is known.
								mIsDevInfoReady = true;
								mDevInfo.dev_class_code = result._2_usDevClassCode;
								Glog.D("IOTCNode" ,"==================================================");
								Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
								Glog.D("IOTCNode" ,"^^ Device class code --> "+ mDevInfo.dev_class_code);
								Glog.D("IOTCNode" ,"==================================================");
								// A 5 s timeout for the command 3 reply. It is cancelled when that
								// reply arrives.
								timerQueryDevName = new Timer();
								timerQueryDevName.schedule(new TimerTask(){
									@Override
									public void run() {
										Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:2 responsed.>");
										setQueryDoneFlag();
									}
								}, 5000);

								short operation = 0x0003;//TYPE_3_REPORT_DEVICE_PRODUCT_NAME
								byte cmdStage = 0x05;
								byte[] pBuff = makeCmdData(devVer, operation, cmdStage, 0, null);
								String debug = "RDT write: ";
								for(byte v : pBuff)
									debug += String.format("0x%02X ", v);
								Glog.D("IOTCNode" ,debug);
								Glog.E(GGTAG, "Query read CMD 2 send CMD 3");
								int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
								Glog.D("IOTCNode" ,"---- RDT_Write ------onReadFromRDTChannel 3---------nRet="
										+nRet +"-----------------------------");
								// A negative RDT_Write result means the request never left, so the
								// query is ended now instead of waiting for the 5 s timeout.
								if(nRet < 0)
									setQueryDoneFlag();
								Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:2 ---------------------------------------");
							}
							break;
						case TYPE_3_REPORT_DEVICE_PRODUCT_NAME:
							{
								Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:3 responsed.");
								// timerQueryDevName is shared by every stage after command 2. Each
								// response cancels the previous stage's timeout before arming its
								// own, so only one is pending at a time.
								if(timerQueryDevName!=null){
									timerQueryDevName.cancel();
									timerQueryDevName = null;
								}
								SHACMDRESULT_4_Cmd_3_ProdName result = (SHACMDRESULT_4_Cmd_3_ProdName)pDataOut.data;
								// The name is decoded as UTF-8 only when the reported length is
								// positive. Otherwise dev_product_name keeps its earlier value.
								if(result._3_prod_name.nNameLen > 0){
									try {
										String strTmp = new String(result._3_prod_name.pName, "UTF-8");
										// The pattern turns a newline into a space only when at
										// least one character comes before it, that character is
										// not a dot, and the next character is not a digit. For
										// example, "Smart\nPlug" becomes "Smart Plug", while
										// "Rev.\nB" and "Model\n2" keep their newlines.
										mDevInfo.dev_product_name = strTmp.replaceAll("(.+)(?<!\\.)\n(?!\\d)", "$1 ");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
								Glog.D("IOTCNode" ,"==================================================");
								Glog.D("IOTCNode" ,"^^ Device name --> "+mDevInfo.dev_product_name);
								Glog.D("IOTCNode" ,"==================================================");
								timerQueryDevName = new Timer();
								timerQueryDevName.schedule(new TimerTask(){
									@Override
									public void run() {
										Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevName!!! <raise at IOTCNode.onReadFromRDTChannel with operation:3 responsed.>");
										setQueryDoneFlag();
									}
								}, 5000);

								// Authentication is attempted only when a device password is
								// known. Otherwise the query ends after the name.
								if(mDevInfo.dev_password !=null){
									Glog.E(GGTAG, "Query read CMD 3 send CMD 7");
									byte[] pPassword = mDevInfo.dev_password.getBytes();
									// The password goes in a fixed 32-byte field, zero-padded,
									// using the platform default charset. Passwords longer than 32
									// bytes make arraycopy throw.
									byte[] cmdBody = new byte[32];
									System.arraycopy(pPassword, 0, cmdBody, 0, pPassword.length);
									short operation = 0x0007;
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									Glog.D("IOTCNode" ,"---- RDT_Write ------onReadFromRDTChannel 7--------------------------------------");
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
								Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:3 ---------------------------------------");
							}
							break;						
						case TYPE_7_CLIENT_AUTHENTICATION:
							Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----2");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:7 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_7_Client_Authentication result = (SHACMDRESULT_4_Cmd_7_Client_Authentication)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_pass_response = result._7_password.pResponse;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							// The entered password is printed only as a fixed mask.
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_QueryDevPassword!!! <raise at IOTCNode.onReadFromRDTChannel with operation:7 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							// A response of exactly 1 is the only value that continues to the
							// Wi-Fi step. Any other value ends the query here.
							if(mDevInfo.dev_pass_response == 0x00000001 && strConnectOutSSIDForQueryDevice !=null){
								Glog.E(GGTAG, "Query read CMD 7 Done And send CMD 15");
								boolean HasTheSSID = true;
								byte[] bSSID = new byte[128];
								// Sent only when the device answered the password with 1 and an
								// SSID to join is set. The SSID must fit in 128 bytes and
								// strPasswordForQueryDevice must be non-null and fit in 32 bytes.
								// The body places the SSID at 0..127 and the password at 128..159,
								// with zero padding.
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
								
								if(HasTheSSID){
									byte[] cmdBody = new byte[160];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, 128, bSSID_PWD.length);
									short operation = 0x000f;//TYPE_15_NEW_SET_WIFI_PARAMETER
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
							}
							else{
								Glog.E(GGTAG, "Query read CMD 7 Done");
								setQueryDoneFlag();
							}
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:7 ---------------------------------------");
							break;
						// Command 8 only records the response. It neither touches the pending
						// timeout nor calls setQueryDoneFlag.
						case TYPE_8_CHANGE_PASSWORD:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:8 responsed.");
							SHACMDRESULT_4_Cmd_8_Change_Password result1 = (SHACMDRESULT_4_Cmd_8_Change_Password)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_change_pass_response = result1._8_change_password.pChange_Password_Response;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Old Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Input "+ "Device New Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Change Password Response --> "+String.format("0x%04X", mDevInfo.dev_change_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:8 ---------------------------------------");
							break;							
						case TYPE_11_GET_WIFI_LIST:
							Glog.D(GGTAG, "+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:11 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							SHACMDRESULT_4_Cmd_11_Get_Wifi_List result2 = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List)pDataOut.data;
							mIsDevInfoReady = true;
							// This static list is shared by every instance and is overwritten by
							// each part of the list as it arrives, so it holds only the most
							// recent part.
							c11WiFiList = result2._11_get_wifi_list.pCMD11WifiInfo;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Device "+ "Get WiFi Info Amount --> "+result2._11_get_wifi_list.nAmount);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetWiFiList!!! <raise at IOTCNode.onReadFromRDTChannel with operation:11 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							
							Glog.E(GGTAG, "Query read CMD 11 ,nRespTotal:"+result2._11_get_wifi_list.nRespTotal+",nRespIndex:"+result2._11_get_wifi_list.nRespIndex);
							// the last part of the list has arrived
							if(result2._11_get_wifi_list.nRespTotal ==result2._11_get_wifi_list.nRespIndex+1){
								Glog.E(GGTAG, "Query read CMD 11 Done And send CMD 15");
								boolean HasTheSSID = true;
								
								// This path sends a 64-byte body with the SSID in bytes 0..31 and
								// the password in bytes 32..63. The path after command 7 uses 160
								// bytes with a 128-byte SSID field. Both strings must be non-null
								// and fit their fields, or arraycopy throws out of this callback.
								byte[] bSSID = new byte[32];
								System.arraycopy(strConnectOutSSIDForQueryDevice.getBytes(), 0, bSSID, 0, strConnectOutSSIDForQueryDevice.getBytes().length);
								byte[] bSSID_PWD = new byte[32];
								System.arraycopy(strPasswordForQueryDevice.getBytes(), 0, bSSID_PWD, 0, strPasswordForQueryDevice.getBytes().length);
								

								for(int i=0;i<result2._11_get_wifi_list.pCMD11WifiInfo.size();i++){
									if(result2._11_get_wifi_list.pCMD11WifiInfo.get(i).pSSID.equals(bSSID))
										HasTheSSID = true;
								}
								if(HasTheSSID){
									byte[] cmdBody = new byte[64];
									System.arraycopy(bSSID, 0, cmdBody, 0, bSSID.length);
									System.arraycopy(bSSID_PWD, 0, cmdBody, 32, bSSID_PWD.length);
									short operation = 0x000f;//TYPE_15_NEW_SET_WIFI_PARAMETER
									byte cmdStage = 0x05;

									byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
									String debug = "RDT write: ";
									for(byte v : pBuff)
										debug += String.format("0x%02X ", v);
									Glog.D("IOTCNode" ,debug);
									int nRet = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
									if(nRet < 0)
										setQueryDoneFlag();
								}
								else
									setQueryDoneFlag();
							}
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:11 ---------------------------------------");
							break;	
						case TYPE_15_NEW_SET_WIFI_PARAMETER:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:15 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							Glog.E(GGTAG, "Query read CMD 15 Done");
							SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter result3 = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter)pDataOut.data;
							mIsDevInfoReady = true;
							mDevInfo.dev_new_set_wifi_response = result3._15_new_set_wifi_parameter.pResponse;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Device Set CMD_11_WifiInfo Response --> "+String.format("0x%04X", mDevInfo.dev_new_set_wifi_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_SetWifi!!! <raise at IOTCNode.onReadFromRDTChannel with operation:15 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							// The query is marked done right away on this response. The timer
							// armed just above stays scheduled and calls setQueryDoneFlag again
							// after 5 s unless a later response cancels it.
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:15 ---------------------------------------");
							break;	
						case TYPE_17_GET_ALL_TYPE:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:17 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetAllType!!! <raise at IOTCNode.onReadFromRDTChannel with operation:17 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:17 ---------------------------------------");
							break;	
						case TYPE_19_ADD_ACCESSORY_ITEMS:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:19 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_AddAccessoryItems!!! <raise at IOTCNode.onReadFromRDTChannel with operation:19 responsed.>");
									setQueryDoneFlag();
								}
							}, 60000);
							
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:19 ---------------------------------------");
							break;	
						case TYPE_24_GET_ACCESSORY_ITEMS:
							Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----TYPE_24_GET_ACCESSORY_ITEMS");
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:24 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_GetAccessoryItem_AirConditioner!!! <raise at IOTCNode.onReadFromRDTChannel with operation:24 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:24 ---------------------------------------");
							break;	
						case TYPE_25_CHANGE_MESSAGE_RECORDING:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:25 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_AirConditionerFunctionChangeMessage!!! <raise at IOTCNode.onReadFromRDTChannel with operation:25 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:25 ---------------------------------------");
							break;	
						case TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:26 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout_Edit Air Conditioner Function Change Message Recording!!! <raise at IOTCNode.onReadFromRDTChannel with operation:26 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:26 ---------------------------------------");
							break;	
						case TYPE_27_QUERY_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:27 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Air Conditioner Query Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:27 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:27 ---------------------------------------");
							break;	
						case TYPE_28_EDIT_QUERY_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:28 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Edit Air Conditioner Control Setting Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:28 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:28 ---------------------------------------");
							break;
						case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:32 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:32 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:32 ---------------------------------------");
							break;

						case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION:
							Glog.D("IOTCNode" ,"+++IOTCNode.onReadFromRDTChannel operation:33 responsed.");
							if(timerQueryDevName!=null){
								timerQueryDevName.cancel();
								timerQueryDevName = null;
							}
							mIsDevInfoReady = true;
							Glog.D("IOTCNode" ,"==================================================");
							Glog.D("IOTCNode" ,"^^ Device "+"mDevInfo.uid --> "+mDevInfo.uid);
							Glog.D("IOTCNode" ,"^^ Input "+ "Device Password --> "+"******");
							Glog.D("IOTCNode" ,"^^ Device Password Response --> "+String.format("0x%04X", mDevInfo.dev_pass_response));
							Glog.D("IOTCNode" ,"==================================================");
							timerQueryDevName = new Timer();
							timerQueryDevName.schedule(new TimerTask(){
								@Override
								public void run() {
									Glog.D("IOTCNode" ,"IOTCNode - timeout Device Push To Client Function !!! <raise at IOTCNode.onReadFromRDTChannel with operation:33 responsed.>");
									setQueryDoneFlag();
								}
							}, 5000);
							setQueryDoneFlag();
							Glog.D("IOTCNode" ,"---IOTCNode.onReadFromRDTChannel operation:33 ---------------------------------------");
							break;


						case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION:
							SHACMDRESULT_4_Cmd_29_DevVersion temp = (SHACMDRESULT_4_Cmd_29_DevVersion)pDataOut.data;
							// devVer is replaced here, before the command 2 frame is built. Later
							// frames in this same buffer are parsed with the new version, but the
							// buffer was already split using the old one.
							devVer =temp._29_usDevVersion;

							short operation = 0x0002;//TYPE_2_REPORT_DEVICE_CLASS
							byte cmdStage = 0x03;
							byte[] cmdBody = {(byte) -1,(byte) 0};
							byte[] pBuff = makeCmdData(devVer, operation, cmdStage, cmdBody.length, cmdBody);
							String debug = "RDT write: ";
							for(byte v : pBuff)
								debug += String.format("0x%02X ", v);
							Glog.D("IOTCNode" ,debug);
							int nRet  = RDTAPIs.RDT_Write(channelIdx, pBuff, pBuff.length);
							Glog.D("IOTCNode" ,"---- RDT_Write ------didFinishRDTConnect---------nRet = " 
									+ nRet +"-----------------------------");
							// When the class-code request cannot be sent, the ready flag is
							// cleared first, so the query ends as not ready.
							if(nRet <0) {
								mIsDevInfoReady = false;
								setQueryDoneFlag();
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
}
