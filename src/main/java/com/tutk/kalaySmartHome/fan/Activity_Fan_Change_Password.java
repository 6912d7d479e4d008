/*
 * Screen that changes a gateway's or an accessory's password. onCreate reads the device UID,
 * current password and accessory AID from the intent extras. The right bar button checks the three
 * fields and sends the change through the accessory matching the UID and AID, or through the
 * gateway when there is none. Before sending, the activity registers itself on the gateway as both
 * listener and setting delegate, so receiveGatewaySetting gets the reply. On success it saves the
 * new password and returns it as "newPwd". The newPwd field is set in onClick and read later by
 * the callback, so a click must come before the reply.
 */
package com.tutk.kalaySmartHome.fan;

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

public class Activity_Fan_Change_Password extends GiSherlockActivity
										  implements View.OnClickListener,
													 IRegisterSmartDevListener,
													 IRegisterGatewaySettingListener
{
	//==================================Parameters==============================
	private Accessory CurrentAccessory; 					//Cmd命令
	private EditText editText_old_password;
	private EditText editText_new_password;
	private EditText editText_confirm_password;
	/**
	 * strPassword is the stored current password, used only to check what the user types as the
	 * old password.
	 */
	private String strUid, strPassword;
	private int nAID;

	//==================================SetContentView==============================
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
		
		// The launching intent must carry dev_uid, dev_password and accessoryAID; getInt yields 0
		// when the AID key is absent.
		Bundle extras = getIntent().getExtras();
		strUid = extras.getString("dev_uid");
		strPassword = extras.getString("dev_password");
		nAID = extras.getInt("accessoryAID");
		
	}
	
	//=========================================================================================
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back does the same transition as the cancel button, and the event is still passed on to
    	// the superclass.
    	switch (keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			doTransitionBack();
    		break;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	//=========================================================================================
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.txt_bar_left:
				doTransitionBack();
			break;
			case R.id.txt_bar_right:
				String sz_old_password = "";
				sz_old_password = editText_old_password.getText().toString();
				newPwd = editText_new_password.getText().toString();
				String sz_confirm_password = editText_confirm_password.getText().toString();
				
				// All three fields must be non-empty before any other check runs.
				if (sz_old_password.length() == 0 || newPwd.length() == 0
						|| sz_confirm_password.length() == 0)
				{
					Toast.makeText(this, getText(R.string.tips_all_field_can_not_empty).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The old password is compared ignoring case, so "Abc1" passes against a stored
				// "abc1". The new and confirm fields at the next check must match exactly.
				if(!sz_old_password.equalsIgnoreCase(strPassword) )
				{
					Toast.makeText(this, getText(R.string.tips_old_password_is_wrong).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(!newPwd.equals(sz_confirm_password) )
				{
					Toast.makeText(this, getText(R.string.tips_new_passwords_do_not_match).toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// If no gateway is known for this UID, nothing is sent and the user gets no
				// message.
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
				if( mDevice != null )
				{
					// Registration must happen before sending so the asynchronous result reaches
					// receiveGatewaySetting on this screen.
					mDevice.listener = this;
					mDevice.delegate_Gateway_Setting = this;
					// When no accessory has this UID and AID (for example an AID of 0 from missing
					// extras), the change goes to the gateway itself.
					CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
					
					if( CurrentAccessory != null )
					{
						// The accessory sends through the gateway's IOTC control object, so it is
						// attached before every send.
						CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
						CurrentAccessory.sendChangePassword(strUid, sz_old_password, newPwd);
					}
					else
					{
						mDevice.cmd8ChangePassword(sz_old_password, newPwd);
					}
				}
				
			break;
		}
	}
	
	/**
	 * Holds the most recently submitted new password until the gateway confirms it;
	 * receiveGatewaySetting stores exactly this value.
	 */
	String newPwd;

	@Override
	protected void onDestroy()
	{
		// Listeners are cleared only if they still point here, so a screen that registered after
		// this one stays hooked up.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		if( mDevice != null )
		{
			if( mDevice.listener == this )
				mDevice.listener = null;
			if( mDevice.delegate_Gateway_Setting == this )
				mDevice.delegate_Gateway_Setting = null;
		}
		super.onDestroy();
	}
	//==================================Interface Callback==============================
	//IRegisterSmartDevListener==============================
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) 
	{
	}
	//=========================================================================================
	@Override
	public void didCompleteReadData(String strUid, int nRDTRetVal,
			int nAccessoryID, int nBusinessID, Object objAppCmdType) 
	{
	}
	//=========================================================================================
	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int nAccessoryID, int nBusinessID, int nRDTSessionID, Object objWriteID) 
	{
	}
	
	
	//IRegisterGatewaySettingListener==============================
	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short result) 
	{
	}
	//=========================================================================================
	@Override
	public void receiveGatewaySetting(String uid, CMDType type, boolean is_success)
	{
		// Only change-password results for this screen's UID are handled; other devices and
		// command types are ignored.
		if(uid.equals(strUid) && type == CMDType.TYPE_8_CHANGE_PASSWORD )
		{
			if( is_success )
			{
				// The new password is written to the database and then to the in-memory gateway,
				// so later connections use the new value.
				DatabaseManager dbManager = new DatabaseManager(this);
	  	    	dbManager.updateDevicePasswordByDeviceUId(strUid, newPwd);
	  	    	
	  	    	TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
	  	    	mDevice.mstrPwd = newPwd;

	  	    	{
	  	            /*Intent Gateway*/
					Intent intent = new Intent();
					// The caller receives the new password under "newPwd" together with RESULT_OK
					// before this screen closes.
					Bundle extras = new Bundle();
	    		    extras.putString("newPwd", newPwd );
					intent.putExtras(extras);
				    setResult(RESULT_OK, intent);
	  	    	}
	  	    	this.doTransitionBack();
			}
			else
			{
				// On failure the screen stays open with its fields intact, so the user can retry.
				Toast.makeText(this, getText(R.string.tips_change_pwd_failed).toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
