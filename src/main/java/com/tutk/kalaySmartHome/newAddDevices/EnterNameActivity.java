/*
 * Asks for a device nickname and, once one is entered while Wi-Fi or mobile data is active,
 * records the device in the local database and returns its details to the caller. onCreate reads
 * the UID, Wi-Fi SSID and password, encryption type and UID password from the launching intent.
 * The confirm button and the back key both check the network first, then require a non-empty
 * trimmed name, before calling returnValueToMain. That method writes the database rows, starts a
 * ThreadTPNS for the UID, packs a result bundle and finishes with RESULT_OK.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.base.util.NetworkUtil;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import general.ThreadTPNS;

public class EnterNameActivity extends GiSherlockActivity implements
		View.OnClickListener {

	private EditText mNameEdit;
	private Button mToHomeBtn;

	private String mName;
	private String mDeviceUID;
	private String mWifiSSID;
	private String mWifiPassword;
	private String uidPwd;
	/**
	 * Row id returned by addSmartDevBase and sent back as "db_id"; it keeps its previous value (0
	 * on a new instance) when a record for the UID already exists.
	 */
	private long db_id;

	private byte typeEnc = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_device_name));
		setContentView(R.layout.activity_enter_dev_name);

		mNameEdit = (EditText) findViewById(R.id.edt_dev_name);
		mToHomeBtn = (Button) findViewById(R.id.btn_to_home);
		mToHomeBtn.setOnClickListener(this);
		mToHomeBtn.setEnabled(true);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mDeviceUID = extras.getString("device_uid");
		mWifiSSID = extras.getString("wifi_SSID");
		mWifiPassword = extras.getString("wifi_pwd");
		typeEnc = extras.getByte("type_enc");
		uidPwd = extras.getString("uid_pwd");

		// Puts the cursor after any text the layout pre-fills, so typing appends to it.
		mNameEdit.setSelection(mNameEdit.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_home:
			if (!NetworkUtil.isWifiActive(this)
					&& !NetworkUtil.isGprsActive(this)) {
				showTipsNetworkEp();
			} else {
				mName = mNameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(mName)) {
					showTipsCameraNameIsNull();
				} else {
					returnValueToMain();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back without network cancels with result 0 (RESULT_CANCELED). With network it leaves
		// only once a name is saved; an empty name shows a warning and the key is consumed so the
		// user stays here.
		case KeyEvent.KEYCODE_BACK:
			if (!NetworkUtil.isWifiActive(this)
					&& !NetworkUtil.isGprsActive(this)) {
				setResult(0);
				finish();
			} else {
				mName = mNameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(mName)) {
					showTipsCameraNameIsNull();
				} else {
					returnValueToMain();
					return false;
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showTipsCameraNameIsNull() {
		Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
				getString(R.string.tips_warning),
				getString(R.string.tips_camera_name), getText(R.string.ok)
						.toString());
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.setting_dailog_animstyle);
		dlg.show();
	}

	private void showTipsNetworkEp() {
		Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
				getString(R.string.tips_warning),
				getText(R.string.tips_network_exception).toString(), getText(
						R.string.ok).toString());
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.setting_dailog_animstyle);
		dlg.show();
	}

	private void returnValueToMain() {
		DatabaseManager dm = new DatabaseManager(this);
		try {
			// Any existing row for this UID is dropped first; a failure here is only printed, so
			// the insert below is still attempted.
			dm.removeDeviceByUID(mDeviceUID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!dm.haveSmartDevBase(mDeviceUID)) {
				db_id = dm.addSmartDevBase(mDeviceUID, ClassCode.Fragrance_Lamp,
						"Prod_Name", mName, uidPwd, 0, null);
			}
			// The presence check keeps device sort 43 from being added twice.
			if (!dm.haveDeviceSort(43)) {
				dm.addDeviceSort(43);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A database error is shown but does not stop the result from being returned, so
			// "db_id" can then be 0.
			Toast.makeText(this, "database error!!!", Toast.LENGTH_SHORT).show();
		}
		ThreadTPNS mTPNS = new ThreadTPNS(this, mDeviceUID, 2, 2);
		mTPNS.start();
		Bundle data = new Bundle();
		data.putLong("db_id", db_id);
		data.putString("dev_nickname", mName);
		data.putString("dev_uid", mDeviceUID);
		// Name and password go back empty; the viewer credentials below use the fixed account
		// "admin" with the UID password.
		data.putString("dev_name", "");
		data.putString("dev_pwd", "");
		data.putString("wifi_ssid", mWifiSSID);
		data.putString("wifi_password", mWifiPassword);
		// The byte encryption type is widened to int, so the caller must read "wifi_enc" with
		// getInt.
		data.putInt("wifi_enc", typeEnc);

		data.putString("view_acc", "admin");
		data.putString("view_pwd", uidPwd);

		data.putInt("video_quality", 0);
		data.putInt("camera_channel", 0);

		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}

}
