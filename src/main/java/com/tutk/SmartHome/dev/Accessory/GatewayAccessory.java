package com.tutk.smarthome.dev.Accessory;

/**@description	Gateway
 * The gateway itself as an accessory. Code 3/4 carries the arm flag and the alarm mode, as
 * TUTK_Gateway.cmd28SetArmAndmode sends them; code 5/6 carries the alert status. Arm and mode
 * stay -1 until reported.
 * */
public class GatewayAccessory extends AccessoryBase {

	private int arm = -1;
	private int last_mode = -1;
	private int alarming_status;

	// arm and alarm mode, alert
	private final static int[] functioncode = new int[] {3, 5};

	@Override
	public int sendCMD27QueryFunction() {
		return super.sendCMD27QueryFunction(functioncode);
	}

	@Override
	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	@Override
	public void setArm(int nArm) {
		arm = nArm;
	}

	@Override
	public int getArm() {
		return arm;
	}

	@Override
	public void setLast_mode(int nMode) {
		last_mode = nMode;
	}

	@Override
	public int getLast_mode() {
		return last_mode;
	}

	@Override
	public void setAlarming_Status(int nAlarmingStatus) {
		alarming_status = nAlarmingStatus;
	}

	@Override
	public int getAlarming_Status() {
		return alarming_status;
	}

	/*************************************************************************************************
	 * @description			Update Gateway Info from its function status list.
	 *************************************************************************************************/
	static GatewayAccessory editAccessory(GatewayAccessory accessory) {
		// Pass 0 applies odd and even codes in list order; pass 1 reapplies only the even codes,
		// so an even-code entry wins over its odd partner wherever it sits in the list.
		for (int pass = 0; pass < 2; pass++) {
			for (Function_Status status : accessory.functionStatus) {
				byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(status);
				if (parse_V_FCI == null || (pass == 1 && status.nFunctionCode % 2 != 0))
					continue;
				switch (status.nFunctionCode) {
				case 3:
				case 4:
					accessory.setArm(parse_V_FCI[0]);
					if (parse_V_FCI.length >= 2)
						accessory.setLast_mode(parse_V_FCI[1]);
					break;
				case 5:
				case 6:
					accessory.setAlarming_Status(parse_V_FCI[0]);
					break;
				default:
					break;
				}
			}
		}
		return accessory;
	}
}
