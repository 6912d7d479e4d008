package com.tutk.kalaySmartHome.KalayCamera;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * Camera that remembers the UID it was made for and carries a random UUID, fixed when it is made,
 * that names it in the camera list.
 */
public class MyCamera extends Camera {

	private String mUID;
	private String mUUID = UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String acc, String pwd) {
		mUID = uid;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}
}
