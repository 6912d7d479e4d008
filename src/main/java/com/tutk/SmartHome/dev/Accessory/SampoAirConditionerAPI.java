/*
 * Lets the air conditioner accessory store its switch status; only a setter exists.
 */
package com.tutk.smarthome.dev.Accessory;

public interface SampoAirConditionerAPI {

	public void setSampoAirConditionerOpenStatus(int nOpenStatus) throws NoSuchMethodException;
}
