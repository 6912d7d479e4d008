package com.tutk.smarthome.dev.Accessory;

/**
 * One function of an accessory: its code, its value count and the raw value bytes, 2 per value,
 * low byte first (names are UTF-16LE text instead).
 */
public class Function_Status {
	public int nFunctionCode;
	public int nFunctionCodeAmount;
	public byte[] _V_FCI;

	public Function_Status() {
	}

	public Function_Status(int nFunctionCode, int nFunctionCodeAmount, byte[] _V_FCI) {
		this.nFunctionCode = nFunctionCode;
		this.nFunctionCodeAmount = nFunctionCodeAmount;
		this._V_FCI = _V_FCI;
	}
}
