/*
 * Checks a password typed twice, sends it to the device as a change-password command through a
 * gateway object, and on a matching success reply saves it and returns it. onCreate reuses the
 * listed gateway when it is connected, or builds and connects its own, which onDestroy then
 * disconnects. A confirm that finds the connection not yet up sets mSendOnConnect, so
 * connectionStatusChanged sends the command later. A 15-second timeout runnable clears that flag
 * and reports failure unless receiveGatewaySetting cancels it first.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.StrUtil;

/**
 * Changes the password of a device just added (extras UID, PASSWORD, DEVICE_CLASS_CODE,
 * dev_prodName, dev_Name) on the device itself with command 8, through its gateway object (a new
 * connection when the device is not in AllDeviceList yet or its listed gateway is not connected).
 * The new password must be 8 to 20
 * characters, neither only digits nor only letters. On success it is stored and returned as
 * "newPassword".
 */
public class Activity_AddDeviceChangePassword extends GiSherlockActivity implements View.OnClickListener,
		IRegisterSmartDevListener, IRegisterGatewaySettingListener {

	/** The extra that returns the new password. */
	protected String mResultKey = "newPassword";
	/**
	 * mNewPwd is set on each confirm, and both the deferred send and the success path read it.
	 */
	private String mUID, mOldPwd, mNewPwd;
	private TUTK_Gateway mGateway;
	/**
	 * True only when this screen created the gateway. It alone decides whether onDestroy
	 * disconnects, so a listed gateway shared with other screens stays connected.
	 */
	private boolean mOwnGateway = false;
	/**
	 * Set when the user confirmed before the connection was up. connectionStatusChanged consumes
	 * it once, and the timeout clears it so a late connection sends nothing.
	 */
	private boolean mSendOnConnect = false;
	private EditText edtNewPwd, edtConfirmPwd;
	private Handler mHandler = new Handler();
	/**
	 * Runs 15 seconds after a send is requested unless a change-password reply for this UID
	 * removes it first.
	 */
	private Runnable runnableTimeOut = new Runnable() {
		@Override
		public void run() {
			mSendOnConnect = false;
			showProgressDialog(false);
			showToast(R.string.tips_change_pwd_failed);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mstrTitle = getString(R.string.txtSecuritySetting);
		super.onCreate(savedInstanceState);
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back_selector);
		setContentView(R.layout.activity_update_dev_pwd);
		edtNewPwd = (EditText) findViewById(R.id.edt_new_pwd);
		edtConfirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		findViewById(R.id.btn_sure).setOnClickListener(this);

		// The extras are not null-checked, so the starting intent must carry them;
		// ForciblePwdChangingActivity puts UID and PASSWORD in before calling here.
		Bundle bundle = getIntent().getExtras();
		mUID = bundle.getString("UID");
		mOldPwd = bundle.getString("PASSWORD");
		mGateway = AllDeviceList.getGatewayByUID(mUID);
		// Example: a device just added and not yet in AllDeviceList gives null, so a fresh gateway
		// is built from the extras with the old password and connected with a 15000 timeout. A
		// listed, connected gateway is used as is.
		if (mGateway == null || mGateway.mConnStatus != DevConnStatus.DevConnected) {
			mOwnGateway = true;
			mGateway = new TUTK_Gateway();
			mGateway.listener = this;
			mGateway.initWithDb(mUID, ClassCode.map(bundle.getShort("DEVICE_CLASS_CODE")), bundle.getString("dev_prodName"),
					bundle.getString("dev_Name"), mOldPwd, 0);
			mGateway.connect(15000);
		}
		// Set on either gateway so change-password replies reach receiveGatewaySetting; onDestroy
		// clears it again.
		mGateway.delegate_Gateway_Setting = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the timeout keeps it from showing a toast after the screen is gone.
		mHandler.removeCallbacks(runnableTimeOut);
		mGateway.delegate_Gateway_Setting = null;
		if (mOwnGateway) {
			mGateway.disconnect();
		}
	}

	@Override
	public void onClick(View v) {
		mNewPwd = edtNewPwd.getText().toString();
		// The checks run in order: match, then length 8 to 20, then neither all digits nor all
		// letters. Example: abcdefgh passes the first two and fails the third, while abcd1234
		// passes all three.
		if (!mNewPwd.equals(edtConfirmPwd.getText().toString())) {
			showToast(R.string.tips_new_passwords_do_not_match);
		} else if (mNewPwd.length() < 8 || mNewPwd.length() > 20) {
			showToast(R.string.tips_passwords_length_do_not_match);
		} else if (StrUtil.isNumber(mNewPwd) || StrUtil.isLetter(mNewPwd)) {
			showToast(R.string.tips_passwords_only_number_and_letter);
		} else {
			showProgressDialog(true);
			// The timeout is armed before either branch, so a deferred send is bounded by the same
			// 15 seconds.
			mHandler.postDelayed(runnableTimeOut, 15000);
			// A new connection may still be coming up; the command then goes when it is.
			if (mGateway.mConnStatus == DevConnStatus.DevConnected) {
				mGateway.cmd8ChangePassword(mOldPwd, mNewPwd);
			} else {
				mSendOnConnect = true;
			}
		}
	}

	private void showToast(int resId) {
		Toast.makeText(this, getText(resId), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void receiveGatewaySetting(String uid, CMDType operation, boolean isSuccess) {
		// Replies for other devices or other commands are ignored and leave the timeout running.
		if (uid.equals(mUID) && operation == CMDType.TYPE_8_CHANGE_PASSWORD) {
			mHandler.removeCallbacks(runnableTimeOut);
			showProgressDialog(false);
			if (isSuccess) {
				// The password is written to the database and to both the gateway in use and the
				// listed one, which may be the same object, so later connections use the new
				// password.
				new DatabaseManager(this).updateDevicePasswordByDeviceUId(mUID, mNewPwd);
				mGateway.mstrPwd = mNewPwd;
				TUTK_Gateway listed = AllDeviceList.getGatewayByUID(mUID);
				if (listed != null) {
					listed.mstrPwd = mNewPwd;
				}
				Intent intent = new Intent();
				intent.putExtra(mResultKey, mNewPwd);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast(R.string.tips_change_pwd_failed);
			}
		}
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		// Only a change to connected with a pending request sends. The flag is cleared first, so a
		// repeated connected event does not send again.
		if (devConnStatus == DevConnStatus.DevConnected && mSendOnConnect) {
			mSendOnConnect = false;
			mGateway.cmd8ChangePassword(mOldPwd, mNewPwd);
		}
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
	}
}
