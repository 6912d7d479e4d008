package general;

import com.tutk.kalaySmartHome.KalayCamera.MyCamera;

/**
 * What a device check reports for a camera, and its errors: -1 unknown, -2 check failed, -3 wrong
 * password, -4 setting Wi-Fi failed, -5 no session, -6 cannot join the device's AP, -7 no channel,
 * -8 no Wi-Fi list, -9 no network.
 */
public interface CheckDevListener {
	void getCheckingErr(int result);

	void getConnected(MyCamera camera);
}
