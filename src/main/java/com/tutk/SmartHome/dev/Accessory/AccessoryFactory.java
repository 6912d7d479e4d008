/*
 * Turns accessory records from byte buffers into Accessory objects and keeps their function status
 * lists up to date. Each record starts with a one-byte AID and four type bytes converted by
 * Packet.byteArrayToInt_Little. AccessoryType.map picks the type, newAccessory builds the matching
 * subclass, and editAccessory passes each filled object to that subclass's static edit method. The
 * 19/24 parsers read a count of function entries per record, while the 27/28 parsers read one
 * entry per record; the merge methods fold new entries into accessories the caller already holds.
 * Every function entry is laid out as a code byte, a count byte n, then 2n value bytes.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting1Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangLighting2Accessory;
import com.tutk.smarthome.dev.Accessory.Dayang.DayangPlug1Accessory;

import java.util.ArrayList;
import java.util.List;

public class AccessoryFactory {
	
	/**
	 * Returns one byte per value, combining the pair at offsets 2*i and 2*i+1; the cast to byte
	 * keeps only the low 8 bits, which come from the byte at 2*i. Returns null when
	 * nFunctionCodeAmount is 0, and _V_FCI must hold at least 2*nFunctionCodeAmount bytes.
	 */
	public static byte[] byteTo_V_FunctionCodeInfo(Function_Status function_status){
		byte[] buff = null;
		if(function_status.nFunctionCodeAmount == 0) {
			return null;
		}else {
			buff = new byte[function_status.nFunctionCodeAmount];
		}
		
		for(int index = 0,i = 0; i < function_status.nFunctionCodeAmount; i++) {
			buff[i] = (byte) ((function_status._V_FCI[index] & 0xFF) | ((function_status._V_FCI[index+1] << 8) & 0xFF00));
			index = index+2;
			buff[i] = (byte) (buff[i] & (0xFFFF));
		}
		
		return buff;
	}
	
	/**
	 * Decodes _V_FCI as nFunctionCodeAmount unsigned 16-bit values, low byte first: bytes 0x34,
	 * 0x12 give 0x1234, i.e. 4660. Returns null when the amount is 0, and _V_FCI must hold twice
	 * that many bytes.
	 */
	public static int[] byteTo_V_FunctionCodeInfoParseConversion(Function_Status function_status) {
		int[] intBuff = null;
		if(function_status.nFunctionCodeAmount != 0) {
			intBuff = new int[function_status.nFunctionCodeAmount];
		}else {
			return null;
		}
		for(int index = 0, i = 0; i < function_status.nFunctionCodeAmount; i++) {
			// The masks stop sign extension: a byte 0x80, read as -128, becomes 0x80 after & 0xFF,
			// and the shifted high byte is cut to bits 8 to 15.
			intBuff[i] = function_status._V_FCI[index] & 0xFF | function_status._V_FCI[index + 1] << 8 & 0xFF00;
			index = index+2;
			intBuff[i] = intBuff[i] & 0xFFFF;
		}
		return intBuff;
	}
	
	/**
	 * Maps a type to its concrete class and stamps UID, AID, type and function amount on it.
	 * Returns null for a null type and for types with no case here, among them IPCAM and BOX,
	 * which only the longer overload builds; the parsers treat null as an unknown record.
	 */
	public static Accessory newAccessory(String UID, int AID, AccessoryType type, int nFunctionAmount) {

		AccessoryBase newAccessoryItem = null;
		
		// Needed because switching on a null enum throws NullPointerException.
		if(type == null) {
			return null;
		}
		else{
		    switch(type){
		        case GATEWAY:
                    newAccessoryItem = new GatewayAccessory();
                    break;
		        case LIGHT:
		            newAccessoryItem = new LightingAccessory();
		            break;
		        case PLUG:
		        	newAccessoryItem = new SmartPlugAccessory();
		        	break;
		        case DOOR_SENSOR:
		        case SMOKE_SENSOR:
		        case WATERLEAK_SENSOR:
		        case PIR_SENSOR:
		        case GAS_SENSOR:
		        case VIBRATE_SENSOR:
		        case LEAK_SENSOR:
		        case SIREN_SENSOR:
		        	newAccessoryItem = new TriggeredTypeAccessory();
		        	break;
		        case AIR_CONDITIONER:
		        	newAccessoryItem = new SampoAirConditionerAccessory();
		        	break;
			    //dayang smart light
			    case Light_1_Dayang:
				    newAccessoryItem = new DayangLighting1Accessory();
				    break;
				//dayang smart light
				case Light_2_Dayang:
					newAccessoryItem = new DayangLighting2Accessory();
					break;
				case Plug_1_Dayang:
					newAccessoryItem = new DayangPlug1Accessory();
					break;
				// Plug_2_Dayang shares DayangPlug1Accessory, and editAccessory routes both plug
				// types to DayangPlug1Accessory.edit1Accessory, so the class and its edit method
				// match.
				case Plug_2_Dayang:
					newAccessoryItem = new DayangPlug1Accessory();
					break;

				//dayang gateway accessory
				case PIR_1_Dayang:
				case Door_1_Dayang:
					newAccessoryItem = new TriggeredTypeAccessory();
					break;

				case Fragrance_Lamp:
					newAccessoryItem = new FragranceLampAccessory();
					break;

				case Socket:
					newAccessoryItem = new SocketAccessory();
					break;
				case FAN:
					newAccessoryItem = new FanAccessory();
					break;
					
		       	}
		 	}
		
		if(newAccessoryItem != null){

				newAccessoryItem.setUID(UID);
				newAccessoryItem.setAID(AID);
				newAccessoryItem.setType(type);
				newAccessoryItem.setFunctionAmount(nFunctionAmount);

		}
		
		return newAccessoryItem;
		
	}
	
	/**
	 * Same mapping as the short overload plus IPCAM and BOX, also storing the database key, avatar
	 * path and time. type must not be null, as there is no null check before the switch.
	 */
	public static Accessory newAccessory(int PrimaryId, String UID, int AID, AccessoryType type, String strAvatorPath, int nFunctionAmount, long time) {
		AccessoryBase newAccessoryItem = null;
		switch(type){
		case GATEWAY:
			newAccessoryItem = new GatewayAccessory();
			break;
		case LIGHT:
			newAccessoryItem = new LightingAccessory();
			break;
		case PLUG:
			newAccessoryItem = new SmartPlugAccessory();
			break;
		case IPCAM:
			newAccessoryItem = new IPCamAccessory();
			break;
		case DOOR_SENSOR:
		case SMOKE_SENSOR:
		case WATERLEAK_SENSOR:
		case PIR_SENSOR:
		case GAS_SENSOR:
		case VIBRATE_SENSOR:
		case LEAK_SENSOR:
		case SIREN_SENSOR:
			newAccessoryItem = new TriggeredTypeAccessory();
			break;
		case AIR_CONDITIONER:
			newAccessoryItem = new SampoAirConditionerAccessory();
			break;
		case Light_1_Dayang:
			newAccessoryItem = new DayangLighting1Accessory();
			break;
		case Light_2_Dayang:
			newAccessoryItem = new DayangLighting2Accessory();
			break;
			case Plug_1_Dayang:
				newAccessoryItem = new DayangPlug1Accessory();
				break;
			case Plug_2_Dayang:
				newAccessoryItem = new DayangPlug1Accessory();
				break;
			//dayang gateway accessory
			case PIR_1_Dayang:
			case Door_1_Dayang:
				newAccessoryItem = new TriggeredTypeAccessory();
				break;

			case Fragrance_Lamp:
				newAccessoryItem = new FragranceLampAccessory();
				break;
			case Socket:
				newAccessoryItem = new SocketAccessory();
				break;
			case FAN:
				newAccessoryItem = new FanAccessory();
				break;
		case BOX:
			newAccessoryItem = new BoxAccessory();
			break;
		}


		if(newAccessoryItem != null){

			newAccessoryItem.setDatabasePrimaryKey(PrimaryId);
			newAccessoryItem.setUID(UID);
			newAccessoryItem.setAID(AID);
			newAccessoryItem.setType(type);
			newAccessoryItem.setAvatorPath(strAvatorPath);
			newAccessoryItem.setFunctionAmount(nFunctionAmount);
			newAccessoryItem.setTime(time);

		}
		return newAccessoryItem;
	}
	
	/**
	 * Hands the accessory to the static edit method of the class chosen by getType(); each cast
	 * matches the class newAccessory creates for that type. Nothing happens when the function
	 * status list is null or the type has no case, such as IPCAM or BOX, and the same object is
	 * returned.
	 */
	public static Accessory editAccessory (Accessory editAccessoryItem) {
		if(editAccessoryItem.getFunctionStatus() != null) {
			switch(editAccessoryItem.getType()) {
			case GATEWAY:
				GatewayAccessory.editAccessory((GatewayAccessory) editAccessoryItem);
				break;
			case LIGHT:
				LightingAccessory.editAccessory((LightingAccessory) editAccessoryItem);
				break;
			case PLUG:
				SmartPlugAccessory.editAccessory((SmartPlugAccessory) editAccessoryItem);
				break;
				case DOOR_SENSOR:
				case SMOKE_SENSOR:
				case WATERLEAK_SENSOR:
				case PIR_SENSOR:
				case GAS_SENSOR:
				case VIBRATE_SENSOR:
				case LEAK_SENSOR:
				case SIREN_SENSOR:
					TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory) editAccessoryItem);
					break;
				case AIR_CONDITIONER:
					SampoAirConditionerAccessory.editAccessory((SampoAirConditionerAccessory) editAccessoryItem);
					break;
				//dayang smart light
				case Light_1_Dayang:
					DayangLighting1Accessory.edit1Accessory((DayangLighting1Accessory) editAccessoryItem);
					break;
				case Light_2_Dayang:
					DayangLighting2Accessory.edit2Accessory((DayangLighting2Accessory) editAccessoryItem);
					break;
				//dayang plug
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					DayangPlug1Accessory.edit1Accessory((DayangPlug1Accessory) editAccessoryItem);
					break;

				//dayang PIR acc
				case PIR_1_Dayang:
				case Door_1_Dayang:
					TriggeredTypeAccessory.editAccessory((TriggeredTypeAccessory) editAccessoryItem);
					break;
				case Fragrance_Lamp:
					FragranceLampAccessory.editAccessory((FragranceLampAccessory) editAccessoryItem);
					break;
				case Socket:
					Glog.D("8877","+++ SocketAccessory.editAccessory((SocketAccessory) editAccessoryItem)");
					SocketAccessory.editAccessory((SocketAccessory) editAccessoryItem);
					break;
				case FAN:
					FanAccessory.editAccessory((FanAccessory) editAccessoryItem);
					break;
			}
		}
		return editAccessoryItem;
	}
	
	/**
	 * Builds nAmount new accessories from consecutive records: AID byte, four type bytes, a
	 * function-count byte, then that many function entries. Example: count 1 followed by a code,
	 * count 2 and four value bytes makes a 12-byte record. Slots whose header does not fit or
	 * whose type is unknown stay null.
	 */
	public static Accessory [] byteTo_N_19_24_DataInfo(String UID, int nAmount, byte[] nN_DataInfo){
		Glog.E("toco","Get Accessory +++byteTo_N_19_24_DataInfo-----nN_DataInfo.length:"+(nN_DataInfo == null ? 0 : nN_DataInfo.length));
		Accessory [] parseAccessoryData = null;
		if((nAmount == 0) || (nN_DataInfo == null)){
			Glog.E("toco","Get Accessory +++byteTo_N_19_24_DataInfo-----" +
					" (nAmount == 0 || nN_DataInfo == null)");
			return null;
		}else {
			parseAccessoryData = new Accessory[nAmount];
		}
		
		int pos = 0;
		for(int j = 0; j < parseAccessoryData.length; j++) {
			parseAccessoryData[j] = null;
			//Parse data
			if(pos + 6 > nN_DataInfo.length) {
				Glog.E("byteTo_N_19_24_DataInfo" ,"Data length Error");
				continue;
			}
			int pAID = nN_DataInfo[pos++] & 0xFF;
			byte[] bType = new byte[4];
			System.arraycopy(nN_DataInfo, pos, bType, 0, 4);
			pos = pos + 4;
			int pAccessoryType = Packet.byteArrayToInt_Little(bType);
			// Read without & 0xFF, so a count byte of 0x80 or above gives a negative amount, for
			// which the function loop and skipFunctionEntries do nothing.
			int nFunctionAmount = nN_DataInfo[pos++];
			//Create Accessory
			parseAccessoryData[j] = AccessoryFactory.newAccessory(UID, pAID, AccessoryType.map(pAccessoryType),nFunctionAmount);
			if(parseAccessoryData[j] == null) {
				// The unknown record's entries must still be stepped over, or the next record
				// would be read from the middle of this one.
				pos = skipFunctionEntries(nN_DataInfo, pos, nFunctionAmount);
				continue;
			}
			for(int k = 0; k < parseAccessoryData[j].getFunctionAmount(); k++) {
				// An entry running past the buffer ends the loop, leaving fewer entries than the
				// function amount.
				if(pos + 2 <= nN_DataInfo.length) {
				}else {
					break;
				}
				Function_Status function_status = new Function_Status();

				//Parse data
				function_status.nFunctionCode = nN_DataInfo[pos++] & 0xFF;
				function_status.nFunctionCodeAmount = nN_DataInfo[pos++] & 0xFF;
				byte [] buff_V_FCI = new byte[function_status.nFunctionCodeAmount*2];
				if(pos + buff_V_FCI.length > nN_DataInfo.length) {
					break;
				}
				System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, buff_V_FCI.length);
				pos = pos + buff_V_FCI.length;
				function_status._V_FCI = buff_V_FCI;
				//Set Accessory
				if(parseAccessoryData[j].getFunctionStatus().size() <= k) {
					parseAccessoryData[j].getFunctionStatus().add(k, function_status);
				}else {
					parseAccessoryData[j].getFunctionStatus().set(k, function_status);
				}

			}
			parseAccessoryData[j] = editAccessory(parseAccessoryData[j]);
			
		}
		return parseAccessoryData;
	}

	/**
	 * Reads the same record layout as byteTo_N_19_24_DataInfo but updates the caller's array in
	 * place and returns it: record j goes to slot j, and a missing or null slot only has its
	 * entries skipped. The record's type is read but not compared with the slot's accessory.
	 */
	public static Accessory [] byteTo_N_19_24_DataInfoAdd(String UID, int nAmount, byte[] nN_DataInfo , Accessory[] destinationAccessory){
		Accessory [] parseAccessoryData = null;
		if((nAmount == 0) || (nN_DataInfo == null) || (destinationAccessory == null)){
			return null;
		}else {
			parseAccessoryData = destinationAccessory;
		}

		int pos = 0;
		for(int j = 0; j < nAmount; j++) {
			//Parse data
			if(pos + 6 > nN_DataInfo.length) {
				Glog.E("byteTo_N_19_24_DataInfo" ,"Data length Error");
				continue;
			}
			int pAID = nN_DataInfo[pos++] & 0xFF;
			byte[] bType = new byte[4];
			System.arraycopy(nN_DataInfo, pos, bType, 0, 4);
			pos = pos + 4;
			int pAccessoryType = Packet.byteArrayToInt_Little(bType);
			int nFunctionAmount = nN_DataInfo[pos++];
			//Update the existing accessory
			if(j >= parseAccessoryData.length || parseAccessoryData[j] == null) {
				pos = skipFunctionEntries(nN_DataInfo, pos, nFunctionAmount);
				continue;
			}
			// The number of entries read is the stored accessory's function amount; the count byte
			// just read is used only when the slot is skipped.
			for(int k = 0; k < parseAccessoryData[j].getFunctionAmount(); k++) {
				if(pos + 2 <= nN_DataInfo.length) {
				}else {
					break;
				}
				Function_Status function_status = new Function_Status();

				//Parse data
				function_status.nFunctionCode = nN_DataInfo[pos++] & 0xFF;
				function_status.nFunctionCodeAmount = nN_DataInfo[pos++] & 0xFF;
				byte [] buff_V_FCI = new byte[function_status.nFunctionCodeAmount*2];
				if(pos + buff_V_FCI.length > nN_DataInfo.length) {
					break;
				}
				System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, buff_V_FCI.length);
				pos = pos + buff_V_FCI.length;
				function_status._V_FCI = buff_V_FCI;
				boolean isAdd = true;
				// A code already present replaces the first match; a new code is inserted at
				// position k, shifting later entries.
				for(int i = 0; i < parseAccessoryData[j].getFunctionStatus().size(); i++){
					if(parseAccessoryData[j].getFunctionStatus().get(i).nFunctionCode == function_status.nFunctionCode){
						parseAccessoryData[j].getFunctionStatus().set(i, function_status);
						isAdd = false;
						break;
					}
				}
				if(isAdd){
					parseAccessoryData[j].getFunctionStatus().add(k, function_status);
				}

			}
			Glog.E("toco","byteTo_N_19_24_DataInfoAdd-----editAccessory*******************");
			parseAccessoryData[j] = editAccessory(parseAccessoryData[j]);

		}
		return parseAccessoryData;
	}
	
	/**
	 * Builds accessories from records holding one function entry each, so the header check needs 7
	 * bytes: AID, four type bytes, code and count. Records for the same accessory become separate
	 * objects that parse_N_27_28_AccMerger joins. One record of unknown type makes the whole call
	 * return null.
	 */
	public static Accessory [] parse_N_27_28_DataInfo(String UID, int nAmount, byte[] nN_DataInfo){
		if(nAmount == 0 || nN_DataInfo == null) {
			return null;
		}
		Accessory [] parseAccessoryData = null;
		parseAccessoryData = new AccessoryBase[nAmount];
		
		int pos = 0;
		// pos1 holds the start of the current record, so a mismatch can rewind to it.
		int pos1 = 0;
		for(int j = 0; j < nAmount; j++) {
			//Check Length
			if(pos + 7 > nN_DataInfo.length) {
				Glog.E("parse_N_27_28_DataInfo" ,"Data length Error");
				continue;
			}
			//Parse message
			int pAID = nN_DataInfo[pos++] & 0xFF;
			byte[] bType = new byte[4];
			System.arraycopy(nN_DataInfo, pos, bType, 0, 4);
			pos = pos + 4;
			int pAccessoryType = Packet.byteArrayToInt_Little(bType);

			//Create accessory
			parseAccessoryData[j] = AccessoryFactory.newAccessory(UID, pAID, AccessoryType.map(pAccessoryType),1);

			if (parseAccessoryData[j] == null) {
				return null;
			}
			//Check accessory
			if((parseAccessoryData[j].getAID() != pAID) || (parseAccessoryData[j].getType() != AccessoryType.map(pAccessoryType))) {
				
				Glog.E("parse_N_27_28_DataInfo" ,"Find by " + j + ":not found this 'AID':" + pAID + " and 'Type':" + pAccessoryType);

				// Rewinding makes the next slot parse the same record again.
				pos = pos1;
				continue;
			}

			//Parse message
			{
				Function_Status function_status = new Function_Status();
				function_status.nFunctionCode = nN_DataInfo[pos++] & 0xFF;
				function_status.nFunctionCodeAmount = nN_DataInfo[pos++] & 0xFF;
				Glog.E("" ,"");
				byte [] buff_V_FCI = new byte[function_status.nFunctionCodeAmount*2];

				Glog.E("" ,"---idx:"+pos);
				Glog.E("" ,"---buff_V_FCI.length:"+buff_V_FCI.length);
				Glog.E("" ,"---nN_DataInfo.length:"+nN_DataInfo.length);
				try {
					// When fewer than 2n bytes remain, only those are copied and the rest stay
					// zero; pos still moves by 2n, so the next header check fails and those slots
					// stay null for the merger to drop.
					if (nN_DataInfo.length - pos >= buff_V_FCI.length) {
						System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, buff_V_FCI.length);
					} else {
						System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, nN_DataInfo.length - pos);
					}

				}catch ( ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
				}
				pos = pos + buff_V_FCI.length;

				function_status._V_FCI = buff_V_FCI;
				parseAccessoryData[j].getFunctionStatus().add(function_status);
			}
			
			pos1 = pos;
		}
		parseAccessoryData = parse_N_27_28_AccMerger(parseAccessoryData);
		return parseAccessoryData;
		
	}
	
	/**
	 * Drops null slots, then folds runs of adjacent accessories with equal UID, AID and type into
	 * the first of the run, appending their function entries and raising its function amount by
	 * one per entry. Only neighbours join: [A, A, B, A] becomes [A with both entries, B, A]. Every
	 * result then passes through editAccessory.
	 */
	public static Accessory [] parse_N_27_28_AccMerger(Accessory [] parseAccessoryData){
		
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		for(int j = 0; j < parseAccessoryData.length; j++) {
			if(parseAccessoryData[j] != null) {
				pN_Accessory.add(parseAccessoryData[j]);
			}
		}
		
		int i = 0;
		while(i < pN_Accessory.size()) {
			if((i+1) < pN_Accessory.size() && 
			   pN_Accessory.get(i).getUID().equals(pN_Accessory.get(i+1).getUID()) && 
			   (pN_Accessory.get(i).getAID() == pN_Accessory.get(i+1).getAID()) && 
			   (pN_Accessory.get(i).getType() == (pN_Accessory.get(i+1).getType()))) {
				
				for(int j = 0; j < pN_Accessory.get(i+1).getFunctionStatus().size(); j++) {
					pN_Accessory.get(i).getFunctionStatus().add(pN_Accessory.get(i+1).getFunctionStatus().get(j));
					pN_Accessory.get(i).setFunctionAmount(pN_Accessory.get(i).getFunctionAmount()+1);
				}
				pN_Accessory.remove(i+1);
				// Undoing the coming increment keeps i on the same accessory, so it is compared
				// with its new neighbour after the removal.
				i--;
			}
			i++;
		}
		Accessory [] newparseAccessoryData = new AccessoryBase[pN_Accessory.size()];
		for(i = 0; i < pN_Accessory.size(); i++) {
			newparseAccessoryData[i] = pN_Accessory.get(i);
			newparseAccessoryData[i] = editAccessory(newparseAccessoryData[i]);
		}
		return newparseAccessoryData;
		
	}
	
	/**
	 * Merges one-entry records into the caller's array in place. Record and slot j are paired;
	 * when the slot is missing or its AID or type differs, pos rewinds so the next slot tries the
	 * same record. Example: one record for AID 3, slots [AID 1, AID 3], nAmount 2: slot 0 rejects
	 * it and slot 1 takes it.
	 */
	public static Accessory [] _N_27_28_DataInfoMergerAcc(Accessory [] parseAccessoryData, int nAmount, byte[] nN_DataInfo){
		if(parseAccessoryData == null || nN_DataInfo == null) {
			return parseAccessoryData;
		}
		int pos = 0;
		int pos1 = 0;
		for(int j = 0; j < nAmount; j++) {
			if(pos + 7 > nN_DataInfo.length) {
				break;
			}
			int pAID = nN_DataInfo[pos++] & 0xFF;
			byte[] bType = new byte[4];
			System.arraycopy(nN_DataInfo, pos, bType, 0, 4);
			pos = pos + 4;
			int pAccessoryType = Packet.byteArrayToInt_Little(bType);
			//Check accessory
			if(j >= parseAccessoryData.length || parseAccessoryData[j] == null
					|| (parseAccessoryData[j].getAID() != pAID) || (parseAccessoryData[j].getType() != AccessoryType.map(pAccessoryType))) {
				
				Glog.E("parse_N_27_28_DataInfo" ,String.format("parse_N_27_28_DataInfo: not found this 'AID %d' and 'Type%d'",
						pAID, pAccessoryType));
				pos = pos1;
				continue;
			}
			
			//Parse message
			{
				boolean isHas = false;
				Function_Status function_status = new Function_Status();
				function_status.nFunctionCode = nN_DataInfo[pos++] & 0xFF;
				function_status.nFunctionCodeAmount = nN_DataInfo[pos++] & 0xFF;
				byte [] buff_V_FCI = new byte[function_status.nFunctionCodeAmount*2];
				try {
					// If fewer than 2n bytes remain, arraycopy throws before copying, the
					// exception is caught, and the entry keeps all-zero values while pos still
					// advances by 2n.
					System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, buff_V_FCI.length);
				
				
				}catch ( ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
				}
				pos = pos + buff_V_FCI.length;
				function_status._V_FCI = buff_V_FCI;
				//Check function Code
				
				if(parseAccessoryData[j].getFunctionStatus().size() > 0) {
					for(int k = 0; k < parseAccessoryData[j].getFunctionStatus().size(); k ++) {
						if(parseAccessoryData[j].getFunctionStatus().get(k).nFunctionCode == function_status.nFunctionCode) {
							parseAccessoryData[j].getFunctionStatus().set(k, function_status);
							isHas = true;
						}
					}
				}

				if(!isHas) {
					parseAccessoryData[j].setFunctionAmount(parseAccessoryData[j].getFunctionAmount()+1);
		            parseAccessoryData[j].getFunctionStatus().add(function_status);
				}

				parseAccessoryData[j] = editAccessory(parseAccessoryData[j]);
			}
			
			pos1 = pos;
		}
		
		return parseAccessoryData;
		
	}

	/**
	 * Matches each one-entry record to the first list item with the given UID and the record's AID
	 * and type, wherever it sits. The header check needs only the 5 AID and type bytes; the method
	 * returns early when no byte follows them, or when a matched record lacks its code and count
	 * bytes.
	 */
	public static List<Accessory> _N_27_28_DataInfoMergerAcc(String UID, List<Accessory> parseAccData, int nAmount, byte[] nN_DataInfo){

		if(nN_DataInfo == null || parseAccData == null){
			return parseAccData;
		}
		int pos = 0;
		for(int j = 0; j < nAmount; j++) {
			if(pos + 5 > nN_DataInfo.length){
				break;
			}
			int pAID = nN_DataInfo[pos++] & 0xFF;
			byte[] bType = new byte[4];
			System.arraycopy(nN_DataInfo, pos, bType, 0, 4);
			pos = pos + 4;
			int pAccessoryType = Packet.byteArrayToInt_Little(bType);

			int index = pos;
			if(pos >= nN_DataInfo.length){
				return parseAccData;
			}
			//Check accessory
			for(int i = 0 ; i < parseAccData.size() ; i++){
				pos = index;
				if(!parseAccData.get(i).getUID().equals(UID) || (parseAccData.get(i).getAID() != pAID)
						|| (parseAccData.get(i).getType() != AccessoryType.map(pAccessoryType))) {
					Glog.E("parse_N_27_28_DataInfo" ,String.format("parse_N_27_28_DataInfo: 'UID %s' not found this 'AID %d' and 'Type%d'", UID, pAID, pAccessoryType) );
					continue;
				}
				//Parse message
				if(pos + 2 > nN_DataInfo.length){
					return parseAccData;
				}
				{
					boolean isHas = false;
					Function_Status function_status = new Function_Status();
					function_status.nFunctionCode = nN_DataInfo[pos++] & 0xFF;
					function_status.nFunctionCodeAmount = nN_DataInfo[pos++] & 0xFF;
					byte [] buff_V_FCI = new byte[function_status.nFunctionCodeAmount*2];
					try {
						System.arraycopy(nN_DataInfo, pos, buff_V_FCI, 0, buff_V_FCI.length);
					}catch ( ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
					pos = pos + buff_V_FCI.length;
					function_status._V_FCI = buff_V_FCI;
					//Check function Code

					if(parseAccData.get(i).getFunctionStatus().size() > 0) {
						for(int k = 0; k < parseAccData.get(i).getFunctionStatus().size(); k ++) {
							if(parseAccData.get(i).getFunctionStatus().get(k).nFunctionCode == function_status.nFunctionCode) {
								parseAccData.get(i).getFunctionStatus().set(k, function_status);
								isHas = true;
							}
						}
					}

					if(!isHas) {
						parseAccData.get(i).setFunctionAmount(parseAccData.get(i).getFunctionAmount()+1);
						parseAccData.get(i).getFunctionStatus().add(function_status);
					}

					parseAccData.set(i , editAccessory(parseAccData.get(i)));
				}
				// Only the first matching accessory takes the record.
				break;
			}
			// Skips the whole record, also when no accessory in the list matched it.
			pos = index + 2 + (index + 1 < nN_DataInfo.length ? (nN_DataInfo[index + 1] & 0xFF) * 2 : 0);
		}

		return parseAccData;

	}

	/**
	 * Steps over amount entries of 2 + 2n bytes each and returns the new position, stopping once
	 * fewer than 2 bytes remain; a zero or negative amount leaves pos unchanged. Example: from 10,
	 * entries with counts 1 and 0 end at 14, then 16. The result can pass the buffer end when
	 * value bytes are cut short, which fails the caller's next header check.
	 */
	private static int skipFunctionEntries(byte[] data, int pos, int amount) {
		for(int k = 0; k < amount && pos + 2 <= data.length; k++) {
			pos = pos + 2 + (data[pos + 1] & 0xFF) * 2;
		}
		return pos;
	}
}
