/*
 * Models a smart plug accessory that reports its on/off state, watt, ampere and volt readings, and
 * a name. sendCMD27QueryFunction asks the device for the odd function codes in functioncode.
 * editAccessory later decodes the reply's function status list and writes it through the setters,
 * and the getters return whatever was last decoded. sendChangeSmartPlugOpenStatus sends a new
 * on/off value with even code 2; it does not touch the fields, which change only when
 * editAccessory runs. Each power reading is kept as a string made of the whole part, a dot and a
 * four-digit fractional part.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;

/**@description	SmartPlug							
 * */
public class SmartPlugAccessory extends AccessoryBase {
	
	/**
	 * Holds the last on/off value decoded from function code 1 or 2. It is the signed byte widened
	 * to int.
	 */
	private int openStatus;
	/**
	 * These three are filled in by setWatt, setAmpere and setVolt. Each stays null until a
	 * matching entry has been decoded.
	 */
	private String watt;
	private String ampere;
	private String volt;
	
	// open status, watt, ampere, volt, name
	private final static int[] functioncode = new int[] {1, 3, 5, 7, 253};
	
	@Override
	public int sendCMD27QueryFunction(){
		// Any code added to functioncode needs a matching case in editAccessory. Otherwise its
		// reply entry falls into the default branch and is ignored.
		return super.sendCMD27QueryFunction(functioncode);
	}
	
