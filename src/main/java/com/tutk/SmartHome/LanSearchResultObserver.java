/*
 * Callbacks for a LAN search: each device found, completion, timeout.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;

public interface LanSearchResultObserver {
	void timeoutLanSearch();
	void lanSearchUpdate(SIOTCDEVINFO newDev);
	void lanSearchCompleted();
}
