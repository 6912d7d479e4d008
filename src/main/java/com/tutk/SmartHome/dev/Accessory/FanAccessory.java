/*
 * Holds a fan's power, wired status, air volume, countdown, light and schedule settings, fills
 * them from the parsed function-status entries in editAccessory, and sends changes to the device
 * through iotcHACtrl. Single-value changes go out as one AccessoryDataInfo with an even function
 * code. Countdown time, schedule, schedule sync and schedule open status instead replace this
 * object's own functionStatus list with one Function_Status and send the accessory itself. Codes
 * 2, 4, 6, 12, 14 and 16 sent by the sendChange methods are the ones editAccessory maps back to
 * the matching setters. The local setters send nothing, and the fragrance-schedule methods share
 * the fan's schedule lists.
 */
package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;
import java.util.List;

public class FanAccessory extends AccessoryBase {
	
	private int wiredStatus;
	private int airVolume;
	
	private int fanOpenStatus;  //风扇开/关
	private int countDownStatus;  //风扇倒计时开关
	private int countDownTimeHour; //倒计时时间 时
	private int countDownTimeMinute; //倒计时时间 分
	private int countDownTimeSecond; //倒计时时间 秒
	private int lightOpenStatus;  //小灯开关
	private int lightBrightness;  //小灯亮度
	/**
	 * Schedule entries of 7 values each; the setters replace this public list rather than copy
	 * into it, and the getters hand out the live list.
	 */
	public  List<int[]> nScheduleData = new ArrayList<int[]>();
	/**
	 * Schedule on/off entries of 2 values each; sendFanScheduleOpenStatus sends only the first
	 * entry.
	 */
	public  List<int[]> scheduleOpenStatus = new ArrayList<int[]>();
	
