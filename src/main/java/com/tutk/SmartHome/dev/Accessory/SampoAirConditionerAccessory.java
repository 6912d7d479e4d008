package com.tutk.smarthome.dev.Accessory;

/**@description	Air conditioner
 * Keeps the switch status (code 1/2) and the name.
 * */
public class SampoAirConditionerAccessory extends AccessoryBase {

	private int openStatus;

	@Override
	public void setSampoAirConditionerOpenStatus(int nOpenStatus) {
		openStatus = nOpenStatus;
	}

	/*************************************************************************************************
	 * @description			Update Air Conditioner Info from its function status list.
	 *************************************************************************************************/
	static SampoAirConditionerAccessory editAccessory(SampoAirConditionerAccessory accessory) {
		// Pass 1 reapplies only the even codes, so an even-code entry wins over its odd partner.
		for (int pass = 0; pass < 2; pass++) {
			for (Function_Status status : accessory.functionStatus) {
				byte[] parse_V_FCI = AccessoryFactory.byteTo_V_FunctionCodeInfo(status);
				if (parse_V_FCI == null || (pass == 1 && status.nFunctionCode % 2 != 0))
					continue;
				switch (status.nFunctionCode) {
				case 1:
				case 2:
					accessory.setSampoAirConditionerOpenStatus(parse_V_FCI[0]);
					break;
				case 253:
				case 254:
					accessory.setName(status._V_FCI);
					break;
				default:
					break;
				}
			}
		}
		return accessory;
	}
}
