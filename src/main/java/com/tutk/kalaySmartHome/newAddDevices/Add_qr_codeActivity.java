package com.tutk.kalaySmartHome.newAddDevices;

import android.content.Intent;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;

/**
 * The QR step of adding a lamp: reads the UID from a picture of the code that ShareDeviceQRCode
 * shows and goes on to AddDeviceStep2Activity with it, as AddSearch_Device does with a picked UID.
 * The result of the steps after it, other than a cancel, goes back to AddDeviceStep1Activity.
 */
public class Add_qr_codeActivity extends qr_codeActivity {

	@Override
	protected void onScanned(String uid) {
		if (new DatabaseManager(this).haveSmartDevBase(uid)) {
			Toast.makeText(this, getText(R.string.adddev_tips_add_camera_duplicated).toString(), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AddDeviceStep2Activity.class);
			intent.putExtra("device_uid", uid);
			startActivityForResult(intent, REQUEST_CODE_ADD);
		}
	}
}