	/**
	 * Codes passed to the base class's sendCMD27QueryFunction; each is odd and has a case in
	 * editAccessory's first pass together with the even code after it.
	 */
	private final static int[] functioncode = { 1, 3, 5, 11, 13, 15, 151,17 };  //027
	
	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}
	
	/**
	 * Copies each parsed function-status entry into the matching field, grouping each odd code
	 * with the even code after it (1/2 to fan power, 3/4 to wired status, and so on), and returns
	 * the same accessory object.
	 */
	static FanAccessory  editAccessory(FanAccessory accessory) throws ArrayIndexOutOfBoundsException{
        for(int i = 0; i < accessory.functionAmount  ; i++){
        	byte[] info = null;
        	// functionAmount may exceed the list size; those indices are skipped, not read.
        	if(accessory.functionStatus.size()<=i){
        		continue;
        	}
        	
    		Function_Status funcStatus = null;
    		try{
    			funcStatus = accessory.functionStatus.get(i);
    		}catch(ArrayIndexOutOfBoundsException e){
    			e.printStackTrace();
    		}
    		// A null result from the decoder skips the entry.
    		info = AccessoryFactory.byteTo_V_FunctionCodeInfo(funcStatus);
    		if(null == info)
    			continue;
    		try{
	        	switch (accessory.functionStatus.get(i).nFunctionCode){
	        	case 1:
	        	case 2:
	        		// An empty info array makes info[0] throw ArrayIndexOutOfBoundsException,
	        		// which the catch below does not handle, so it leaves the method.
	        		accessory.setFanOpenStatus(info[0]);
	        		break;
	        	case 3:
	        	case 4:
	        		accessory.setFanWiredStatus(info[0]);
	        		break;
	        	case 5:
	        	case 6:
	        		accessory.setFanAirVolume(info[0]);
	        		break;
	        	case 7:
	        	case 8:
	        		// The time is stored only when exactly three values (hour, minute, second)
	        		// arrive; any other length keeps the old time.
	        		if(info.length == 3){
	        			accessory.setFanCountDownTime(info[0], info[1], info[2]);
	        		}
	        		break;
	        	case 11:
	        	case 12:
	        		accessory.setFanCountDownStatus(info[0]);
	        		break;
	        	case 13:
	        	case 14:
	        		accessory.setLightOpenStatus(info[0]);
	        		break;
	        	case 15:
	        	case 16:
	        		accessory.setLightBrightness(info[0]);
	        		break;
	        	case 17:
	        	case 18:
	        		List<int[]> temp1 = new ArrayList<int[]>();
					// Values are paired in order and an odd trailing value is dropped, e.g. 5
					// values give 2 entries.
					for(int j=0; j + 2 <= info.length;){
						int[] item = new int[2];
						item[0] = info[j++];
						item[1] = info[j++];
						temp1.add(item);
					}
					
					accessory.setFanScheduleOpenStatus(temp1);
	        		break;
	        	case 151:
	        	case 152:
					List<int[]>  temp = new ArrayList<int[]>();
					// Each seven values form one entry: 15 values give 2 entries and drop the last
					// value. Fewer than 7 give an empty list, which still replaces the old
					// schedule.
					for(int j=0; j + 7 <= info.length;){
						int[] item = new int[7];
						item[0] = info[j++];
						item[1] = info[j++];
						item[2] = info[j++];
						item[3] = info[j++];
						item[4] = info[j++];
						item[5] = info[j++];
						item[6] = info[j++];
						temp.add(item);
					}
					accessory.setFanScheduleData(temp);
	        		break;
	        	case 253: // 普通设备返回名字
	        	case 254:
	        		// The name comes from the raw _V_FCI bytes, not from the parsed bytes.
	        		byte[] strName = accessory.functionStatus.get(i)._V_FCI;
					accessory.setName(strName);
					break;
				default:
					break;
	        	}
    		}catch (NoSuchMethodException e){
    			e.printStackTrace();
    		}
    	}
    	
    	// The second pass covers every entry regardless of functionAmount but handles only even
    	// codes. Because it runs after the first pass, an even-code value overwrites an odd-code
    	// value for the same setting, and entries past functionAmount are used only when their
    	// code is even.
    	for(int i = 0; i < accessory.functionStatus.size()  ; i++){
    		byte[] info = AccessoryFactory.byteTo_V_FunctionCodeInfo(accessory.functionStatus.get(i));
    		if(null == info)
    			continue;
    		try{
	        	switch (accessory.functionStatus.get(i).nFunctionCode){
	        	case 2:
	        		accessory.setFanOpenStatus(info[0]);
	        		break;
	        	case 4:
	        		accessory.setFanWiredStatus(info[0]);
	        		break;
	        	case 6:
	        		accessory.setFanAirVolume(info[0]);
	        		break;
	        	case 8:
	        		if(info.length == 3){
	        			accessory.setFanCountDownTime(info[0], info[1], info[2]);
	        		}
	        		break;
	        	case 12:
	        		accessory.setFanCountDownStatus(info[0]);
	        		break;
	        	case 14:
	        		accessory.setLightOpenStatus(info[0]);
	        		break;
	        	case 16:
	        		accessory.setLightBrightness(info[0]);
	        		break;
	        	case 18:
					List<int[]> temp1 = new ArrayList<int[]>();
					for(int j=0; j + 2 <= info.length;){
						int[] item = new int[2];
						item[0] = info[j++];
						item[1] = info[j++];
						temp1.add(item);
					}
					
					accessory.setFanScheduleOpenStatus(temp1);
	        		break;
	        	case 152:
					List<int[]>  temp = new ArrayList<int[]>();
					for(int j=0; j + 7 <= info.length;){
						int[] item = new int[7];
						item[0] = info[j++];
						item[1] = info[j++];
						item[2] = info[j++];
						item[3] = info[j++];
						item[4] = info[j++];
						item[5] = info[j++];
						item[6] = info[j++];
						temp.add(item);
					}
					accessory.setFanScheduleData(temp);
	        		break;
	        	case 254:
	        		byte[] strName = accessory.functionStatus.get(i)._V_FCI;
					accessory.setName(strName);
					break;
				default:
					break;
	        	}
    		}catch (NoSuchMethodException e){
    			e.printStackTrace();
    		}
    	}
		return accessory;
	}

	/**
	 * Passes straight to iotcHACtrl and changes no local state.
	 */
	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid,strOldPassword,strNewPassword);
		
	}

	/**
	 * Sends one AccessoryDataInfo for this aid and type with code 2 and a single value cast to
	 * short. fanOpenStatus is left unchanged until setFanOpenStatus runs, e.g. from editAccessory.
	 */
	@Override
	public void sendChangeFanOpenStatus(int nOpenStatus) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 2;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nOpenStatus);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );	
	}
	@Override
	public void setFanOpenStatus(int nOpenStatus) throws NoSuchMethodException {
		fanOpenStatus = nOpenStatus;
	}
	
	@Override
	public int getFanOpenStatus() throws NoSuchMethodException {
		return fanOpenStatus;
	}

	/**
	 * Same single-value command as sendChangeFanOpenStatus, with code 4.
	 */
	@Override
	public void sendChangeFanWiredStatus(int nWiredStatus) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 4;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nWiredStatus);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );
	}
	
	@Override
	public void setFanWiredStatus(int nWiredStatus) throws NoSuchMethodException {
		this.wiredStatus = nWiredStatus;
	}
	
	@Override
	public int getFanWiredStatus() throws NoSuchMethodException {
		return wiredStatus;
	}

	/**
	 * Same single-value command as sendChangeFanOpenStatus, with code 6.
	 */
	@Override
	public void sendChangeFanAirVolume(int nAirVolume) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 6;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nAirVolume);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );
	}
	
	@Override
	public void setFanAirVolume(int nAirVolume) throws NoSuchMethodException {
		this.airVolume = nAirVolume;
		
	}
	
	@Override
	public int getFanAirVolume() throws NoSuchMethodException {
		return airVolume;
	}

	/**
	 * Same single-value command as sendChangeFanOpenStatus, with code 12.
	 */
	@Override
	public void sendChangeFanCountDownStatus(int nOpenStatus) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 12;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nOpenStatus);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );
	}
	
	@Override
	public void setFanCountDownStatus(int nOpenStatus) throws NoSuchMethodException {
		this.countDownStatus = nOpenStatus;
	}
	
	@Override
	public int getFanCountDownStatus() throws NoSuchMethodException {
		return countDownStatus;
	}

	@Override
	public void sendChangeFanCountDownTime(int nHour, int nMinute, int nSecond) throws NoSuchMethodException{
		// Each part takes two bytes, the value in the first and zero in the second, e.g. 1 h 30
		// min 5 s gives {1,0,30,0,5,0}; the byte cast keeps only the low 8 bits.
		byte[] pTime = new byte[6];
		pTime[0] = (byte) nHour;
		pTime[2] = (byte) nMinute;
		pTime[4] = (byte) nSecond;
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		// Clearing first makes the sent accessory carry only this entry, but it also discards the
		// parsed entries that editAccessory reads.
		this.getFunctionStatus().clear();
		// Code 8 with 3 values, the same code and length that editAccessory accepts for countdown
		// time.
		Function_Status func_status = new Function_Status(8, 3,pTime);
		this.getFunctionStatus().add(func_status);
		pN_Accessory.add(this);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory );	
	}
	
	/**
	 * Stores the three parts locally without sending anything.
	 */
	@Override
	public void setFanCountDownTime(int nHour, int nMinute, int nSecond) throws NoSuchMethodException {
		this.countDownTimeHour = nHour;
		this.countDownTimeMinute = nMinute;
		this.countDownTimeSecond = nSecond;
	}
	
	@Override
	public int getFanCoutDownTimeHour() throws NoSuchMethodException {
		return countDownTimeHour;
	}
	
	@Override
	public int getFanCoutDownTimeMinute() throws NoSuchMethodException {
		return countDownTimeMinute;
	}
	
	@Override
	public int getFanCoutDownTimeSecond() throws NoSuchMethodException {
		return countDownTimeSecond;
	}

	/**
	 * Same single-value command as sendChangeFanOpenStatus, with code 14.
	 */
	@Override
	public void sendChangeLightOpenStatus(int nOpenStatus) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 14;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nOpenStatus);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );
	}
	
	@Override
	public void setLightOpenStatus(int nOpenStatus) throws NoSuchMethodException {
		this.lightOpenStatus = nOpenStatus;
		
	}
	
	@Override
	public int getLightOpenStatus() throws NoSuchMethodException {
		return lightOpenStatus;
	}
	
	/**
	 * Same single-value command as sendChangeFanOpenStatus, with code 16.
	 */
	@Override
	public void sendChangeLightBrightness(int nBrightness) throws NoSuchMethodException{
		AccessoryDataInfo dataInfo = new AccessoryDataInfo();
		dataInfo.nAID = aid;
		dataInfo.nAccessoryType = type;
		dataInfo.nFunctionCode = 16;
		dataInfo.nFunctionCodeAmount = 1;
		dataInfo.pFunctionCodeInfo.add( (short) nBrightness);
		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(dataInfo);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo );	
	}
	
	@Override
	public void setLightBrightness(int nBrightness) throws NoSuchMethodException {
		this.lightBrightness = nBrightness;
	}
	
	@Override
	public int getLightBrightness() throws NoSuchMethodException {
		return lightBrightness;
	}

	/**
	 * Packs every schedule entry into one code-152 entry, sends this accessory and returns the
	 * command's result.
	 */
	@Override
	public int sendFanSchedule() throws NoSuchMethodException{
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		// 每个时段7个值，每个值占2字节
		byte[] pSchedule = new byte[nScheduleData.size()*14];
		int i=0,j=0;
		for(int[] itemSchedule : nScheduleData){
			for(j=0;j < 7; j++){
				// i counts values across all entries, so value j of entry k lands at byte (7k + j)
				// * 2; with two entries the second entry's first value goes to byte 14. Each entry
				// needs at least 7 elements.
				pSchedule[i++*2] = (byte)itemSchedule[j];
			}
		}
		// An empty schedule still sends a code-152 entry with a count of zero and a zero-length
		// array.
		Function_Status func_status = new Function_Status(152, 7*nScheduleData.size(), pSchedule);
		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(func_status);
		// Sets functionAmount to 1 to match the single entry now in the list.
		this.setFunctionAmount( this.getFunctionStatus().size() );
		pN_Accessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory );
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	@Override
	public List<int[]>  getFanScheduleData() throws NoSuchMethodException{
		return nScheduleData;
	}
	
	@Override
	public void setFanScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {		
		this.nScheduleData = nScheduleData;
	}

	@Override
	public void sendFanScheduleSync(int nWeek, int nHour, int nMinute) throws NoSuchMethodException{
		// Uses the same two-byte layout as the countdown time and is sent as code 10, which
		// editAccessory has no case for.
		byte[] pSync = new byte[6];
		pSync[0] =  (byte) nWeek;
		pSync[2] =  (byte) nHour;
		pSync[4] =  (byte) nMinute;
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		this.getFunctionStatus().clear();
		Function_Status func_status = new Function_Status(10, 3,pSync);
		this.getFunctionStatus().add(func_status);
		pN_Accessory.add(this);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory );
	}
	
	@Override
	public void sendFanScheduleOpenStatus() throws NoSuchMethodException{
		// Nothing is sent when there is no open-status entry.
		if(scheduleOpenStatus.isEmpty())
			return;
		byte[] pOpenStatus = new byte[4];
		pOpenStatus[0] =  (byte) scheduleOpenStatus.get(0)[0];  //只发送第一项
		pOpenStatus[2] =  (byte) scheduleOpenStatus.get(0)[1];
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		this.getFunctionStatus().clear();
		// Code 18 with 2 values, matching the pairs that editAccessory builds from code 18.
		Function_Status func_status = new Function_Status(18, 2,pOpenStatus);
		this.getFunctionStatus().add(func_status);
		pN_Accessory.add(this);
		iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory );
	}

	@Override
	public List<int[]> getFanScheduleOpenStatus() throws NoSuchMethodException {
		return scheduleOpenStatus;
	}

	/**
	 * Replaces the list reference, so later changes to the caller's list show up here.
	 */
	@Override
	public void setFanScheduleOpenStatus(List<int[]> openStatus) throws NoSuchMethodException {
		scheduleOpenStatus = openStatus;
	}

	// ScheduleSettingActivity, which the fan screen opens, reads and sends schedules through the
	// fragrance-lamp methods; for a fan they are the fan's own.
	@Override
	public int sendFragranceSchedule() throws NoSuchMethodException {
		return sendFanSchedule();
	}

	/**
	 * Returns the same list as getFanScheduleData, so both stay in step.
	 */
	@Override
	public List<int[]> getFragranceScheduleData() throws NoSuchMethodException {
		return nScheduleData;
	}

	/**
	 * Replaces the same field as setFanScheduleData.
	 */
	@Override
	public void setFragranceScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {
		this.nScheduleData = nScheduleData;
	}

	@Override
	public void sendFragranceScheduleSync(int nWeek, int nHour, int nMinute) throws NoSuchMethodException {
		sendFanScheduleSync(nWeek, nHour, nMinute);
	}

	@Override
	public void sendFragranceScheduleOpenStatus() throws NoSuchMethodException {
		sendFanScheduleOpenStatus();
	}

	/**
	 * Returns the same list as getFanScheduleOpenStatus.
	 */
	@Override
	public List<int[]> getFragranceScheduleOpenStatus() throws NoSuchMethodException {
		return scheduleOpenStatus;
	}

	@Override
	public void setFragranceScheduleOpenStatus(List<int[]> openStatus) throws NoSuchMethodException {
		scheduleOpenStatus = openStatus;
	}
}
