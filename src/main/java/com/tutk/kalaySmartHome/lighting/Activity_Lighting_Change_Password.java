/*
 * Changes the password of a gateway, or of one of its accessories, from three text fields.
 * onCreate reads the UID, the current password and the AID from the extras. The right bar button
 * validates the fields, sends the request through the accessory if it is found and otherwise
 * through the gateway's cmd8, shows a progress dialog and starts a timeout timer.
 * receiveGatewaySetting handles the TYPE_8 reply: it cancels the timer, saves the new password in
 * the database and on the gateway, and returns it as the "newPwd" result extra. isActyRun stops
 * the timeout message while the screen is paused.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_Lighting_Change_Password  extends GiSherlockActivity implements
View.OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySettingListener
{
	private EditText editText_old_password;
	private EditText editText_new_password;
	private EditText editText_confirm_password;
	
	private String strUid, strPassword;
	private int nAID;
	private Timer timerSendDataTimeOut = null;
	/**
	 * Seconds before a missing reply counts as failure; 10 gives a 10000 ms delay for the timer
	 * task.
	 */
	private int mTimeoutInSec = 10;
	/**
	 * Set true in onResume and false in onPause; the timeout task reads it before touching the UI.
	 */
	private boolean isActyRun = true;
	private Accessory CurrentAccessory;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.activity_gateway_title_change_password));
		setContentView(R.layout.activity_gateway_change_password);

		showLeftButton(true, this, getString(R.string.activity_gateway_list_cancel));
		showRightButton(true, this, getString(R.string.activity_gateway_list_ok));

		editText_old_password = (EditText)findViewById(R.id.editText_old_password);
		editText_new_password = (EditText)findViewById(R.id.editText_new_password);
		editText_confirm_password = (EditText)findViewById(R.id.editText_confirm_password);
		
		Bundle bundle = getIntent().getExtras();
		strUid = bundle.getString("dev_uid");
		strPassword = bundle.getString("dev_password");
		nAID = bundle.getInt("accessoryAID");
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:// 点击返回键
				// The transition is played, then super handles the key, which closes the screen.
				doTransitionBack();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) 
	{
		String oldPwd = "", confirmPwd = "";
		switch (v.getId()) 
		{
			case R.id.txt_bar_left:
				doTransitionBack();
				break;
			case R.id.txt_bar_right:
				// 1. old password == device password
				// 2. new password == confirm password
				
				oldPwd = editText_old_password.getText().toString();
				// newPwd is a field, not a local, so receiveGatewaySetting can save it when the
				// success reply arrives.
				newPwd = editText_new_password.getText().toString();
				confirmPwd = editText_confirm_password.getText().toString();
				
				if(oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0)
				{
					Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
					break;
				}
				// Case is ignored when matching the stored password from the extras, but not when
				// matching the confirmation.
				if(!oldPwd.equalsIgnoreCase(strPassword))
				{
					Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
					break;
				}
				// The new password and its confirmation must match exactly, case included.
				if(!newPwd.equals(confirmPwd))
				{
					Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
					break;
				}
				else
				{				
					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
					
					if(mDevice != null){
						// Both registrations are set so the gateway's reply reaches
						// receiveGatewaySetting.
						mDevice.listener = this;
						mDevice.delegate_Gateway_Setting = this;
						CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
						if(CurrentAccessory != null)
						{
							CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
							CurrentAccessory.sendChangePassword(strUid, oldPwd, newPwd);
						}
						else
							mDevice.cmd8ChangePassword(oldPwd,newPwd);
					}
					// The dialog and timeout start even if no gateway was found and nothing was
					// sent, so the failure toast appears after the timeout.
					showProgressDialog(true);
					// The timer is reused, so repeated taps schedule more tasks on it; a reply or
					// onDestroy cancels them all at once.
					if(timerSendDataTimeOut == null)
					{	
						timerSendDataTimeOut = new Timer();
					}
					
					timerSendDataTimeOut.schedule(new TimerTask(){
						@Override
						public void run() 
						{
							Activity_Lighting_Change_Password.this.runOnUiThread(new Runnable(){
								public void run(){// 3. no response, timeout
									// While paused the timeout does nothing, leaving the dialog up
									// until the screen resumes and the user acts.
									if(isActyRun)
									{
										Activity_Lighting_Change_Password.this.runOnUiThread(new Runnable(){
											@Override
											public void run(){
											showProgressDialog(false);
											Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							});
						}
					}, mTimeoutInSec * 1000);	
				}
				
				break;
		}
	}
	
	@Override 
	 protected void onResume() { 
		super.onResume(); 
		isActyRun = true;	
	 } 
	
	@Override 
	 protected void onPause() { 
	  super.onPause();
	 
	  isActyRun = false; 
	 } 

	@Override
	protected void onDestroy() {
		// Cancelling the timer first keeps a pending timeout from running after the screen is
		// gone; registrations are cleared only where this screen still holds them.
		if (timerSendDataTimeOut != null)
		{
			timerSendDataTimeOut.cancel();
			timerSendDataTimeOut = null;
		}
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if (mDevice != null) {
			if (mDevice.listener == this) mDevice.listener = null;
			if (mDevice.delegate_Gateway_Setting == this) mDevice.delegate_Gateway_Setting = null;
		}
		super.onDestroy();
	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int dataLen, Object val) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String deviceUID,
			final short passResponse) {
		
	}

	String newPwd;
	@Override
	public void receiveGatewaySetting(String uid,
			CMDType operation,
			boolean isSuccess) {
		// Replies for other UIDs or other operations are ignored and do not stop the timeout.
		if(uid.equals(strUid))
		{
			if(operation == CMDType.TYPE_8_CHANGE_PASSWORD)
			{
				showProgressDialog(false);
				if (timerSendDataTimeOut != null) 
				{
					timerSendDataTimeOut.cancel();
					timerSendDataTimeOut = null;
				}
				
				if(isSuccess == true)
				{					
					// On success the new password is saved to the database and to the in-memory
					// gateway, so later connections use it.
					DatabaseManager mDBMgr = new DatabaseManager(this);
				    						
					mDBMgr.updateDevicePasswordByDeviceUId(strUid, newPwd);	
					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
				    mDevice.mstrPwd = newPwd;
				    
					// The caller reads the new password from the "newPwd" result extra.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("newPwd", newPwd);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					doTransitionBack();				
				}
				else
				{
					Toast.makeText(Activity_Lighting_Change_Password.this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
				}			
			}

		}
		
	}
}
