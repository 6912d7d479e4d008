package com.tutk.smarthome.dev.Accessory;

import java.util.ArrayList;
import java.util.List;

/**@description	Lighting
 * The sendChange… methods send one EDIT code by cmd 28 and leave the stored values alone; those
 * change only through editAccessory, and the colour also through setColor.
 * */
public class LightingAccessory extends AccessoryBase {

	private int openStatus;
	private int brightness;
	private int colorRED;
	private int colorGREEN;
	private int colorBLUE;
	private int hue;
	private int saturation;
	private int colorTemperature;
	/** Schedule rows of six values: MID, weekday mask (bit 0 Sunday), start hour, start minute, end hour, end minute. */
	private List<int[]> schedule = new ArrayList<int[]>();

	// open status, brightness, colour, hue, saturation, colour temperature, schedules, name
	private final static int[] functioncode = new int[] {1, 3, 5, 9, 11, 13, 151, 253};

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	/**
	 * Sends one function of this accessory, each value as a short, in a single cmd 28 entry.
	 */
	private int sendEdit(int functionCode, int... values) {
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = functionCode;
		accessoryDataInfo.nFunctionCodeAmount = values.length;
		for (int value : values)
			accessoryDataInfo.pFunctionCodeInfo.add((short) value);

		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);
		return iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
	}

	@Override
	public void sendChangeLightingOpenStatus(int nOpenStatus) {
		sendEdit(2, nOpenStatus);
	}

	/**
	 * Declares the exception because DayangLighting2Accessory catches it around this call.
	 */
	@Override
	public void setLightingOpenStatus(int nOpenStatus) throws NoSuchMethodException {
		openStatus = nOpenStatus;
	}

	@Override
	public int getLightingOpenStatus() {
		return openStatus;
	}

	@Override
	public void sendChangeBrightness(int nBrightness) {
		sendEdit(4, nBrightness);
	}

	@Override
	public void setBrightness(int nBrightness) {
		brightness = nBrightness;
	}

	@Override
	public int getBrightness() {
		return brightness;
	}

	/**
	 * Stores the red, green and blue parts of an Android colour int; alpha is dropped.
	 */
	@Override
	public void setColor(int nColor) {
		colorRED = (nColor >> 16) & 0xFF;
		colorGREEN = (nColor >> 8) & 0xFF;
		colorBLUE = nColor & 0xFF;
	}

	/**
	 * The stored colour as an opaque Android colour int.
	 */
	@Override
	public int getColor() {
		return 0xFF000000 | colorRED << 16 | colorGREEN << 8 | colorBLUE;
	}

	/**
	 * Sends the stored colour as three values: red, green, blue.
	 */
	@Override
	public int sendEditColor() {
		return sendEdit(6, colorRED, colorGREEN, colorBLUE);
	}

	public void setColorRED(int nRed) {
		colorRED = nRed;
	}

	public void setColorGREEN(int nGreen) {
		colorGREEN = nGreen;
	}

	public void setColorBLUE(int nBlue) {
		colorBLUE = nBlue;
	}

	public void setHue(int nHue) {
		hue = nHue;
	}

	@Override
	public int getHue() {
		return hue;
	}

	@Override
	public void sendChangeColorSaturation(int nSaturation) {
		sendEdit(12, nSaturation);
	}

	public void setSaturation(int nSaturation) {
		saturation = nSaturation;
	}

	@Override
	public int getSaturation() {
		return saturation;
	}

	@Override
	public void sendChangeColorTemperature(int nColorTemperature) {
		sendEdit(14, nColorTemperature);
	}

	@Override
	public void setColorTemperature(int nColorTemperature) {
		colorTemperature = nColorTemperature;
	}

	@Override
	public int getColorTemperature() {
		return colorTemperature;
	}

	// Schedule_Activity keeps a light's schedules through the fan-schedule methods.
	@Override
	public List<int[]> getFanScheduleData() {
		return schedule;
	}

	@Override
	public void setFanScheduleData(List<int[]> nScheduleData) {
		schedule = nScheduleData;
	}

	@Override
	public int sendFanSchedule() {
		int[] values = new int[schedule.size() * 6];
		for (int i = 0; i < values.length; i++)
			values[i] = schedule.get(i / 6)[i % 6];
		return sendEdit(152, values);
	}

	// ScheduleSettingActivity, which the chart's Edit opens, reads and sends schedules through the
	// fragrance-lamp methods, in rows of seven values with the type second; a light's rows have no
	// type (3 there, as a new schedule has) and no on/off states.
	@Override
	public List<int[]> getFragranceScheduleData() {
		List<int[]> rows = new ArrayList<int[]>();
		for (int[] r : schedule)
			rows.add(new int[] {r[0], 3, r[1], r[2], r[3], r[4], r[5]});
		return rows;
	}

	@Override
	public void setFragranceScheduleData(List<int[]> nScheduleData) {
		schedule = new ArrayList<int[]>();
		for (int[] r : nScheduleData)
			schedule.add(new int[] {r[0], r[2], r[3], r[4], r[5], r[6]});
	}

	@Override
	public int sendFragranceSchedule() {
		return sendFanSchedule();
	}

	@Override
	public List<int[]> getFragranceScheduleOpenStatus() {
		return new ArrayList<int[]>();
	}

	/*************************************************************************************************
	 * @description			Update Lighting Info from its function status list.
	 *************************************************************************************************/
	static LightingAccessory editAccessory(LightingAccessory accessory) {
		// Pass 0 applies odd and even codes in list order; pass 1 reapplies only the even codes,
		// so an even-code entry wins over its odd partner wherever it sits in the list.
		for (int pass = 0; pass < 2; pass++) {
			for (Function_Status status : accessory.functionStatus) {
				byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(status);
				if (parse_V_FCI == null || (pass == 1 && status.nFunctionCode % 2 != 0))
					continue;
				try {
					switch (status.nFunctionCode) {
					case 1:
					case 2:
						accessory.setLightingOpenStatus(parse_V_FCI[0]);
						break;
					case 3:
					case 4:
						accessory.setBrightness(parse_V_FCI[0]);
						break;
					case 5:
					case 6:
						// Only applied when exactly three values arrive: red, green, blue, each
						// taken back into 0..255.
						if (parse_V_FCI.length == 3) {
							accessory.setColorRED(parse_V_FCI[0] & 0xFF);
							accessory.setColorGREEN(parse_V_FCI[1] & 0xFF);
							accessory.setColorBLUE(parse_V_FCI[2] & 0xFF);
						}
						break;
					case 9:
					case 10:
						accessory.setHue(parse_V_FCI[0] & 0xFF);
						break;
					case 11:
					case 12:
						accessory.setSaturation(parse_V_FCI[0]);
						break;
					case 13:
					case 14:
						accessory.setColorTemperature(parse_V_FCI[0]);
						break;
					case 151:
					case 152:
						List<int[]> rows = new ArrayList<int[]>();
						for (int j = 0; j + 6 <= parse_V_FCI.length; j += 6) {
							int[] row = new int[6];
							for (int k = 0; k < 6; k++)
								row[k] = parse_V_FCI[j + k];
							rows.add(row);
						}
						accessory.setFanScheduleData(rows);
						break;
					case 253:
					case 254:
						accessory.setName(status._V_FCI);
						break;
					default:
						break;
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		return accessory;
	}
}
