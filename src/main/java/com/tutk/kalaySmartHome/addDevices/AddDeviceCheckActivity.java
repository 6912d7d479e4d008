/*
 * Runs the last step of adding a device: the "is_wired" extra picks either CheckDeviceAlive, which
 * checks that a wired device is reachable, or EasyWiFiSetting, which pushes the Wi-Fi settings to
 * the device. Both workers report back through the listener methods. Errors arrive in
 * getCheckingErr, which shows an OK dialog whose request value click() turns into result 80 or 0.
 * A connection either ends with result 79 after 1.5 s, when the device password fits the pattern
 * rule, or parks the camera in static mTempCamera and opens ForciblePwdChangingActivity, whose
 * outcome is relayed as 81 or 0. mIsItent tells the worker on destroy whether that screen is open.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.Custom_Ok_Dialog;
import com.tutk.kalaySmartHome.KalayCamera.MyCamera;
import com.tutk.smarthome.dev.ClassCode;

import general.CheckDevListener;
import general.CheckDeviceAlive;
import general.CheckRDTDevListener;
import general.EasyWiFiSetting;

public class AddDeviceCheckActivity extends Activity implements Custom_Ok_Dialog.DialogListener, CheckDevListener, CheckRDTDevListener
{
	private EasyWiFiSetting mEasyWiFi;
	private CheckDeviceAlive mCheckDev;
	private boolean mIsWired;
	/**
	 * Prefix for the log lines written by the RDT callbacks.
	 */
	String TAG = "AddDeviceCheckActivity";

	private String mWifiSSID;
	private String mWifiPassword;
	private String mDeviceUID;         
	private String mDevicePWD;
	private String mDeviceName;         
	private String mDevAP;
	private String mDevAPPwd;
	
	private Handler handler = new Handler();
	/**
	 * True while the password-changing screen is open, so that a destroy meanwhile keeps the
	 * camera connected for it.
	 */
	private boolean mIsItent = false;
	/**
	 * Static and public, so it outlives this instance and is reachable from any class; it holds
	 * the camera only while the password screen is needed and is reset to null on the
	 * accepted-password path.
	 */
	public static MyCamera mTempCamera = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.titlebar);
          
        // This runs before setContentView and still finds the title, because the view lives in the
        // custom action bar view set just above, which already belongs to the window decor.
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(getText(R.string.title_activity_add_new_device));
  
        setContentView(R.layout.add_device_check_wifi_setting);
        
        // The caller must supply "pwd", because getConnected reads its length without a null
        // check.
        mDeviceName = getIntent().getStringExtra("name");
        mDeviceUID = getIntent().getStringExtra("uid");
        mDevicePWD = getIntent().getStringExtra("pwd");
        mWifiSSID = getIntent().getStringExtra("ssid");
        mWifiPassword = getIntent().getStringExtra("wifi_pwd");
        mDevAP = getIntent().getStringExtra("ap");
        mDevAPPwd = getIntent().getStringExtra("ap_pwd");
        // A missing "is_wired" extra counts as false, which selects the Wi-Fi setting path.
        mIsWired = getIntent().getBooleanExtra("is_wired", false);

    	// This activity is passed as the context and as both listener types, so every outcome
    	// comes back to the callbacks below.
    	if(mIsWired){
        	mCheckDev = new CheckDeviceAlive(this, this, this, mDeviceName, mDeviceUID, mDevicePWD);
        	mCheckDev.startCheck();
        }
        else {
            mEasyWiFi = new EasyWiFiSetting(this, this, this, mDeviceName, mDeviceUID, mDevicePWD, mDevAP, mDevAPPwd, mWifiSSID, mWifiPassword);
    	    mEasyWiFi.startSetWiFi();
        }
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Reset on every return, so a later destroy reports a normal quit.
		mIsItent = false;
		// The registration is static and is repeated on every resume, so the OK button of the
		// dialogs shown here calls click().
		Custom_Ok_Dialog.registDialogListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Only one of the two workers is ever created, depending on mIsWired. They keep working
		// while the screen is in the background.
		if(mEasyWiFi != null) mEasyWiFi.quit(mIsItent);
		if(mCheckDev != null) mCheckDev.quit(mIsItent);
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
            
        // Only request 6 is handled, which is the password screen started in getConnected; other
        // request codes are ignored.
        switch(requestCode)
        {
        	case 6:{ //Request password changing
        		
        		switch(resultCode)
        		{
        		// The password screen's data is forwarded unchanged to the caller, under result
        		// 81.
        		case Activity.RESULT_OK:{
        			
        			setResult(81, data);
        			finish();
        			break;
        			
        		}
        		// Any result code other than OK or CANCELED sets nothing, and this screen stays
        		// open.
        		case Activity.RESULT_CANCELED:
        			
        			setResult(0);
        			finish();
        			break;
        			
        		}
            	
            	break;
        	}
        	
        }
    }    
    
	@Override
	public void click(int request) {
	if(request == 0){
		setResult(80);
	}else{
		setResult(0);
	}
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret = false;
    	
    	switch (keyCode) 
    	{
			// Back finishes without calling setResult, so the caller gets the default canceled
			// result unless a result was set earlier.
			case KeyEvent.KEYCODE_BACK:
			{		
				finish();
				ret = false;
				break; 	
			}
			default:
			{
				ret = super.onKeyDown(keyCode, event);
				break;
			}		    
    	}
    	
    	return ret;
    }
	
	@Override
	public void getCheckingErr(int result)
	{ 
		// A final copy, so the anonymous Runnable can read the code.
		final int fResult = result;
		
		// The dialog is built on the UI thread, whichever thread the worker calls from.
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Each known code shows the same kind of dialog with its own message; the last
				// constructor argument is the request value that click() receives.
				switch(fResult)
				{
					case -9:{ //network unreachable
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_network_unreachable).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),0);
					
						// Touches outside do not close the dialog, which leaves the OK button to
						// reach click() and finish.
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
					}
					case -8:{ // FAILED_GET_WIFILIST
 						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
 								AddDeviceCheckActivity.this.getText(R.string.tips_failed_get_wifilist).toString(),
 								AddDeviceCheckActivity.this.getText(R.string.ok).toString(),0);
 					
 						pswDialog.setCanceledOnTouchOutside(false);
 						Window dialogWindow = pswDialog.getWindow();
 						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
 						pswDialog.show();		
 						
 						break;
					}
					
					case -7:{ //VOID_CHECK_FAILED_CREATE_CHANNEL
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_failed_create_channel).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),0);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -6:{ //VOID_CHECK_CANT_CONNECT_AP
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_cant_connect_AP).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),0);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -5:{ //VOID_CHECK_FAILED_CREATE_SESSION
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_failed_create_session).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),0);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -4:{ // FAILED_SET_WIFI
						// Codes -4, -2 and -1 pass request 1, so after OK the caller sees result
						// 0.
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_failed_set_wifi).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),1);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -3:{ // FAILED_PWS_NOT_CORRECT
						// The result depends on the path: on the Wi-Fi path a wrong password gives
						// request 0 and, through click(), result 80; on the wired path it gives
						// request 1 and result 0.
						int request = mIsWired ? 1 : 0;
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_pws_not_correct).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),request);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -2:{ // FAILED_CHECK_FAILED
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_check_failed).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),1);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					case -1:{ // FAILED_CHECK_UNKNOWN
						Custom_Ok_Dialog pswDialog = new Custom_Ok_Dialog(AddDeviceCheckActivity.this,
								AddDeviceCheckActivity.this.getText(R.string.tips_check_unknown).toString(),
		 						AddDeviceCheckActivity.this.getText(R.string.ok).toString(),1);
					
						pswDialog.setCanceledOnTouchOutside(false);
						Window dialogWindow = pswDialog.getWindow();
						dialogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						pswDialog.show();		
						
						break;
						
					}
					
					// Code 0, positive codes and unlisted negative codes show nothing, and the
					// screen stays open waiting.
					default:{
						
					}
				}
			}
		});
	}
	
	
	
	@Override
	public void getConnected(MyCamera camera) {
		// a valid password is 8 to 20 characters of letters and digits; otherwise the user must change it
		if(mDevicePWD.length() >= 8 && mDevicePWD.length() <= 20 && (mDevicePWD.matches("[a-zA-Z]+[0-9]+") || mDevicePWD.matches("[0-9]+[a-zA-Z]+"))){
			
			// This branch is reached only by a password that is one run of letters followed by one
			// run of digits, or the reverse. For example, "abcd1234" passes, while "a1b2c3d4"
			// matches neither pattern and goes to the password screen.
			camera.disconnect();
			mTempCamera = null;
			// The handler was created with the activity, so result 79 and finish() run on the main
			// thread 1500 ms later.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setResult(79);
					finish();
				}
			},1500);
			
		}else{
			// The flag is set before the password screen starts.
			mTempCamera = camera;
			mIsItent = true;
			// The current password goes along as "pwd"; the answer comes back to onActivityResult
			// under request 6.
			Intent intent = new Intent(this, ForciblePwdChangingActivity.class);
			intent.putExtra("pwd", mDevicePWD);
			startActivityForResult(intent, 6);
		}
		
	}

	@Override
	public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub,
								  int nTimeOut) {
		// This callback and the one below only log a line; they set no result and do not finish
		// the screen.
		Glog.D("DevLog", TAG + ",getRDTCheckingErr!!!");

	}

	@Override
	public void getRDTDeviceCompleted(String strProdName,
									  ClassCode usDevClassCode, short pPassResponse, int c15WiFiResponse, char[] devVer) {
		Glog.D("DevLog", TAG + ",getRDTDeviceCompleted!!!");

	}
	
}
