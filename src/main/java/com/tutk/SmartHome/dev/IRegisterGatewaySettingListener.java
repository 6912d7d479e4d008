/*
 * One callback taking a uid, a CMDType operation and a success flag.
 */
package com.tutk.smarthome.dev;

public interface IRegisterGatewaySettingListener {
	void receiveGatewaySetting(String uid, CMDType operation, boolean isSuccess);
}
