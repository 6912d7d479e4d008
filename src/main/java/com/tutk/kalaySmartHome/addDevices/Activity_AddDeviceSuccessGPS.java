/*
 * Shows one of two notices after a device is added, chosen by the GPS extra. Value 0 shows one
 * background with a second button that opens the system location settings. Value 1 hides that
 * button and shows a single confirm button. Next hands the raw class code back to the caller as
 * the result code and closes the screen. The listener callbacks mostly log. On a connected status,
 * any progress dialog is closed and the open-settings click is attached.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;

public class Activity_AddDeviceSuccessGPS extends Activity implements View.OnClickListener, IRegisterSmartDevListener, IRegisterIOTCListener{
    
	private String mUID;
	private String mPassword;
	/**
	 * Raw class code. It is -1 when the intent has no extras and 0 when the extras lack
	 * DEVICE_CLASS_CODE, because Bundle.getShort defaults to 0. Next returns it as the result
	 * code.
	 */
	private short munDeviceClassCode=0;

	/**
	 * Only connectionStatusChanged touches it, closing and clearing it when it is set.
	 */
	private IOTCProgressDialog ProgressDialog=null;
	private String TAG = "Activity_AddDeviceSuccess";
    
    private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private LinearLayout lin_bg;
	private TextView title_mean;
	private Button btn_next;
	private Button btn_open_gps;
	/**
	 * Selects the layout variant. It is also 0 when the extra is missing, since getInt defaults to
	 * 0.
	 */
	private int mGPS = 0;
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);
		TextView tv = (TextView) findViewById(R.id.bar_text);								
		tv.setText(getText(R.string.title_activity_add_new_device));
		setContentView(R.layout.activity_add_devices_success_gps);
	  
        //Get DEVICE_CLASS_CODE
		Bundle bundle = getIntent().getExtras();
        munDeviceClassCode = ( bundle != null ? bundle.getShort("DEVICE_CLASS_CODE") : -1);
        mUID = ( bundle != null ? bundle.getString("UID") : null);
        mPassword = ( bundle != null ? bundle.getString("PASSWORD") : null);
        mGPS = ( bundle != null ? bundle.getInt("GPS") : 0 );
        
		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
	
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
	
		lin_bg = (LinearLayout) findViewById(R.id.lin_bg);
		title_mean = (TextView) findViewById(R.id.title_mean);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_open_gps = (Button) findViewById(R.id.btn_open_gps);
		
		// Next (the confirm button when mGPS is 1) returns the class code. Only the branch below
		// attaches touch listeners and the open-settings click; for mGPS values other than 0 and 1,
		// the layout keeps its defaults.
		btn_next.setOnClickListener(this);
		if(mGPS == 0){
			lin_bg.setBackgroundResource(R.drawable.gps_background);
			title_mean.setText("未開啟定位功能\n\n 將無法使用部份相關功能 ");
			// These touch listeners only change the text colour: white while pressed, 0xff595757
			// on release. They return false, so the click still reaches onClick.
			btn_next.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						btn_next.setTextColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						btn_next.setTextColor(0xff595757);
						break;
					}
					return false;
				}
			});
			btn_open_gps.setOnClickListener(this);
			btn_open_gps.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						btn_open_gps.setTextColor(Color.WHITE);
						break;
					case MotionEvent.ACTION_UP:
						btn_open_gps.setTextColor(0xff595757);
						break;
					}
					return false;
				}
			});
		}else if(mGPS == 1){
			lin_bg.setBackgroundResource(R.drawable.bg_reconnection_info_blue);
			btn_open_gps.setVisibility(View.GONE);
			btn_next.setText("確定");
			title_mean.setText("GPS無法定位\n請確認您的連線狀態\n於設定重新定位");
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 0 is handled: the incoming resultCode is passed back to the caller
		// unchanged and the screen closes. The open-settings button uses startActivity, so it
		// brings no result here.
		Intent intent = new Intent();
		if(requestCode == 0){
			intent = intent.setClass(Activity_AddDeviceSuccessGPS.this, Activity_AddDeviceSuccess.class);
			Activity_AddDeviceSuccessGPS.this.setResult(resultCode, intent);
			finish();
		}
	}
    
    /**
     * The lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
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
				// No result is set before closing on back, so the caller sees RESULT_CANCELED.
				finish();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	    
    @Override
	public void  onClick(View v) {
		Intent it = new Intent();

		switch(v.getId()){
		case R.id.btn_next:
			Glog.D("AddDeviceSuccess", "munDeviceClassCode =" + munDeviceClassCode);
			// The intent names Activity_AddDevice_Gi but serves only as result data. The class
			// code is the result code, for example -1 when launched without extras.
			it = it.setClass(Activity_AddDeviceSuccessGPS.this, Activity_AddDevice_Gi.class);
			Activity_AddDeviceSuccessGPS.this.setResult(munDeviceClassCode, it);
			finish();
			break;
			
		case R.id.btn_open_gps:
			// The toast appears first, then the system location settings open on top. This screen
			// stays open underneath, so backing out of settings returns here.
			Toast.makeText(Activity_AddDeviceSuccessGPS.this, "請開啟定位服務", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			break;
		// This bar button is hidden but still wired; tapping it closes without setting a result.
		case R.id.bar_left_btn:
			finish();
			break;
		}
	}

	    
	    @Override
		public void connectionStatusChanged(String strUid, final DevConnStatus status,  final int nIotcErrCode) {

			Glog.E("connectionStatusChanged", "UID:"+strUid+"  ,Status:"+status.toString());
			
			if ( status == DevConnStatus.DevConnected){
				if(ProgressDialog!=null){
					ProgressDialog.dismiss();
					ProgressDialog = null;
				}
				
				// On connect the open-settings click is attached whatever mGPS is. For values
				// other than 0, the button therefore reacts to taps whenever it is visible.
				btn_open_gps.setOnClickListener(this);
			}else if ( status != DevConnStatus.DevConnected){
				 
			}
		}
	    
	    /**
	     * The remaining callbacks only log their own name.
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
