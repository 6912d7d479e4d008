/*
 * Changes a device's UID password over the shared gateway and, once the device confirms, hands the
 * new password on to EnterNameActivity. onCreate reads the device and Wi-Fi extras, takes the
 * gateway from the application, installs this screen's device and setting listeners on it and
 * starts a connect if it is not connected. The confirm button is enabled only while both fields
 * are non-empty. A click validates the input, then either sends the change command at once or,
 * when isNeedReconnect is set, reconnects first and sends it from the connected callback. Gateway
 * callbacks are funnelled into mHandler messages, which drive the waiting dialog, the timeout
 * runnables and the hand-off.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.kalaySmartHome.base.util.NetworkUtil;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.StrUtil;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

public class UpdateDevPwdActivity extends GiSherlockActivity implements
		View.OnClickListener {
	public static final String TAG = UpdateDevPwdActivity.class
			.getSimpleName();
	private EditText mNewPwdEdt;
	private EditText mConfirmPwdEdt;
	private Button mSureBtn;

	private String mNewPwd;
	private String mConfirmPwd;

	private String mDeviceUid;
	private String mDevUidPwd;
	private String mWifiSsid;
	private String mWifiPassword;
	byte typeEnc = 0;
	/**
	 * Set by the offline timeout or by message 3 or 6; while set, the next confirm reconnects
	 * before sending. Cleared when a connected callback arrives.
	 */
	private boolean isNeedReconnect = false;

	private TUTK_Gateway mTUTK_Gateway = null;
	/**
	 * Set only on the reconnect path so the connected callback (message 2) knows a change command
	 * is pending; cleared before sending so a later reconnect does not resend.
	 */
	private boolean isNeedToSendCmd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.txtSecuritySetting));
		setContentView(R.layout.activity_update_dev_pwd);
		mNewPwdEdt = (EditText) findViewById(R.id.edt_new_pwd);
		mConfirmPwdEdt = (EditText) findViewById(R.id.edt_confirm_pwd);
		mSureBtn = (Button) findViewById(R.id.btn_sure);
		mSureBtn.setOnClickListener(this);
		mSureBtn.setEnabled(false);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		mDeviceUid = extras.getString("device_uid");
		mDevUidPwd = extras.getString("uid_pwd");
		mWifiSsid = extras.getString("wifi_SSID");
		mWifiPassword = extras.getString("wifi_pwd");
		typeEnc = extras.getByte("type_enc");

		mTUTK_Gateway = KalayHomeApplication.getInstance().getmTUTK_Gateway();

		mTUTK_Gateway.listener = mIRegisterSmartDevListener;
		mTUTK_Gateway.delegate_Gateway_Setting = mIRegisterGatewaySettingListener;
		if (mTUTK_Gateway != null) {
			// Starts a connection only if the gateway is not already connected.
			if (mTUTK_Gateway.mConnStatus != DevConnStatus.DevConnected) {
				mTUTK_Gateway.connect(10);
			}
		}

		mNewPwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mNewPwd = s.toString().trim();
				// Both watchers apply the same rule using the other field's last trimmed value;
				// mConfirmPwd is null until its field first changes, which TextUtils.isEmpty
				// treats as empty.
				if (TextUtils.isEmpty(mNewPwd) || TextUtils.isEmpty(mConfirmPwd)) {
					mSureBtn.setEnabled(false);
				} else {
					mSureBtn.setEnabled(true);
				}
			}
		});

		mConfirmPwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mConfirmPwd = s.toString().trim();
				if (TextUtils.isEmpty(mNewPwd) || TextUtils.isEmpty(mConfirmPwd)) {
					mSureBtn.setEnabled(false);
				} else {
					mSureBtn.setEnabled(true);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mHandler.removeCallbacks(runnableTimeOut);
		mHandler.removeCallbacks(runnableOffline);
		// Also drops the delayed connect and queued messages, and detaches this screen's listeners.
		mHandler.removeCallbacksAndMessages(null);
		if (mTUTK_Gateway != null) {
			// Each listener is cleared only if it is still this screen's, so ones another screen
			// has since installed on the shared gateway stay in place.
			if (mTUTK_Gateway.listener == mIRegisterSmartDevListener)
				mTUTK_Gateway.listener = null;
			if (mTUTK_Gateway.delegate_Gateway_Setting == mIRegisterGatewaySettingListener)
				mTUTK_Gateway.delegate_Gateway_Setting = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not leave this screen: it shows a change-password warning and does not
			// pass the key to the superclass.
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
					getString(R.string.tips_warning),
					getText(R.string.tips_change_password).toString(), getText(
							R.string.ok).toString());
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 0 is the EnterNameActivity launch; its cancel, or its success together with
		// its extras, becomes this screen's result. Any other result code leaves the screen open.
		case 0:
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			} else if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	private IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {

		@Override
		public void didResponse_queryDevicePassword(String strUid,
				short usPassResponse) {

		}

		@Override
		public void connectionStatusChanged(String strUid,
				DevConnStatus devConnStatus, int nIotcErrCode) {
			Glog.E("-*-99", strUid + "--strUid----connectionStatusChanged****devConnStatus:" + devConnStatus);
			if (devConnStatus == DevConnStatus.DevDisconnected) {

			} else if (devConnStatus == DevConnStatus.DevConnected) {

				// The callback only posts message 2; mHandler, created with the activity on the
				// main thread, does the dialog work and any pending send.
				mHandler.sendEmptyMessage(2);
			}
		}

		@Override
		public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
				int sessionID, int channelIdx, int read_length, Object val) {

		}

		@Override
		public void didCompleteReadData(String strUid, int sessionID,
				int channelIdx, int read_length, Object val) {

		}

	};

	private Runnable runnableTimeOut = new Runnable() {
		@Override
		public void run() {
			// Runs 60 s after a reconnect attempt and acts only while a dialog is still showing,
			// replacing it with a timeout warning. Unlike runnableOffline it leaves
			// isNeedReconnect as it is.
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
							UpdateDevPwdActivity.this,
							UpdateDevPwdActivity.this
									.getString(R.string.tips_warning),
							UpdateDevPwdActivity.this
									.getString(R.string.hint_timeout),
							UpdateDevPwdActivity.this
									.getString(R.string.ok));
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
				}
			}
		}
	};

	private Runnable runnableOffline = new Runnable() {
		@Override
		public void run() {
			// Set before the dialog check, so even with no dialog visible the next confirm
			// reconnects first.
			isNeedReconnect = true;
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;

					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
							UpdateDevPwdActivity.this,
							UpdateDevPwdActivity.this
									.getString(R.string.tips_warning),
							UpdateDevPwdActivity.this
									.getString(R.string.tips_device_offline),
							UpdateDevPwdActivity.this
									.getString(R.string.ok));
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 819 means the device accepted the change: both timers are cancelled and
			// EnterNameActivity is started under request code 0 with the new password as
			// "uid_pwd".
			if (msg.what == 819) {
				disDialogMessage();

				mHandler.removeCallbacks(runnableOffline);
				mHandler.removeCallbacks(runnableTimeOut);

				Intent intent = new Intent(UpdateDevPwdActivity.this,
						EnterNameActivity.class);
				Bundle data = new Bundle();
				data.putString("device_uid", mDeviceUid);
				data.putString("wifi_SSID", mWifiSsid);
				data.putString("wifi_pwd", mWifiPassword);
				data.putByte("type_enc", typeEnc);
				data.putString("uid_pwd", mNewPwd);
				intent.putExtras(data);
				startActivityForResult(intent, 0);

			} else if (msg.what == 2) {
				// Message 2 marks a fresh connection: the waiting dialog closes and, if a send was
				// deferred, it reopens while the command goes out under a 15 s offline guard.
				disDialogMessage();
				isNeedReconnect = false;
				if (isNeedToSendCmd) {
					isNeedToSendCmd = false;
					showDialogMessage(getResources().getString(
							R.string.waiting));
					// 15*1000 = 15000 ms; unless a success message cancels it first,
					// runnableOffline then marks the link for reconnection.
					mHandler.postDelayed(runnableOffline, 15*1000);
					if (mTUTK_Gateway != null)
						mTUTK_Gateway.cmd8ChangePassword(mDevUidPwd, mNewPwd);
				}
			}else if(msg.what == 6 || msg.what == 3){
				// Messages 3 and 6 only flag the link for a reconnect on the next confirm.
				isNeedReconnect = true;
			}

		}

	};

	private IRegisterGatewaySettingListener mIRegisterGatewaySettingListener = new IRegisterGatewaySettingListener() {

		@Override
		public void receiveGatewaySetting(String remoteUid, CMDType Operation,
				boolean isSuccess) {
			// Replies for other UIDs or other command types are ignored. A failed reply shows a
			// toast and leaves the waiting dialog and the offline timer running.
			if (remoteUid.equals(mDeviceUid)
					&& Operation == CMDType.TYPE_8_CHANGE_PASSWORD) {
				Glog.E("-*-99", remoteUid + "--uid----TYPE_8_CHANGE_PASSWORD****isSuccess:" + isSuccess);
				if (isSuccess) {
					mHandler.sendEmptyMessage(819);
				} else {
					Toast.makeText(
							UpdateDevPwdActivity.this,
							getText(R.string.tips_change_pwd_failed)
									.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:

			// Checks run in order: network, match, length 8 to 20 inclusive, then the
			// StrUtil.isNumber and isLetter checks. The first failing one shows its warning and
			// nothing is sent; a 7-character password, for example, stops at the length check.
			if (!NetworkUtil.isWifiActive(this) && !NetworkUtil.isGprsActive(this)) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
						getString(R.string.tips_warning),
						getText(R.string.tips_network_exception).toString(),
						getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else if (!mNewPwd.equals(mConfirmPwd)) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
						getString(R.string.tips_warning),
						getText(R.string.tips_new_passwords_do_not_match)
								.toString(), getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else if (mNewPwd.length() < 8 || mNewPwd.length() > 20) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
						getString(R.string.tips_warning),
						getText(R.string.tips_passwords_length_do_not_match)
								.toString(), getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else if (StrUtil.isNumber(mNewPwd) || StrUtil.isLetter(mNewPwd)) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this,
						getString(R.string.tips_warning),
						getText(R.string.tips_passwords_only_number_and_letter)
								.toString(), getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else {
				showDialogMessage(getResources().getString(
						R.string.waiting));
				if (isNeedReconnect) {
					// Reconnect first; the command is sent once the connection is back
					mHandler.removeCallbacks(runnableTimeOut);
					// Allows 60000 ms (60 s) for the reconnect and the reply; the removal just
					// above keeps a single timeout pending.
					mHandler.postDelayed(runnableTimeOut, 60000);
					mTUTK_Gateway.disconnect();
					// Reconnects 1000 ms after the disconnect call rather than immediately.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Glog.E("-*-99", "------mTUTK_Gateway.connect(10);");
							mTUTK_Gateway.connect(10);
						}
					}, 1000);
					isNeedToSendCmd = true;
				} else {
					// Already connected: the 15 s offline guard is armed before the command is
					// sent, so a missing reply is still caught.
					mHandler.postDelayed(runnableOffline, 15*1000);
					if (mTUTK_Gateway != null) {
						Glog.E("-*-99", "------mTUTK_Gateway.cmd8ChangePassword;");
						mTUTK_Gateway.cmd8ChangePassword(mDevUidPwd, mNewPwd);
					}
				}
			}
			break;
		}
	}
}
