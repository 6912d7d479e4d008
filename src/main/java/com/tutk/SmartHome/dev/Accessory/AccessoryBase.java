/*
 * Holds the shared state and default behaviour of a home-automation accessory, identified by a
 * gateway UID, an accessory ID (aid) and a type. It keeps identity, display and firmware data and
 * a list of Function_Status entries. getByteLength and getByteArray turn that list into one flat
 * byte layout with a 6-byte header. setAccessoryName and startFWUpgrade replace the list with a
 * single entry and pass this object to the IOTCHomeAutomationCtrl, so setIotcHACtrl must run
 * before any send method. Device-specific operations default to throwing NoSuchMethodException,
 * or, in the fragrance, lamp-colour and plug groups, to doing nothing, and subclasses override
 * what their device supports.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AccessoryBase implements Accessory {
	/**
	 * Data byte that startFWUpgrade sends as the single value of the firmware-upgrade function
	 * entry.
	 */
	public static final int FW_UPGRADE_STATUS_START = 1;
	/**
	 * Last firmware-upgrade status recorded through setFWUpgradeStatus; it stays 0 until a
	 * subclass or package class sets it.
	 */
	private int statusFWUpgrade;
	/**
	 * Charset used to decode name and firmware-version bytes; setAccessoryName encodes with the
	 * same charset, written out as a literal.
	 */
	protected static final String CHARSET = "UTF-16LE";
	
	protected int status;
	protected AccessoryType type;
	/**
	 * Number of leading functionStatus entries that getByteLength and getByteArray walk; it must
	 * not exceed functionStatus.size(), or those methods throw IndexOutOfBoundsException.
	 */
	protected int functionAmount;
	protected String uid;
	protected int aid;
	/**
	 * Controller used by every send method in this class; it is null until setIotcHACtrl runs, and
	 * the send methods call it without a null check.
	 */
	protected IOTCHomeAutomationCtrl iotcHACtrl;
	private String name;
	/**
	 * Starts non-null, and setFWVersion always builds a new String, so getFWVersion never returns
	 * null.
	 */
	private String mFWVersion = "";
	private long time;

	private int arm_mode=-1;
	
	private int last_mode=-1;

	/**
	 * Per-function entries filled by subclasses; setAccessoryName and startFWUpgrade clear it and
	 * leave exactly one entry.
	 */
	protected ArrayList<Function_Status> functionStatus;
	private HashMap<Integer,Function_Status> functionStatusMapping = new HashMap<Integer,Function_Status>();
	private ArrayList<Function_Message> functionMessage;
	
	/**
	 * Key of this accessory's stored record; 0 until a constructor or setDatabasePrimaryKey sets
	 * it.
	 */
	private long databasePrimaryKey;
	private String avatorPath;
	
	/**
	 * Creates both lists so getFunctionStatus never returns null; the other constructors chain
	 * here first for that reason.
	 */
	public AccessoryBase(){
		functionStatus = new ArrayList<Function_Status>();
		functionMessage = new ArrayList<Function_Message>(); 
	}
	
	/**
	 * Objects built this way keep databasePrimaryKey at 0 and avatorPath at null.
	 */
	public AccessoryBase(String uid, int aid, AccessoryType type) {
		this();
		this.uid = uid;
		this.aid = aid;
		this.type = type;
	}

	/**
	 * Rebuilds an accessory together with its stored key; the int key is widened into the long
	 * field.
	 */
	public AccessoryBase(int databasePrimaryKey, String uid, int aid,
			AccessoryType type, String avatorPath) {
		this();
		this.databasePrimaryKey = databasePrimaryKey;
		this.uid = uid;
		this.aid = aid;
		this.type = type;
		this.avatorPath = avatorPath;
	}
	/**
	 * Two accessories are equal when UID, aid and type all match, with type compared by ==. Any
	 * object that is not an AccessoryBase is unequal. this.uid must be non-null, or the comparison
	 * throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof AccessoryBase){
			AccessoryBase obj = (AccessoryBase) o;
			if (this.uid.equals(obj.getUID())
					&& this.aid == obj.getAID()
					&& this.getType() == obj.getType()) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public long getDatabasePrimaryKey() {
		return databasePrimaryKey;
	}

	@Override
	public void setDatabasePrimaryKey(long databasePrimaryKey) {
		this.databasePrimaryKey = databasePrimaryKey;
	}

	/**
	 * Package-private, so code outside this package cannot change the UID that equals and every
	 * command rely on.
	 */
	void setUID(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public void setAvatorPath(String avatorPath) {
		this.avatorPath = avatorPath;
	}

	@Override
	public String getAvatorPath() {
		return avatorPath;
	}
	
	/**
	 * Returns 0 unless a subclass assigns the protected status field.
	 */
	@Override
	public int getStatus() {
		return status;
	}

	public void setAID(int aid) {
		this.aid = aid;
	}

	@Override
	public int getAID() {
		return aid;
	}

	public void setType(AccessoryType type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public AccessoryType getType() {
		return type;
	}

	@Override
	public void setFunctionAmount(int functionAmount) {
		this.functionAmount = functionAmount;
	}

	@Override
	public int getFunctionAmount() {
		return functionAmount;
	}

	/**
	 * Returns the live list, not a copy, so changes made by a caller affect what getByteArray
	 * serializes.
	 */
	@Override
	public ArrayList<Function_Status> getFunctionStatus() {
		return functionStatus;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Decodes the raw bytes as UTF-16LE, two bytes per character; for example, bytes 0x41 0x00
	 * give "A". This String constructor replaces malformed input, such as an odd trailing byte,
	 * instead of throwing.
	 */
	protected void setName(byte[] name) {
		this.name = new String(name, Charset.forName(CHARSET));
	}
	/**
	 * Decodes the same way as setName.
	 */
	protected void setFWVersion(byte[] version) {
		this.mFWVersion = new String(version, Charset.forName(CHARSET));
	}
	
	@Override
	public String getFWVersion() {
		return this.mFWVersion;
	}
	
	@Override
	public int getFWUpgradeStatus(){
		return statusFWUpgrade;
	}
	/**
	 * Only subclasses and classes in this package can record upgrade progress; getFWUpgradeStatus
	 * just reports the stored value.
	 */
	protected void setFWUpgradeStatus(int status){
		statusFWUpgrade = status;
	}

	/**
	 * Size of the buffer getByteArray fills: a 6-byte header, plus, for each of the first
	 * functionAmount entries, 2 bytes for code and amount and nFunctionCodeAmount*2 data bytes.
	 * One entry with nFunctionCodeAmount 2 gives 6 + 2 + 4 = 12; functionAmount 0 gives 6.
	 */
	int getByteLength() {
		int ilength = 0;

		for (int k = 0; k < functionAmount; k++)
			ilength += 2 + functionStatus.get(k).nFunctionCodeAmount * 2;

		ilength += 6;

		return ilength;
	}

	/**
	 * Writes aid at byte 0, the type ID at byte 1, zeros at bytes 2 to 4 and the entry count at
	 * byte 5. After that, for each entry, come its code, its amount and its _V_FCI data, back to
	 * back.
	 */
	byte[] getByteArray() {
		int byteIndex = -1;
		byte[] buffer = new byte[getByteLength()];

		// The byte casts keep only the low 8 bits, so an aid, type ID or count above 255 wraps.
		buffer[++byteIndex] = (byte) aid;
		buffer[++byteIndex] = (byte) type.getTypeID();
		// Skips three header bytes, which keep their zero from allocation, so functionAmount lands
		// at index 5.
		byteIndex += 3;
		buffer[++byteIndex] = (byte) functionAmount;

		for (int k = 0; k < functionAmount; k++) {
			// The growing +k offset makes up for byteIndex advancing one short per entry below,
			// and together they place each entry right after the previous data. Two entries with 4
			// data bytes each give: first code at 6, amount at 7, data 8 to 11; second code at 12,
			// amount at 13, data 14 to 17, filling an 18-byte buffer.
			buffer[++byteIndex + k] = (byte) functionStatus.get(k).nFunctionCode;
			buffer[++byteIndex + k] = (byte) functionStatus.get(k).nFunctionCodeAmount;

			// function data follows the code and amount bytes
			System.arraycopy(functionStatus.get(k)._V_FCI, 0, buffer, byteIndex + 1 + k, functionStatus.get(k)._V_FCI.length);

			// Advances by the data length minus one; the next iteration's two pre-increments plus
			// k restore the position. The copy fits only if each _V_FCI is no longer than the
			// nFunctionCodeAmount*2 bytes getByteLength reserved.
			byteIndex += functionStatus.get(k)._V_FCI.length - 1;
		}

		return buffer;
	}

	/**
	 * Builds one _CMD_27_N_DataInfo per requested code, each carrying this accessory's aid and
	 * type ID, and sends them with the UID as command 27. The controller's return value is passed
	 * back unchanged. An empty array sends a zero-length request, and a null array throws
	 * NullPointerException.
	 */
	protected int sendCMD27QueryFunction(int[] functioncode){
		int[] functionCode = functioncode;

		_CMD_27_N_DataInfo[] buff_N = new _CMD_27_N_DataInfo[functionCode.length];

		for(int i=0;i<functionCode.length;i++){
			buff_N[i] = new _CMD_27_N_DataInfo(aid
					                          ,type.getTypeID()
					                          ,functionCode[i]);
		}

		return iotcHACtrl.hacmd_27QueryFunction(uid,buff_N);
	}

	@Override
	public boolean equals(Accessory o) {
		// The cast sends the call to equals(Object) so both overloads agree; without it, overload
		// resolution would pick this same method and recurse without end.
		return equals((Object) o);
	}

	@Override
	public void setIotcHACtrl(IOTCHomeAutomationCtrl ctrl) {
		this.iotcHACtrl = ctrl;
		
	}
	@Override
	public IOTCHomeAutomationCtrl getIotcHACtrl(){
		return iotcHACtrl;
	}

	/**
	 * Sends a rename as command 28 and returns the controller's result. Earlier function entries
	 * are discarded, and the local name field is not changed here. A null name throws
	 * NullPointerException before anything is cleared.
	 */
	@Override
	public int setAccessoryName(String name) {
		byte[] pName = name.getBytes(Charset.forName("UTF-16LE"));
		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		// Function code 254 carries the name. The count passed is name.length(), in UTF-16 units,
		// while pName holds two bytes per unit; "Hi" gives a count of 2 and 4 bytes.
		Function_Status function_status = new Function_Status(254, name.length(), pName);
		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status);
		// Must come after the add so functionAmount is 1 and matches the one-entry list that
		// serialization walks.
		this.setFunctionAmount(this.getFunctionStatus().size());
		pN_Accessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
	}
	/**
	 * Starts a firmware upgrade through command 28 with a single function-252 entry whose one data
	 * byte is FW_UPGRADE_STATUS_START. As in setAccessoryName, earlier entries are replaced,
	 * functionAmount becomes 1 and the controller's result is returned.
	 */
	@Override
	public int startFWUpgrade() {
		byte[] data = { FW_UPGRADE_STATUS_START };

		ArrayList<Accessory> pN_Accessory = new ArrayList<Accessory>();
		Function_Status function_status = new Function_Status(252, 1, data);
		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status);
		this.setFunctionAmount(this.getFunctionStatus().size());
		pN_Accessory.add(this);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
	}

	/******** Lighting **********************************************************/
	@Override
	public void sendChangeSmartPlugOpenStatus(int openStatus)
			throws NoSuchMethodException {
		// Default for each operation from here through the Fan Schedule group: throw
		// NoSuchMethodException with a message, so a caller can tell an unsupported feature from a
		// real value. Device subclasses override the operations they support.
		throw new NoSuchMethodException(
				"No sendChangeSmartPlugOpenStatus(int) implementation");
	}

	@Override
	public void setSmartPlugOpenStatus(int openStatus)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setSmartPlugOpenStatus(int) implementation");
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No getSmartPlugOpenStatus() implementation");
	}

	@Override
	public void setLight(int brightness, int colorR, int colorG, int colorB)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setLight(int, int, int, int) implementation");
	}

	@Override
	public void sendChangeColorTemperature(int colorTemperature)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No sendChangeColorTemperature(int) implementation");
	}

	@Override
	public void setColorTemperature(int colorTemperature)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setColorTemperature(int) implementation");
	}

	@Override
	public int getColorTemperature() throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No getColorTemperature() implementation");
	}

	@Override
	public void setColor(int color) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setColor(int) implementation");
	}

	@Override
	public int getColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getColor() implementation");
	}

	@Override
	public int getHue() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHue() implementation");
	}

	@Override
	public int getHueAngle() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHueValue() implementation");
	}

	@Override
	public int sendEditColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}
	@Override
	public int sendEditColorHue(int hue) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}

	@Override
	public void sendChangeBrightness(int brightness)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No sendChangeBrightness(int) implementation");
	}

	@Override
	public void setBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setBrightness(int) implementation");
	}

	@Override
	public int getBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getBrightness() implementation");
	}

	@Override
	public int getSaturation() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSaturation() implementation");
	}

	@Override
	public void sendChangeColorSaturation(int saturation)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No sendChangeColorSaturation(int) implementation");
	}

	@Override
	public void sendChangeLightingOpenStatus(int openStatus)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No sendChangeLightingOpenStatus(int) implementation");
	}

	@Override
	public void setLightingOpenStatus(int openStatus)
			throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setLightingOpenStatus(int) implementation");
	}

	@Override
	public int getLightingOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No getLightingOpenStatus() implementation");
	}

	/**
	 * The no-argument form is left to subclasses, which know their own function codes; the
	 * protected array form above builds and sends the request for a given list.
	 */
	@Override
	public int sendCMD27QueryFunction() throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No sendCMD27QueryFunction() implementation");
	}

	/******** Lighting **********************************************************/
	/******** Watt **************************************************************/
	@Override
	public String getWatt() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getWatt() implementation");
	}

	/******** Watt **************************************************************/
	/******** Ampere ************************************************************/
	@Override
	public String getAmpere() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAmpere() implementation");
	}

	/******** Ampere ************************************************************/
	/******** Change Password ***************************************************/
	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {}

	@Override
	public String getVolt() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getVolt() implementation");
	}

	@Override
	public void setSampoAirConditionerOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setSampoAirConditionerOpenStatus(int) implementation");
	}

	@Override
	public void setTriggeredTypeOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException(
				"No setTriggeredTypeOpenStatus(int) implementation");
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTriggeredTypeOpenStatus() implementation");
	}


	@Override
	public int getTrigger() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTrigger() implementation");
	}

	@Override
	public int getAlarm() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAlarm() implementation");
	}

	@Override
	public int getSOS() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSOS() implementation");
	}

	@Override
	public int getPower() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getPower() implementation");
	}

	/******** Dayang Lighting ***************************************************/
	@Override
	public void sendDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangLightingSchedule() implementation");
	}
	@Override
	public void setDayangLightingSchedule(int nWeekDay, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangLightingSchedule() implementation");
	}
	@Override
	public int[] getDayangLightingSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangLightingSchedule() implementation");
	}
	@Override
	public void sendDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangLightingAutoColor() implementation");
	}
	@Override
	public void setDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangLightingAutoColor() implementation");
	}
	@Override
	public int getDayangLightingAutoColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangLightingAutoColor() implementation");
	}

	/******** Dayang Lighting ***************************************************/
	/******** Dayang Plug ********************************************************/
	@Override
	public void sendDayangPlugSchedule(int weekDay, int startHour, int startMinute, int endHour, int endMinute) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangPlugSchedule() implementation");
	}
	@Override
	public void setDayangPlugSchedule(int weekDay, int startHour, int startMinute, int endHour, int endMinute) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangPlugSchedule() implementation");
	}
	@Override
	public int[] getDayangPlugSchedule()  throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangPlugSchedule() implementation");
	}

	@Override
	public void setArm(int isArm) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setArm() implementation");
	}

	@Override
	public int getArm()  throws NoSuchMethodException {
		throw new NoSuchMethodException("No getArm() implementation");
	}

	@Override
	public void setLast_mode(int isLast_mode)  throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLast_mode() implementation");
	}

	@Override
	public int getLast_mode()  throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLast_mode() implementation");
	}

	@Override
	public void setAlarming_Status(int alarming_status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setAlarming_Status() implementation");
	}

	@Override
	public int getAlarming_Status() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAlarming_Status() implementation");
	}
	/******** Fan ********************************************************/
	@Override
	public void sendChangeFanOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanOpenStatus() implementation");
	}

	@Override
	public void setFanOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanOpenStatus() implementation");
	}

	@Override
	public int getFanOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanOpenStatus() implementation");
	}

	@Override
	public void sendChangeFanWiredStatus(int wiredStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanWiredStatus() implementation");
	}

	@Override
	public void setFanWiredStatus(int wiredStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanWiredStatus() implementation");
	}

	@Override
	public int getFanWiredStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanWiredStatus() implementation");
	}

	@Override
	public void sendChangeFanAirVolume(int volume) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanAirVolume() implementation");
	}

	@Override
	public void setFanAirVolume(int volume) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanAirVolume() implementation");
	}

	@Override
	public int getFanAirVolume() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanAirVolume() implementation");
	}

	@Override
	public void sendChangeFanCountDownStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanCountDownStatus() implementation");
	}

	@Override
	public void setFanCountDownStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanCountDownStatus() implementation");
	}

	@Override
	public int getFanCountDownStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCountDownStatus() implementation");
	}

	@Override
	public void sendChangeFanCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeFanCountDownTime() implementation");
	}

	@Override
	public void setFanCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanCountDownTime() implementation");
	}

	@Override
	public int getFanCoutDownTimeHour() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeHour() implementation");
	}

	@Override
	public int getFanCoutDownTimeMinute() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeMinute() implementation");
	}

	@Override
	public int getFanCoutDownTimeSecond() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanCoutDownTimeSecond() implementation");
	}
	/******** Fan ********************************************************/

	/******** Lamp ********************************************************/
	@Override
	public void sendChangeLightOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeLightOpenStatus() implementation");
	}

	@Override
	public void setLightOpenStatus(int openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLightOpenStatus() implementation");
	}

	@Override
	public int getLightOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLightOpenStatus() implementation");
	}

	@Override
	public void sendChangeLightBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeLightBrightness() implementation");
	}

	@Override
	public void setLightBrightness(int brightness) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLightBrightness() implementation");
	}

	@Override
	public int getLightBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLightBrightness() implementation");
	}
	/******** Lamp ********************************************************/
	/******** Fan Schedule ****************************************************/
	@Override
	public int sendFanSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanSchedule() implementation");
	}

	@Override
	public List<int[]> getFanScheduleData() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanScheduleData() implementation");
	}

	@Override
	public void setFanScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanScheduleData() implementation");
	}

	@Override
	public void sendFanScheduleSync(int week, int hour, int minute) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanScheduleSync() implementation");
	}

	@Override
	public void sendFanScheduleOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendFanScheduleOpenStatus() implementation");
	}

	@Override
	public List<int[]> getFanScheduleOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getFanScheduleOpenStatus() implementation");
	}

	@Override
	public void setFanScheduleOpenStatus(List<int[]> openStatus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setFanScheduleOpenStatus() implementation");
	}
	/******** Fan Schedule ****************************************************/
	/******** Fragrance ***********************************************************/
	@Override
	public void sendChangeFragranceOpenStatus(int openStatus) throws NoSuchMethodException {
		
	}

	/**
	 * From here to the end, the defaults differ from the groups above: nothing is thrown, setters
	 * and senders do nothing, int getters return 0 and list getters return null. A caller
	 * therefore cannot use an exception to spot that one of these features is missing.
	 */
	@Override
	public void setFragranceOpenStatus(int openStatus) throws NoSuchMethodException {
		
	}

	@Override
	public int getFragranceOpenStatus() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public void sendChangeFragranceWiredStatus(int wiredStatus) throws NoSuchMethodException {
		
	}

	@Override
	public void setFragranceWiredStatus(int wiredStatus) throws NoSuchMethodException {
		
	}

	@Override
	public int getFragranceWiredStatus() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public void sendChangeFragranceRank(int volume) throws NoSuchMethodException {
		
	}

	@Override
	public void setFragranceRank(int volume) throws NoSuchMethodException {
		
	}

	@Override
	public int getFragranceRank() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public void sendChangeFragranceCountDownStatus(int openStatus) throws NoSuchMethodException {
		
	}

	@Override
	public void setFragranceCountDownStatus(int openStatus) throws NoSuchMethodException {
		
	}

	@Override
	public int getFragranceCountDownStatus() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public void sendChangeFragranceCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
		
	}

	@Override
	public void setFragranceCountDownTime(int hour, int minute, int second) throws NoSuchMethodException {
		
	}

	@Override
	public int getFragranceCoutDownTimeHour() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public int getFragranceCoutDownTimeMinute() throws NoSuchMethodException {
		return 0;
	}

	@Override
	public int getFragranceCoutDownTimeSecond() throws NoSuchMethodException {
		return 0;
	}
	
	@Override
	public int sendFragranceSchedule() throws NoSuchMethodException {
		return 0;
	}

	/**
	 * Returns null, not an empty list, so a caller that iterates the result must check for null
	 * first.
	 */
	@Override
	public List<int[]> getFragranceScheduleData() throws NoSuchMethodException {
		return null;
	}

	@Override
	public void setFragranceScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {
		
	}

	@Override
	public void sendFragranceScheduleSync(int week, int hour, int minute) throws NoSuchMethodException {
		
	}

	@Override
	public void sendFragranceScheduleOpenStatus() throws NoSuchMethodException {
		
	}

	@Override
	public List<int[]> getFragranceScheduleOpenStatus() throws NoSuchMethodException {
		// Returns null, as getFragranceScheduleData does, unless overridden.
		return null;
	}

	@Override
	public void setFragranceScheduleOpenStatus(List<int[]> openStatus) throws NoSuchMethodException {
		
	}
	/******** Fragrance ***********************************************************/
	/******** Lamp Colors ***********************************************************/
	@Override
	public void sendChangeLightColours(int brightness) throws NoSuchMethodException {
	
	}

	@Override
	public void setLightColours(int brightness) throws NoSuchMethodException {

	}

	@Override
	public int getLightColours() throws NoSuchMethodException {
		return 0;
	}
	/******** Lamp Colors ***********************************************************/
	/******** Plug ***********************************************************/
	@Override
	public void sendChangeSocket1OpenStatus(int state) throws NoSuchMethodException {

	}

	@Override
	public void setSocket1OpenStatus(int state) throws NoSuchMethodException {

	}

	@Override
	public int getSocket1OpenStatus() throws NoSuchMethodException {
		return 0 ;
	}

	@Override
	public void sendChangeSocket2OpenStatus(int state) throws NoSuchMethodException {

	}

	@Override
	public void setSocket2OpenStatus(int state) throws NoSuchMethodException {

	}

	@Override
	public int getSocket2OpenStatus() throws NoSuchMethodException {
		return 0 ;
	}

	/**
	 * Sends nothing by default, so getSocketConnectStatus keeps returning 0 unless a subclass
	 * overrides both.
	 */
	@Override
	public void querySocketConnectStatus() throws NoSuchMethodException {

	}

	@Override
	public void setSocketConnectStatus(int state) throws NoSuchMethodException {

	}

	@Override
	public int getSocketConnectStatus() throws NoSuchMethodException {
		return 0 ;
	}
	/******** Plug ***********************************************************/

}
