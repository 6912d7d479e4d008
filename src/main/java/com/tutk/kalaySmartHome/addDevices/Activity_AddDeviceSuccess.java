/*
 * Shows the last screen of adding a device. onCreate reads the UID, password, names, class code
 * and optional three-part version from the launching extras, picks an icon for the class code, and
 * makes sure the database holds a sort entry for the device type. From here the user either closes
 * the flow, opens the password screen, or, for a gateway, goes on to sensor pairing. Closing hands
 * the class code's value back to the caller as the result code. The password button depends on
 * bConnected_tag, which connectionStatusChanged switches, and a loading dialog shown while
 * disconnected is closed when the device reconnects.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Add_Sensor_Pairing;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

import java.io.File;

public class Activity_AddDeviceSuccess extends Activity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterIOTCListener{
    
	/**
	 * These extras are copied in onCreate and forwarded unchanged to the password and pairing
	 * screens; each is null when the intent carried no extras.
	 */
	private String mUID;
	private String mPassword;
	private String mProductName;
	private String mDevName;
	/**
	 * Stays UNKNOWN when there are no extras. It chooses the icon and sort key in onCreate and the
	 * screen that btn_next and the left bar button open, and its value is the result code handed
	 * back to the caller.
	 */
	private ClassCode munDeviceClassCode = ClassCode.UNKNOWN;
	/**
	 * Holds the three version parts. It is filled only when the extras contain DEVICEVERSION and
	 * stays null otherwise.
	 */
	private char[] devVer;

	/**
	 * Loading dialog shown by a password tap while the device is not connected. It is null when
	 * none is pending and is cleared on cancel or on reconnect.
	 */
	private IOTCProgressDialog ProgressDialog=null;
	/**
	 * Starts true, so the password screen opens at once until a non-connected status arrives.
	 */
	private boolean bConnected_tag = true;
	private String TAG = "Activity_AddDeviceSuccess";
    
    private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private ImageView avator;
	private Button btn_next;
	private Button btn_password;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);								
		tv.setText(getText(R.string.title_activity_add_new_device));
        
        setContentView(R.layout.activity_add_devices_success);
	  
	//init UI component
	avator = (ImageView) findViewById(R.id.avator);
	
	//Get DEVICE_CLASS_CODE
	Bundle bundle = getIntent().getExtras();
    // Bundle.getShort returns 0 when the key is absent, so extras without DEVICE_CLASS_CODE give
    // ClassCode.map(0) rather than UNKNOWN.
    munDeviceClassCode = ( bundle != null ? ClassCode.map( bundle.getShort("DEVICE_CLASS_CODE")) : ClassCode.UNKNOWN);
    mUID = ( bundle != null ? bundle.getString("UID") : null);
    mPassword = ( bundle != null ? bundle.getString("PASSWORD") : null);
    mProductName = (bundle != null ? bundle.getString("dev_prodName") : null );
    mDevName = (bundle != null ? bundle.getString("dev_Name") : null );
    if (bundle != null && bundle.containsKey("DEVICEVERSION")) {
		int[] ver = bundle.getIntArray("DEVICEVERSION");
		// Each int is narrowed to a char that keeps its low 16 bits; for example, [1, 2, 3]
		// becomes chars 1, 2, 3 and is widened back to ints when forwarded. The array needs at
		// least three entries.
		devVer = new char[] { (char) ver[0], (char) ver[1], (char) ver[2] };

	}

    // Numeric sort key for the device type. It stays 0 for class codes not listed below; only the
    // icon and this key depend on the switch.
    int dev_type = 0;
    switch (munDeviceClassCode) {
    
	case IP_Camera:
		avator.setBackgroundResource(R.drawable.icon_ipcam);
		dev_type = 4;
		break;
		
	case TUTKGateway:
		avator.setBackgroundResource(R.drawable.icon_gateway);
		dev_type = 1;
		break;
		
	case TUTK_Light:
	case Light_1_Dayang:
	case Light_2_Dayang:
		avator.setBackgroundResource(R.drawable.icon_lighting);
		dev_type = 2;
		break;
		
	case TUTK_Plug:
	case Plug_1_Dayang:
	case Plug_2_Dayang:
		avator.setBackgroundResource(R.drawable.icon_smartplug);
		dev_type = 3;
		break;
		
	case TUTK_PIR:
	case PIR_1_Dayang:
		avator.setBackgroundResource(R.drawable.icon_pir);
		dev_type = 14;
		break;
		
	case TUTK_Door:
	case Door_1_Dayang:
		avator.setBackgroundResource(R.drawable.icon_door);
		dev_type = 11;
		break;
		
	case TUTK_Water:
		avator.setBackgroundResource(R.drawable.icon_water);
		dev_type = 13;
		break;
		
	case TUTK_Smoke:
		avator.setBackgroundResource(R.drawable.icon_smoke);
		dev_type = 12;
		break;
		
	case TUTK_Siren:
		avator.setBackgroundResource(R.drawable.icon_siren);
		dev_type = 20;
		break;
		
	case TUTK_Gas:
		avator.setBackgroundResource(R.drawable.icon_gas);
		dev_type = 15;
		break;
		
	case TUTK_Vibrate:
		avator.setBackgroundResource(R.drawable.icon_vibration);
		dev_type = 16;
		break;
		
	case FAN:
		avator.setBackgroundResource(R.drawable.icon_fl_d);
		dev_type = 40;
		break;
		
    default:
		break;
	}
    // haveDeviceSort is checked first, so addDeviceSort runs only for a key not yet present. With
    // an unlisted class code, key 0 is the one checked and added.
    DatabaseManager dbmg = new DatabaseManager(this);
	if (!dbmg.haveDeviceSort(dev_type)) {
		dbmg.addDeviceSort(dev_type);
	}
	
	// show the stored device picture, if there is one
	String dev_pic_path=dbmg.getPicPathByDeviceUID(mUID);
	// The stored picture replaces the class icon only when the path from the database names an
	// existing regular file, which Universal Image Loader loads from a file URI.
	if(dev_pic_path!=null)
	{
		File file = new File(dev_pic_path);
		if (file!=null && file.isFile() && file.exists()) {
			 ImageLoader.getInstance().displayImage(
		                Uri.fromFile(file).toString(), avator);
		}
	}
	
	// Both bar buttons are hidden. The left one still gets this listener, so its onClick branch
	// runs only if it becomes visible and is tapped.
	bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
	bar_left_btn.setVisibility(View.INVISIBLE);
	bar_left_btn.setOnClickListener(this);

	bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
	bar_right_btn.setVisibility(View.INVISIBLE);

	
	btn_next = (Button) findViewById(R.id.btn_next);
	btn_password = (Button) findViewById(R.id.btn_password);
	
	btn_next.setOnClickListener(this);
	btn_password.setOnClickListener(this);
	
    
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 9 comes back from the password screen and request 10 from sensor pairing. Both
		// close this screen and return the class code value as the result code. Request 0, from
		// the left bar button, falls through, so this screen stays open.
		if(requestCode == 9){
			Intent intent = new Intent();
			intent.setClass(Activity_AddDeviceSuccess.this, Activity_AddDevice_Gi.class);
			if (resultCode == RESULT_OK && data != null){
				// A new password is forwarded only when the password screen returned RESULT_OK
				// with data; otherwise the intent carries no newPassword extra.
				String newPassword = data.getStringExtra("newPassword");
				intent.putExtra("newPassword", newPassword);
			}
			Activity_AddDeviceSuccess.this.setResult(munDeviceClassCode.getValue(), intent);
			finish();
		}else if(requestCode == 10){
			Intent intent = new Intent();
			// Without result data the flag is left out; with data but no flag it defaults to
			// false.
			if (null != data)
				intent.putExtra("enterGatewaySensorListPage", data.getBooleanExtra("enterGatewaySensorListPage", false));
			intent.setClass(Activity_AddDeviceSuccess.this, Activity_AddDevice_Gi.class);
			Activity_AddDeviceSuccess.this.setResult(munDeviceClassCode.getValue(), intent);
			finish();
		}
	}
    
    /*
	 * Judge the onkeyDown is the Back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:// : Keyboard back button
				// No result is set before closing, so the caller receives the default
				// RESULT_CANCELED.
				finish();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR) 
	@Override
	public void  onClick(View v) {
		Intent it = new Intent();
		switch(v.getId()){
		case R.id.btn_next:
			Glog.D("AddDeviceSuccess", "munDeviceClassCode =" + munDeviceClassCode);
			// Gateways go on to sensor pairing with request 10. devVer is read here without a
			// check, so this path needs DEVICEVERSION in the launching extras.
			if(munDeviceClassCode == ClassCode.TUTKGateway){
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mUID);
			    bundle.putString("dev_prodName", mProductName);
			    bundle.putString("dev_Name", mDevName);
			    bundle.putShort("dev_classcode", (short)munDeviceClassCode.getValue());
			    bundle.putInt("AddDevice", 1);
			    bundle.putIntArray("DEVICEVERSION",new int[]{devVer[0], devVer[1], devVer[2]});
				it = it.setClass(Activity_AddDeviceSuccess.this, Activity_Add_Sensor_Pairing.class);
				it.putExtras(bundle);
				startActivityForResult(it, 10);
			}else{
				
				// Any other class code ends the flow here, with the class code value as the result
				// code.
				it = it.setClass(Activity_AddDeviceSuccess.this, Activity_AddDevice_Gi.class);
				Activity_AddDeviceSuccess.this.setResult(munDeviceClassCode.getValue(), it);
				finish();
			}
			break;
			
		case R.id.btn_password:
			// While connected, the password screen opens with request 9. DEVICEVERSION is
			// forwarded only when it was received.
			if(bConnected_tag){
				Bundle bundle = new Bundle();
				bundle.putShort("DEVICE_CLASS_CODE", (short)munDeviceClassCode.getValue());
			    bundle.putString("UID", mUID);
			    bundle.putString("PASSWORD", mPassword);
			    bundle.putString("dev_prodName", mProductName);
			    bundle.putString("dev_Name", mDevName);
			    if(devVer!=null){
			    	bundle.putIntArray("DEVICEVERSION",new int[]{devVer[0], devVer[1], devVer[2]});
			    }
			    it = it.setClass(Activity_AddDeviceSuccess.this, Activity_AddDeviceChangePassword.class);
				it.putExtras(bundle);
				startActivityForResult(it, 9);
			}
			else {
				// A further tap while the dialog is showing does nothing, so only one dialog
				// exists at a time.
				if (ProgressDialog != null && ProgressDialog.isShowing()) {
					return ;
				}
				ProgressDialog = IOTCProgressDialog.show(this, null,
						getString(R.string.activity_add_device_progress_loading), false, true, 30000L);

				// Touches outside do not close the dialog. Cancelling clears the field, so the
				// next tap can show a new one.
				ProgressDialog.setCanceledOnTouchOutside(false);
				ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ProgressDialog = null;
					}
				});
			}
			break;
			
		case R.id.bar_left_btn:
			// From the left bar button, only gateway and PIR class codes go to sensor pairing,
			// with request 0; other class codes simply close the screen.
			if(munDeviceClassCode == ClassCode.TUTKGateway || munDeviceClassCode == ClassCode.TUTK_PIR){
				Bundle bundle = new Bundle();
				bundle.putShort("DEVICE_CLASS_CODE", (short)munDeviceClassCode.getValue());
			    bundle.putString("UID", mUID);
			    bundle.putInt("AddDevice", 1);
			    if(devVer!=null){
			    	bundle.putIntArray("DEVICEVERSION",new int[]{devVer[0], devVer[1], devVer[2]});			    	
			    }
				it = it.setClass(Activity_AddDeviceSuccess.this, Activity_Add_Sensor_Pairing.class);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			}
			else {
				finish();
			}
			break;
		}
	}

	    
	    @Override
		public void connectionStatusChanged(String strUid, final DevConnStatus status,  final int nIotcErrCode) {

			Glog.E("connectionStatusChanged", "UID:"+strUid+"  ,Status:"+status.toString());
			
			// The tag returns to true on every reconnect; a pending progress dialog is closed.
			if ( status == DevConnStatus.DevConnected){
				// Closes the dialog left by a password tap made while disconnected.
				if(ProgressDialog!=null){
					ProgressDialog.dismiss();
					ProgressDialog = null;
				}
				bConnected_tag = true;
					// Re-attaching the same listener that onCreate set leaves the button's
					// behaviour unchanged.
					btn_password.setOnClickListener(this);
			}else if ( status != DevConnStatus.DevConnected){
				// The next password tap now shows the loading dialog instead of opening the
				// password screen.
				bConnected_tag = false;
			}
		}
	    
	    /**
	     * The remaining listener callbacks only log their own name and change no state.
	     */
	    @Override
		public void didCompleteReadData(String strUid, int sessionID,
				int channelIdx, int read_length, Object val) {
			Glog.D(TAG, "didCompleteReadData!!!");
		}
		
		@Override
		public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
				int sessionID, int channelIdx, int read_length, Object val) {
			Glog.D(TAG, "didCompleteWriteData!!!");
		}
		@Override
		public void didResponse_queryDevicePassword(String strUid,short usPassResponse) {
			Glog.D(TAG, "didResponse_queryDevicePassword!!!");
		}
		//******************IRegisterIOTCListener**********************************************
		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			Glog.D(TAG, "receiveFrameData!!!");
		}
		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
				int frameRate, int onlineNm, int frameCount,
				int incompleteFrameCount) {
			Glog.D(TAG, "receiveFrameInfo!!!");
		}
		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			Glog.D(TAG, "receiveSessionInfo!!!");
		}
		@Override
		public void receiveChannelInfo(Camera camera, int avChannel,
				int resultCode) {
			Glog.D(TAG, "receiveChannelInfo!!!");
		}
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel,
				int avIOCtrlMsgType, byte[] data) {
			Glog.D(TAG, "receiveIOCtrlData!!!");
		}
		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
				byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
				boolean isIframe, int codecId) {
			Glog.D(TAG, "receiveFrameDataForMediaCodec!!!");
		}

}
