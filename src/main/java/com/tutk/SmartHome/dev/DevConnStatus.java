/*
 * Lists a smart device's connection states; getValue returns each state's ordinal.
 */
package com.tutk.smarthome.dev;

public enum DevConnStatus {
	DevDisconnected,
	DevConnecting,
	DevConnected,
	DevConntError,
	DevConntPwdError;

	public int getValue() {
		return ordinal();
	}
}