	@Override
	public void sendChangePassword(String strUid, String strOldPassword,String strNewPassword){
		super.iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword,strNewPassword);
	}
	
	/**@description		send the SmartPlug's open status to the device
	 *************************************************************************************************/
	@Override
	public void sendChangeSmartPlugOpenStatus(int SmartPlugOpenStatus){
		// Builds a single-entry edit request. Code 2 is the set counterpart of query code 1, and
		// the value is narrowed to short before it is sent. The local openStatus changes only
		// after a later status list is decoded.
		int idx = 0;
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = 2;
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) SmartPlugOpenStatus);
		
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		
		iotcHACtrl.hacmd_28EditQueryFunction(uid,1,idx, 1, pAccessoryDataInfo);
	}

	@Override
	public void setSmartPlugOpenStatus(int nOpen)
			throws NoSuchMethodException {
		openStatus = nOpen;
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		return openStatus;
	}
	
	public void setWatt(int Watt , int pointWatt){
		
		// For example, setWatt(12, 5) gives "12.0005", because parsePoint pads the fraction to
		// four digits.
		watt = String.valueOf(Watt )+ "." + parsePoint(pointWatt);
	}
	
	public void setAmpere(int Ampere, int pointAmpere){
		
		ampere = String.valueOf(Ampere)+ "." + parsePoint(pointAmpere);
	}
	
	public void setVolt(int Volt, int pointVolt){
		
		volt = String.valueOf(Volt)+ "." + parsePoint(pointVolt);
	}
	
	public String parsePoint(int pointValue){
		
		String sPoint = "";
		// Left-pads to four digits: 7 gives "0007", 42 gives "0042" and 123 gives "0123". Values
		// of 1000 and above are used as they are, so 12345 keeps all five digits.
		if(pointValue < 10){
			sPoint += "000";
			sPoint += String.valueOf(pointValue);
		}else if(pointValue < 100){
			sPoint += "00"+ String.valueOf(pointValue);
		}else if(pointValue < 1000){
			sPoint += "0" +String.valueOf(pointValue);
		}else{
			sPoint = String.valueOf(pointValue);
		}
		return sPoint;
	}
	
	@Override
	public String getWatt() throws NoSuchMethodException {
		return watt;
	}
	
	@Override
	public String getAmpere() throws NoSuchMethodException {
		return ampere;
	}
	
	@Override
	public String getVolt() throws NoSuchMethodException {
		return volt;
	}

	/*************************************************************************************************
	 * @description			Update SmartPlug Info from its function status list.
	 *************************************************************************************************/
	static SmartPlugAccessory editAccessory(SmartPlugAccessory pAccessory) {
		// Makes two passes over the first functionAmount status entries. The first pass accepts
		// both odd query codes and even set codes. The second reapplies only the even codes, so
		// when a list holds both forms, the even value is the one left in the fields.
		byte[] _V_FCI = null;
		for (int kCount = 0; kCount < pAccessory.functionAmount; kCount++) {
			// An entry whose info cannot be extracted comes back null and is skipped.
			_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessory.functionStatus.get(kCount));
			
			if (_V_FCI != null) {
				try{
				switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
				case 1:
				case 2:{// PlugOpenSate
					pAccessory.setSmartPlugOpenStatus((int) _V_FCI[0]);
					break;
				}
				case 3:
				case 4:{//Watt
					
					switch(pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
					
					case 1:
					{
						// A single-byte reading is masked with 0xFF, so byte -1 becomes
						// "255.0000".
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							pAccessory.setWatt(_V_FCI[0] & 0xFF, 0);;	// W
						}
						break;
					}
					case 2:
					{
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							
							// With two declared values and a matching length, the factory
							// conversion returns the whole part in pW[0] and the fraction in
							// pW[1]. On a length mismatch only the first byte is used, unmasked,
							// so the whole part can be negative.
							int[] pW = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
							pAccessory.setWatt(pW[0],pW[1]);
						}else{
							pAccessory.setWatt(_V_FCI[0] , 0);
						}
						break;
					}
					default:
						break;
					}
					break;
				}

				case 5:
				case 6:{//ampere
					switch(pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
					
					case 1:
					{
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							pAccessory.setAmpere(_V_FCI[0] & 0xFF,0);// A
						}
						break;
					}
					case 2:
					{
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							
							int[] pA = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
							pAccessory.setAmpere(pA[0], pA[1]);
						}else{
							pAccessory.setAmpere(_V_FCI[0],0);// A
						}
						break;
					}
					default:
						break;
					}
					break;
				}

				case 7:
				case 8:{//volt
					switch(pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
					
					case 1:
					{
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							pAccessory.setVolt(_V_FCI[0] & 0xFF,0);// V
						}
						break;
					}
					case 2:
					{
						if(_V_FCI.length == pAccessory.functionStatus.get(kCount).nFunctionCodeAmount){
							
							int[] pV = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
							pAccessory.setVolt(pV[0], pV[1]);
						}else{
							pAccessory.setVolt(_V_FCI[0],0);// V
						}
						break;
					}
					default:
						break;
					}
					break;
				}
				
				case 253:
				case 254:
					// The name is built from the entry's raw _V_FCI bytes rather than from the
					// extracted array.
					pAccessory.setName(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}
			}catch(NoSuchMethodException e){
				// A failing setter only prints its stack trace, and the loop goes on with the next
				// entry.
				e.printStackTrace();
				}
			}
		}

		for (int kCount = 0; kCount < pAccessory.functionAmount; kCount++) {
			_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessory.functionStatus.get(kCount));
			if (_V_FCI != null) {
				try{
				switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
				case 2:{
					pAccessory.setSmartPlugOpenStatus((int) _V_FCI[0]);
					break;
				}
				case 4:
				{
					// Unlike the first pass, even codes here always go through the two-part
					// conversion, whatever value count the entry declares.
					int[] pW = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
					pAccessory.setWatt(pW[0],pW[1]);
					break;
				}
				case 6:
				{
					int[] pA = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
					pAccessory.setAmpere(pA[0]	,pA[1]);
					break;
				}
				case 8:
				{
					int[] pV = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(pAccessory.functionStatus.get(kCount));
					pAccessory.setVolt(pV[0],pV[1]);
					break;
				}
				case 254:
					pAccessory.setName(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
					}

				}catch(NoSuchMethodException e){
					e.printStackTrace();
				}
			
			}
			
		}
		// Returns the same instance it was given, updated in place.
		return pAccessory;	
	}
}
