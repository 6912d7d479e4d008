package com.tutk.kalaySmartHome.addDevices;

import android.os.Bundle;

/**
 * Forces a strong new password on the camera that AddDeviceCheckActivity found with a weak one
 * (extra "pwd"; the camera is AddDeviceCheckActivity.mTempCamera). The password is changed as in
 * Activity_AddDeviceChangePassword and returned as "new"; the camera is released on leaving and
 * kept while the screen is only recreated.
 */
public class ForciblePwdChangingActivity extends Activity_AddDeviceChangePassword {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mResultKey = "new";
		getIntent().putExtra("UID", AddDeviceCheckActivity.mTempCamera.getUID())
				.putExtra("PASSWORD", getIntent().getStringExtra("pwd"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			AddDeviceCheckActivity.mTempCamera.disconnect();
			AddDeviceCheckActivity.mTempCamera = null;
		}
	}
}
