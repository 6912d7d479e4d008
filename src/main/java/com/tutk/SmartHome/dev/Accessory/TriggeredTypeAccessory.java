/*
 * Models a triggered sensor accessory that keeps its open state, trigger, alarm, SOS and power
 * values, the last triggered time, and the inherited status and name. sendCMD27QueryFunction asks
 * for the odd codes in functioncode. editAccessory decodes the reply's function status list into
 * these fields in two passes, and the second pass reapplies only even codes so that they override
 * odd-code values. The getters just return the last decoded values, and apart from the password
 * command no method here sends anything to the device.
 */
package com.tutk.smarthome.dev.Accessory;

import java.nio.charset.Charset;

/**@description	Sensor						
 * */
public class TriggeredTypeAccessory extends AccessoryBase {
	/**
	 * Each int field holds the first byte of its decoded entry, sign-extended, so byte 0xFF reads
	 * back as -1.
	 */
	private int trigger;
	private int alarm;
	private int sos;
	private int power;
	private int openStatus;
	/**
	 * Starts as an empty string, so getLastTriggeredTime returns a non-null value before any time
	 * has been decoded.
	 */
	private String mLastTriggeredTime	= "";
	
	// open status, status, trigger, alarm, SOS, power, last triggered time, name
	private final static int[] functioncode = new int[] {1, 3, 5, 7, 9, 11, 13, 253};
	
	/**@description			设置传感器开关状态					
	 *********/
	@Override
	public void setTriggeredTypeOpenStatus(int nOpen){
		openStatus = nOpen;
	}
	
	/**@description			获取传感器开关状态					
	 * @throws 				NoSuchMethodException *********/
	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		return openStatus;
	}
	
	/**@description			设置触发开关状态					
	 *********/
	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}
	
	/**@description			获取触发开关状态					
	 * @throws 				NoSuchMethodException *********/
	@Override
	public int getTrigger() throws NoSuchMethodException {
		return trigger;
	}

	/**@description			设置警报状态					
	 *********/
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
	
	/**@description			设置求救状态					
	 *********/
	public void setSOS(int sos) {
		this.sos = sos;
	}
	
	/**@description			设置电量状态					
	 *********/
	public void setPower(int power) {
		this.power = power;
	}
	
	public void setLastTriggeredTime(byte[] data) {
		// Decodes the raw bytes as UTF-16LE, two bytes per character; for example, {0x31, 0x00}
		// gives "1".
		mLastTriggeredTime	= new String(data, Charset.forName("UTF-16LE"));
	}
	
	public String getLastTriggeredTime() {
		return mLastTriggeredTime;
	}
	
	/**@description			获取警报状态					
	 * @throws 				NoSuchMethodException *********/
	@Override
	public int getAlarm() throws NoSuchMethodException {
		return alarm;
	};
	
	/**@description			获取求救状态					
	 * @throws 				NoSuchMethodException *********/
	@Override
	public int getSOS() throws NoSuchMethodException {
		return sos;
	}
	
	/**@description			获取电量状态					
	 * @throws 				NoSuchMethodException *********/
	@Override
	public int getPower() throws NoSuchMethodException {
		return power;
	}
	
	@Override
	public int sendCMD27QueryFunction(){
		return super.sendCMD27QueryFunction(functioncode);
	}
	
	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		super.iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword,strNewPassword);
	}
	
	/*************************************************************************************************
	 * @description			Update Sensor Info from its function status list.
	 *************************************************************************************************/
	static TriggeredTypeAccessory editAccessory(TriggeredTypeAccessory pAccessory) {
		byte[] _V_FCI = null;
		// No try is needed here, because none of the setters used in this method declares
		// NoSuchMethodException.
		for (int kCount = 0; kCount < pAccessory.functionAmount; kCount++) {
			_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessory.functionStatus.get(kCount));
			
			if (_V_FCI != null) {
				switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
				case 1:
				case 2: { // open status
					pAccessory.setTriggeredTypeOpenStatus(_V_FCI[0]);
					break;
				}
				case 3: 
				case 4: {
					// Codes 3 and 4 write straight into the status field inherited from
					// AccessoryBase, as this class has no setter for it.
					pAccessory.status = _V_FCI[0];
					break;
				}
				case 5:
				case 6: {
					pAccessory.setTrigger(_V_FCI[0]);
					break;
				}
				case 7: 
				case 8: {
					pAccessory.setAlarm(_V_FCI[0]);
					break;
				}
				case 9:
				case 10: {
					pAccessory.setSOS(_V_FCI[0]);
					break;
				}
				case 11: 
				case 12: {
					pAccessory.setPower(_V_FCI[0]);
					break;
				}
				case 13:
				case 14: {
					// The time, like the name, is read from the entry's raw _V_FCI bytes, not from
					// the extracted array.
					pAccessory.setLastTriggeredTime(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				}
				case 253:
				case 254: {
					pAccessory.setName(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				}
				default:
					break;
				}
			}
		}

		// The second pass reapplies even codes only. Codes 13 and 253 are not repeated, so a time
		// or name taken from an odd code stays unless an even entry replaces it.
		for (int kCount = 0; kCount < pAccessory.functionAmount; kCount++) {
			_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(pAccessory.functionStatus.get(kCount));
			if (_V_FCI != null) {
				switch (pAccessory.functionStatus.get(kCount).nFunctionCode) {
				case 2:
					pAccessory.setTriggeredTypeOpenStatus((int) _V_FCI[0]);
					break;
				case 4:
					pAccessory.status = _V_FCI[0];
					break;
				case 6:
					pAccessory.setTrigger(_V_FCI[0]);
					break;
				case 8:
					pAccessory.setAlarm(_V_FCI[0]);
					break;
				case 10:
					pAccessory.setSOS(_V_FCI[0]);
					break;
				case 12:
					pAccessory.setPower(_V_FCI[0]);
					break;
				case 14:
					pAccessory.setLastTriggeredTime(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				case 254:
					pAccessory.setName(pAccessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}

			}
		}

		// Returns the instance passed in, updated in place.
		return pAccessory;
	}

}
