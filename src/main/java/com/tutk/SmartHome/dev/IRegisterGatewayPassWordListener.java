/*
 * One callback taking a uid, a CMDType operation and a success flag.
 */
package com.tutk.smarthome.dev;

public interface IRegisterGatewayPassWordListener {
	void receiveGatewayPassWord(String uid, CMDType operation, boolean isSuccess);
}
