package com.tutk.smarthome.cmdtype;

public class _11_Wifilist {
	public String mSSID;
	public String mSecurity;
	public int nSignal;
	public int nWhich;

	// nWhich is only the UI's mark for the network in use, so it is left out.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof _11_Wifilist)) return false;
		_11_Wifilist w = (_11_Wifilist) o;
		return mSSID.equals(w.mSSID) && mSecurity.equals(w.mSecurity) && nSignal == w.nSignal;
	}

	@Override
	public int hashCode() {
		return (mSSID.hashCode() * 31 + mSecurity.hashCode()) * 31 + nSignal;
	}
}
