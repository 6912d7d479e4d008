/*
 * Models a two-outlet socket accessory that tracks each outlet's on/off state and a power-cut
 * (connect) status. sendCMD27QueryFunction asks for the codes in functioncode, and editAccessory
 * later decodes the reply's function status list into the three int fields and the name. The two
 * sendChange methods send a one-value edit with code 2 or 18, and querySocketConnectStatus sends
 * code 3 with no value. None of these three changes the local fields; only editAccessory updates
 * them.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.List;

/**@description	双孔Socket						
 * */
public class SocketAccessory extends AccessoryBase {
	
	/**
	 * Each status holds the first byte of its last decoded entry, widened to int with its sign
	 * kept.
	 */
	private int socket1OpenStatus;
	private int socket2OpenStatus;
	private int connectStatus;
	/**
	 * These public schedule lists start empty rather than null, so callers can read them or add to
	 * them without a null check.
	 */
	public List<int[]> nScheduleData = new ArrayList<int[]>();
	public List<int[]> scheduleOpenStatus = new ArrayList<int[]>();
	
	// socket 1, socket 2, connect status
	private final static int[] functioncode = new int[] {
		1, 2,
		17, 18,
		3, 
		4};
	
	@Override
	public int sendCMD27QueryFunction(){
		// For each outlet and for the connect status, the array lists both the odd code and its
		// even partner.
		return super.sendCMD27QueryFunction(functioncode);
	}

	/*************************************************************************************************
	 * @description			Update Socket Info from its function status list.
	 *************************************************************************************************/
	static SocketAccessory editAccessory(SocketAccessory pAccessory) throws ArrayIndexOutOfBoundsException {
		Glog.E("toco", "SocketAccessory-----editAccessory*******************");
		byte[] _V_FCI = null;
		// The first pass is bounded by functionAmount and also by the list size. A declared amount
		// larger than the list therefore stops at the last entry instead of reading past it.
		for (int kCount = 0; kCount < pAccessory.functionAmount; kCount++ ) {
			if(kCount < pAccessory.functionStatus.size()) {
				Function_Status fs = null;
				try {
					fs = pAccessory.functionStatus.get(kCount);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(fs);
				
				if (_V_FCI != null) {
					try {
						// Codes 1 and 2 go to outlet 1, 17 and 18 go to outlet 2, and 3 and 4 go
						// to the connect status. The name is not handled in this pass.
						switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
						case 1: 
						case 2: { // SocketOpenSate
							Glog.E("toco" ,"cdm--SocketAccessory-----editAccessory*******************Socket_1:"+(int) _V_FCI[0]);
							pAccessory.setSocket1OpenStatus((int) _V_FCI[0]);
							break;
						}
						case 17: 
						case 18: 
						{
							Glog.E("toco" ,"cdm--SocketAccessory-----editAccessory*******************Socket_2:"+(int) _V_FCI[0]);
							pAccessory.setSocket2OpenStatus((int) _V_FCI[0]);
							break;
						}
						case 3:
						case 4:
						{
							Glog.E("toco" ,"cdm--SocketAccessory-----editAccessory*******************Socket_EDIT_CONNECT_STATUS:"+(int) _V_FCI[0]);
							pAccessory.setSocketConnectStatus((int) _V_FCI[0]);
							break;
						}
						default:
							break;
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}

				}				
			}
		}

		// The second pass walks the whole list, not just functionAmount entries, and reapplies
		// only the even codes. An even-code value therefore overrides an odd-code one from the
		// same list. Code 254 sets the name from the entry's raw bytes.
		for (int kCount = 0; kCount < pAccessory.functionStatus.size(); kCount++) {
			_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessory.functionStatus.get(kCount));
			if (_V_FCI != null) {
				try {
					switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
					case 2:
						pAccessory.setSocket1OpenStatus((int) _V_FCI[0]);
						break;
					case 18:
						pAccessory.setSocket2OpenStatus((int) _V_FCI[0]);
						break;
					case 4:
						pAccessory.setSocketConnectStatus((int) _V_FCI[0]);
						break;
					case 254:
						pAccessory.setName(pAccessory.functionStatus.get(kCount)._V_FCI);
						break;
					default:
						break;
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

			}
		}
		return pAccessory;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//电源开关

	@Override
	public void sendChangePassword( String strUid, String strOldPassword,String strNewPassword){
		super.iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword,strNewPassword);
	}
	
	@Override
	public void sendChangeSocket1OpenStatus(int SocketOpenStatus)
			throws NoSuchMethodException {
		// Code 2 matches the code editAccessory stores into socket1OpenStatus. The value is
		// narrowed to short before it is sent.
		int idx = 0;
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 2;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short)SocketOpenStatus);
		
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		
		iotcHACtrl.hacmd_28EditQueryFunction(uid,1,idx, 1, pAccessoryDataInfo); //cmd28

		Glog.E("toco" ,"send  cdm    sendChangeSocket1OpenStatus----state:"+SocketOpenStatus);

	}

	@Override
	public void setSocket1OpenStatus(int nOpen)
			throws NoSuchMethodException {
		Glog.D("8877","+++setSocket1OpenStatus --state:" + nOpen);
		socket1OpenStatus = nOpen;
	}
	
	@Override
	public int getSocket1OpenStatus() throws NoSuchMethodException {
		return socket1OpenStatus;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//电源开关
	
	@Override
	public void sendChangeSocket2OpenStatus(int nOpen) throws NoSuchMethodException {
		int idx = 0;
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		// Outlet 2 uses code 18, the set counterpart of query code 17.
		accessoryDataInfo.nFunctionCode =  18;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short)nOpen);
		
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		
		iotcHACtrl.hacmd_28EditQueryFunction(uid,1,idx, 1, pAccessoryDataInfo);
		Glog.E("toco" ,"send  cdm    sendChangeSocket2OpenStatus----state:"+nOpen);
	}

	@Override
	public void setSocket2OpenStatus(int nOpen) throws NoSuchMethodException {
		Glog.D("88","+++setSocket2OpenStatus --state:" + nOpen);
		socket2OpenStatus = nOpen;
	}
	
	@Override
	public int getSocket2OpenStatus() throws NoSuchMethodException {
		return socket2OpenStatus;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//断电状态
	
	@Override
	public void querySocketConnectStatus() throws NoSuchMethodException {
		// Sends code 3 with an amount of 0 and no values added. The answer reaches connectStatus
		// only once editAccessory decodes an entry with code 3 or 4.
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 3;
		accessoryDataInfo.nFunctionCodeAmount = 0;
		
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		
		// Uses the same command as the change methods, with the index passed directly as 0.
		iotcHACtrl.hacmd_28EditQueryFunction(uid,1,0, 1, pAccessoryDataInfo);
	}
	
	@Override
	public void setSocketConnectStatus(int nOpen) throws NoSuchMethodException {
		connectStatus = nOpen;
	}
	
	@Override
	public int getSocketConnectStatus() throws NoSuchMethodException {
		return connectStatus;
	}
}
