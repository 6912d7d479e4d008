package com.tutk.smarthome;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.Function_Status;
import com.tutk.smarthome.dev.Accessory._CMD_27_N_DataInfo;
import com.tutk.smarthome.dev.BluetoothUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds home-automation command bodies, wraps each with makeCmdData using stage 0x05, and queues
 * it on the FIFO of the connection found by UID. Multi-byte fields are written little-endian.
 * Numbered methods send the operation equal to their number, for example 27 is 0x001B.
 */
public class IOTCHomeAutomationCtrl{

	public char[] devVer;
	/**
	 * Static, so one instance's add-accessory timeout replaces the reference held for all
	 * instances.
	 */
	private static Timer timerAddAccessoryItems;
	
	/**
	 * Keyed by device UID. Every method dereferences it, so it must be assigned before any command
	 * is sent. An unknown UID makes the method return -1.
	 */
	public HashMap<String, SIOTCHACTRLINFO> mConnectDict = null;
	

	public int hacmd_ReportSwitcherStatus(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0006;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			// Commands are queued only for a non-negative channel other than 5566. Otherwise the
			// command is dropped, yet the method still returns 0.
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_Passive(String strUid, short usPid, boolean bACK, int nDataLength, byte[] passiveData, int nSleepInMS){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){			
			// Body is PID (2 bytes), ACK flag (1), data length (2), then the data. With the 5-byte
			// header the data can be at most 1274 bytes. For nDataLength 10, paramertPos ends at
			// 15 and only those 15 bytes are sent.
			int maxPassiveDataLen = 1280;
			byte[] cmdBody = new byte[maxPassiveDataLen];
			int paramertPos = 0;
			cmdBody[paramertPos++] = (byte)(usPid & 0xFF);
			cmdBody[paramertPos++] = (byte)((usPid>>8) & 0xFF);			
			cmdBody[paramertPos++] = (byte)((bACK)?1:0);			
			cmdBody[paramertPos++] = (byte)(nDataLength & 0xFF);
			cmdBody[paramertPos++] = (byte)((nDataLength>>8) & 0xFF);
			
			// Oversized data sends nothing, but the method still returns 0.
			if(nDataLength + paramertPos < cmdBody.length){
				System.arraycopy(passiveData, 0, cmdBody, paramertPos, nDataLength);
				paramertPos += nDataLength;
				
				short operation = 0x0001;
				byte stage = 0x05;
				byte[] pBuff = makeCmdData(devVer,operation,stage,paramertPos,cmdBody);
				
				if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566)
				{
					Glog.E("IOTCHomeAutomationCtrl", new String(pBuff));
					addCmdToFIFO(dictData, pBuff, nSleepInMS);

					String debug1 = "FIFO write: ";
					for(byte i:pBuff)
					{
						debug1 = debug1 + String.format("0x%02X ", i);
					}
					Glog.E("IOTCHomeAutomationCtrl", debug1); 
				}
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_11GetWifiList(String strUid,short paramert){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			// For example, 0x0102 goes out as 02 01.
			byte[] cmdBody = new byte[2];
			cmdBody[0] = (byte)(paramert & 0xFF);
			cmdBody[1] = (byte)((paramert>>8) & 0xFF);
			
			short operation = 0x000B;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_15NewSetWifi(String strUid, String strSSID, String strPassword){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			byte[] pSSID = strSSID.getBytes(); 
			byte[] pPassPhrase = strPassword.getBytes(); 
			// SSID field is len bytes at offset 0 and password field is 32 bytes at offset len.
			// That gives 160 bytes, or 64 when BUILD is 2. Unused bytes stay zero, padding shorter
			// strings.
			int len = 128;
			if(ProductFlavors.BUILD==2){
				len = 32;
			}
			byte[] cmdBody = new byte[len+32];
			
			// getBytes uses the platform default charset. The encoded SSID must fit len bytes and
			// the password 32, or arraycopy throws.
			System.arraycopy(pSSID, 0, cmdBody, 0, pSSID.length);
			System.arraycopy(pPassPhrase, 0, cmdBody, len, pPassPhrase.length);
			
			short operation = 0x000F;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_16GetWiFi(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0010;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				// Unlike the other commands, this returns addCmdToFIFO's result when the command
				// is queued.
				nRet = addCmdToFIFO(dictData, pBuff, 0);
			}else{
				nRet = 0;
			}
		}		
		return nRet;
	}

	public int hacmd_17GetAllType(String strUid){
		Glog.E("toco", "+++hacmd_17GetAllType-----uid:"+strUid);
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0011;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_19AddAccessoryItems(String strUid){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0013;
			byte stage = 0x05;
			byte[] pBuff = makeCmdData(devVer,operation,stage,0,null);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}

			// The 60 s timeout sets the done flag even when the command was not queued.
			timerAddAccessoryItems = new Timer();
			timerAddAccessoryItems.schedule(new TimerTask(){
				public void run(){
					Glog.D("IOTCHomeAutomationCtrl","IOTCNode - timeout_AddAccessoryItems!!!");
					setAddAccessoryDoneFlag();
				}
			}, 60000);

			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_20DeleteAccessoryItems(String strUid, int Amount, int[] AIDs){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0014;
			byte stage = 0x05;
			// Layout is 01 00, Amount, then one byte per AID. Amount 2 with AIDs {5, 9} gives 01
			// 00 02 05 09.
			byte[] cmdBody = new byte[Amount + 3];
			cmdBody[0] = 0x01;
			cmdBody[1] = 0x00;
			cmdBody[2] =  (byte)Amount;	
			
			// AIDs.length must not exceed Amount. If it is shorter, the trailing AID bytes stay
			// zero.
			for(int i=0; i<AIDs.length; i++){
				cmdBody[i+3] = (byte)AIDs[i];
			}
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_24GetAccessoryItems(String strUid,int type){
		Glog.E("toco", "+++hacmd_24GetAccessoryItems-----uid:"+strUid);
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0018;
			byte stage = 0x05;
			// Type is sent as 4 bytes, so the converted array must not be longer.
			byte[] cmdBody = new byte[4];
			byte[] bytes = Packet.intToByteArray_Little(type);
			System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_25ChangeMessageRecording(String strUid,int type){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x0019;
			byte stage = 0x05;
			byte[] cmdBody = new byte[4];
			byte[] bytes = Packet.intToByteArray_Little(type);
			System.arraycopy(bytes, 0, cmdBody, 0, bytes.length);
			byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
			
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_26EditChangeMessageRecording(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001A;
			byte stage = 0x05;
			// Each accessory takes 6 bytes (AID, 4-byte type, function amount) plus 10 per
			// function, after a 3-byte header. One accessory with one function gives 19 bytes.
			int Length=0;
			
			for(int i=0;i<nAmount;i++){
				for(int j=0;j<pDataInfo.get(i).nFunctionAmount;j++ )
				{
					Length+=1+1+8;
				}
				Length+=1+4+1;
			}
			byte[] cmdBody = new byte[Length+1+1+1];
			int nowLength=2;
			
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
				for(int i=0;i<nAmount;i++){
					nowLength++;
					cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
					byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
					System.arraycopy(bytes, 0, cmdBody, nowLength+1, bytes.length);
					
					nowLength+=4+1;
					cmdBody[nowLength] =(byte) (int)pDataInfo.get(i).nFunctionAmount;
					
					for(int j=0;j<pDataInfo.get(i).nFunctionAmount;j++ )
					{
						nowLength++;
						cmdBody[nowLength] = (byte)pDataInfo.get(i).pFunction_message.get(j).nFunctionCode;
						nowLength++;
						cmdBody[nowLength] =(byte) pDataInfo.get(i).pFunction_message.get(j).nMessage;
						// Each function entry is code, message, seven zero bytes, then the low
						// byte of pLast_AlterTime at the entry's tenth byte. In the 19-byte
						// example that byte sits at index 18.
						nowLength+=8;
						cmdBody[nowLength] = (byte)(int)pDataInfo.get(i).pFunction_message.get(j).pLast_AlterTime;
						
					}	
		
				}
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_27QueryFunction(String strUid, int totalCount,int countIndex,int amount,ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001B;
			byte stage = 0x05;
			
			int Length=0;
			
			
			// Each accessory takes 6 bytes: AID, 4-byte type and function code. With two
			// accessories the body is 15 bytes.
			for(int j=0;j<amount;j++ )
			{
			
				Length+=1+4+1;
			}
			
			byte[] cmdBody = new byte[Length+1+1+1];
			int nowLength=2;
			
			
			cmdBody[0] =  (byte)totalCount;
			cmdBody[1] =  (byte)countIndex;
			cmdBody[2] =  (byte)amount;
				for(int i=0;i<amount;i++){
					nowLength++;
					cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
					byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
					System.arraycopy(bytes, 0, cmdBody, nowLength+1, bytes.length);
					
					nowLength+=4+1;
					
					cmdBody[nowLength] =(byte) (int)pDataInfo.get(i).nFunctionCode;
					
				
		
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_28EditQueryFunction(String strUid, int nTotalCount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pDataInfo){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			short operation = 0x001C;
			byte stage = 0x05;
			int Length=0;
			
			// Each accessory takes 7 bytes (AID, type, function code, code amount) plus 2 per
			// function code. One accessory with two codes gives 3 + 7 + 4 = 14 bytes.
			for(int i=0;i<nAmount;i++){
				Length+=1+4+1+1;
				for(int j=0;j<pDataInfo.get(i).nFunctionCodeAmount;j++ )
				{
					Length+=2;
				}
			}
			byte[] cmdBody = new byte[Length+1+1+1];
			Glog.E("toco", "length:"+(Length+1+1+1));
			int nowLength=0;
		
			cmdBody[nowLength] =  (byte)nTotalCount;
			nowLength++;
			cmdBody[nowLength] =  (byte)nCountIndex;
			nowLength++;
			cmdBody[nowLength] =  (byte)nAmount;
			nowLength++;
			Glog.E("toco", "pDataInfo.get(i).nAID:"+pDataInfo.get(0).nAID);
				if(pDataInfo != null){
					for(int i=0;i<nAmount;i++){
						cmdBody[nowLength] = (byte)pDataInfo.get(i).nAID;
						nowLength++;
						
						byte[] bytes = Packet.intToByteArray_Little(pDataInfo.get(i).nAccessoryType.getTypeID());
						System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
						
						nowLength+=4;
						
						cmdBody[nowLength]=(byte)pDataInfo.get(i).nFunctionCode;
						nowLength++;
						cmdBody[nowLength] =(byte) pDataInfo.get(i).nFunctionCodeAmount;
						nowLength++;
			
						
						// Each function code goes out as 2 bytes, low byte first.
						for(int j=0;j<pDataInfo.get(i).nFunctionCodeAmount;j++ )
						{
							byte x = (byte) (pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue());
							cmdBody[nowLength] =x;
							nowLength++;
							byte y = (byte) ((pDataInfo.get(i).pFunctionCodeInfo.get(j).shortValue()>>8) & 0xFF);
							cmdBody[nowLength] =y;
							nowLength++;
							
						}	
					}
				}
		Glog.E("toco", "send  cdm    cmdBody:"+BluetoothUtils.byteArray2HexStr(cmdBody));
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
		Glog.E("toco", "send  cdm    pBuff:"+BluetoothUtils.byteArray2HexStr(pBuff));
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

	public int hacmd_28EditQueryFunctionForOneFunctionCodeAmount(String strUid, int nAID, int nType, int nFunctionCode,short nTransfer_Code){
		return 0;
	}
	
	
	
	public int hacmd_27QueryFunction(String strUid,_CMD_27_N_DataInfo[] data){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			// Total count 1 and index 0 send the whole list in one message.
			int nTotalCount=1;
			int nCountIndex=0;
			int nAmount= data.length;
			
			

			short operation = 0x001B;
			byte stage = 0x05;
			
			
			// Sized at 6 bytes per entry, so each toByteArray result must be at most 6 bytes.
			byte[] cmdBody = new byte[6*nAmount+1+1+1];
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
			
			int nowLength=3;	
				if(data != null){
					for(int i=0;i<nAmount;i++){
						byte[]Buff=data[i].toByteArray();
						System.arraycopy(Buff, 0, cmdBody, nowLength, Buff.length);
						nowLength+=Buff.length;
					}
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
	
		
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}
	public int hacmd_28EditQueryFunction(String strUid,ArrayList<Accessory>pN_Accessory){
		int nRet = -1;
		
		SIOTCHACTRLINFO dictData = mConnectDict.get(strUid);
		if(dictData != null){
			int nTotalCount=1;
			int nCountIndex=0;
			int nAmount= pN_Accessory.size();
			
			

			short operation = 0x001C;
			byte stage = 0x05;
			int pN_length=0;
			for(int i=0;i<nAmount;i++){
				pN_length+=1+4+1+1;
				// Only the first Function_Status of each accessory is encoded, so each accessory
				// needs at least one.
				for(int j=0;j<((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount;j++)
				{
					pN_length+=2;
				}
			}
			byte[] cmdBody = new byte[pN_length+1+1+1];
			
			cmdBody[0] =  (byte)nTotalCount;
			cmdBody[1] =  (byte)nCountIndex;
			cmdBody[2] =  (byte)nAmount;
			
			int nowLength=3;	
				if(pN_Accessory != null){
					for(int i=0;i<nAmount;i++){
						if(nowLength>(pN_length+1+1+1))
						{
							break;
						}
						cmdBody[nowLength]=(byte)pN_Accessory.get(i).getAID();
						nowLength++;
						
						byte[] bytes = Packet.intToByteArray_Little(pN_Accessory.get(i).getType().getTypeID());
						System.arraycopy(bytes, 0, cmdBody, nowLength, bytes.length);
						nowLength+=4;
						cmdBody[nowLength]=(byte) ((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCode;
						
						nowLength++;
						cmdBody[nowLength]=(byte)((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0)).nFunctionCodeAmount;
					
						nowLength++;
					
						// _V_FCI is copied as is. Its length must be 2 × nFunctionCodeAmount to
						// match the size computed above.
						byte[]Buff=((Function_Status)pN_Accessory.get(i).getFunctionStatus().get(0))._V_FCI;
						System.arraycopy(Buff, 0, cmdBody, nowLength, Buff.length);
						nowLength+=Buff.length;
					}
				}
				
		
		byte[] pBuff = makeCmdData(devVer,operation,stage,cmdBody.length,cmdBody);
	
		
		
			if(dictData.nChannelID >= 0 && dictData.nChannelID != 5566){
				addCmdToFIFO(dictData, pBuff, 0);
			}
			nRet = 0;
		}		
		return nRet;
	}

}
