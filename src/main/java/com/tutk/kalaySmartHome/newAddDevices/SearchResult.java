/*
 * Holds a device UID and IP string; the port argument is not stored.
 */
package com.tutk.kalaySmartHome.newAddDevices;

public class SearchResult {
	public String UID;

	public String IP;

	public SearchResult(String uid, String ip, int port) {
		UID = uid;
		IP = ip;
	}
}
