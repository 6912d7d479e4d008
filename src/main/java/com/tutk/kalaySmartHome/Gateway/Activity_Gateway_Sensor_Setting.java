/*
 * Lets the user edit a gateway, a Wi-Fi sensor or a gateway accessory: its name, password, picture
 * and Wi-Fi network, or delete it. onCreate reads the UID, class code and optional accessory
 * extras, then init looks up the gateway and accessory in AllDeviceList, registers this screen as
 * the gateway's sensor delegate and sends a CMD27 query. The save button validates the fields,
 * stores the new name (in the device row, or on the accessory) and sends the query again.
 * receive_27_28_Only_N_DataInfo merges the reply, refreshes the name field and, while a save is
 * pending, stores the picked picture path and closes the screen. onDestroy unregisters the
 * delegate.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appteam.PicturePickerDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.Abocom_OutletDelegate;
import com.tutk.SmartHome.device.Outlet_Abocom;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.IOTCProgressDialog;
import com.tutk.kalaySmartHome.lighting.Activity_Device_WifiList;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_Change_Password;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Activity_Gateway_Sensor_Setting extends GiSherlockActivity
										implements View.OnClickListener,
										QueryDeviceObserver,
										IRegisterSmartDevListener,
										Abocom_OutletDelegate,
										IRegisterGatewaySensorListener,
										TextWatcher
{
	/**
	 * Log tag passed to Glog by the callbacks that only log and ignore their event.
	 */
	private String TAG = "Activity_SetDevice";

	/**
	 * Extras keys read in onCreate and passed on again to the Wi-Fi list screen; the caller puts
	 * the class code as a short and the UID as a String.
	 */
	public static final String BUNDLE_KEY_DEVICE_CLASSCODE = "dev_classcode";
	public static final String BUNDLE_KEY_DEVICE_UID = "dev_uid";
	/**
	 * Message code that only closes the screen; it shares the value 1 with
	 * REQUESTCODE_TAKEPICTURES, but handler codes and request codes never meet.
	 */
	private static final int HANDLER_WHAT_JUMP_TO_SUCCESS = 1;
	private static final int REQUEST_CODE_CHANGE_PASSWORD = 3;
	private static final int REQUEST_CODE_GET_WIFI_LIST = 4;
	public static String mySaveSSid = "";
	public static short munDeviceClassCode = 0;
	
	
	/**
	 * Save-progress dialog, closed by quit(); the cancel listener nulls it so the next save builds
	 * a new one.
	 */
	private IOTCProgressDialog ProgressDialog = null;
	private EditText edittext_name;
	private TextView txtActionBarRight;
	private ImageButton bar_left_btn;
	private TextView deviceUID;
	//for gateway and wifi sensor
	private RelativeLayout passwordSection;
	private EditText edittext_password;
	private RelativeLayout changePasswordSection;
	private RelativeLayout wifiNetworkSection;
	private ImageButton btnDeleteDevice;
	
	/**
	 * strUid names the gateway; nAID picks an accessory within it and stays 0 in gateway mode.
	 */
	private String strUid = null;
	private short mClassCode = 0;
	private AccessoryType nAccessoryType;
	private int nAID = 0;
	
	//picture
	public static final int REQUESTCODE_TAKEPICTURES = 1;
	public static final int REQUESTCODE_CHOOSEEXISTINGPHOTO = 2;
	/**
	 * devicePicFile is the file reserved for the pick in progress; pickedPicFile is the last pick
	 * that succeeded. discardUnusedPicFile keeps the two in step.
	 */
	private File devicePicFile;
	private File pickedPicFile;
	private ImageView devicePicView;
	
	/**
	 * Set by the two upload callbacks; the handler acts only once both are true.
	 */
	private boolean getPicFileSuccess = false;
	private boolean uploadPicMediumSuccess = false;
	private boolean uploadPicSmallSuccess = false;
	private ParseFile fileMedium;
	private ParseFile fileSmall;
	private static final int HANDLER_WHAT_PICUPLOAD_COMPLETE = 0;
	
	/**
	 * Created in a field initializer, so it runs on the main thread that builds the activity; the
	 * upload callbacks and uploadDevicePicFile post to it.
	 */
	private Handler addDeviceHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each of the two uploads posts this message, so it arrives twice. The first arrival
			// finds one flag still false and does nothing; the second saves the record and closes.
			if(msg.what == HANDLER_WHAT_PICUPLOAD_COMPLETE){
				if(uploadPicMediumSuccess && uploadPicSmallSuccess){
					ParseObject devicePhoto = new ParseObject("devicePhoto");
					// A gateway photo is filed under AID 0 so it matches the device-level entry.
					devicePhoto.put("AID", isGateway?0:nAID);
					devicePhoto.put("UID", strUid);
					devicePhoto.put("picMedium", fileMedium);
					devicePhoto.put("picSmall", fileSmall);
					devicePhoto.put("userID", ParseUser.getCurrentUser());
					devicePhoto.saveInBackground();
					
					// Both image caches are cleared so views showing the device picture load the
					// new file instead of a cached bitmap.
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
					quit();
				}
			}else if(msg.what == HANDLER_WHAT_JUMP_TO_SUCCESS){
				quit();
			}
			
		}
		
	};	
	
	/**
	 * Shared exit path: closes the progress dialog, if any, before finishing.
	 */
	private void quit() {
		if(ProgressDialog != null)
			ProgressDialog.dismiss();
		finish();
	}

	/**
	 * Filled by init; they stay null when the UID has no gateway in AllDeviceList.
	 */
	private Accessory accessory = null;
	private TUTK_Gateway device = null;
	private boolean isWifiSensor = false;
	private boolean isGateway = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
	    // The mode is chosen from the extras. With neither accessory key present it is gateway
	    // mode. With either key present it is accessory mode, and a missing key reads as 0; for
	    // example, only accessoryAID=3 gives AID 3 and AccessoryType.map(0).
	    mClassCode = bundle.getShort(BUNDLE_KEY_DEVICE_CLASSCODE);
	    strUid = bundle.getString(BUNDLE_KEY_DEVICE_UID);
	    if(!bundle.containsKey("accessoryType") && !bundle.containsKey("accessoryAID")){
	    	isGateway = true;
	    }else{
	    	isGateway = false;
	    	nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
	    	nAID = bundle.getInt("accessoryAID");
	    }
		
		// init must run before the views below, which read device, accessory and isWifiSensor.
		init();
		initActionBar();
		
		setContentView(R.layout.activity_gateway_sensor_set_devices);
		
		RelativeLayout picSection = (RelativeLayout) findViewById(R.id.picSection);
		// Reserves a fresh image file, trying createImageFile1 when createImageFile returns null,
		// then opens the picker. The camera or gallery result comes back through onActivityResult
		// with one of the two request codes.
		picSection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					devicePicFile = PicturePickerDialog.createImageFile(Activity_Gateway_Sensor_Setting.this);
					if(devicePicFile == null){
						devicePicFile = PicturePickerDialog.createImageFile1(Activity_Gateway_Sensor_Setting.this);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 
				PicturePickerDialog.show(Activity_Gateway_Sensor_Setting.this, 
												REQUESTCODE_TAKEPICTURES,
												devicePicFile, 
												REQUESTCODE_CHOOSEEXISTINGPHOTO);
			}
		});
		
		devicePicView = (ImageView)findViewById(R.id.devicePic);
		// In accessory mode the icon comes from the accessory's type, so init must already have
		// found the accessory.
		this.devicePicView.setImageResource(isGateway ?
				R.drawable.icon_gateway:
				SmartDevFactory.getIconResIdByAccessoryType(accessory.getType()));
		
		DatabaseManager databaseManager = new DatabaseManager(this);
		String PicPath = null;
		
		// A gateway, or an accessory with AID 0, uses the device's picture path; any other
		// accessory uses its own UID/AID path.
		if(isGateway || nAID == 0){
			PicPath = databaseManager.getPicPathByDeviceUID(strUid);
		}else{
			PicPath = databaseManager.getAccessoryPicPathByUIDAID(strUid, nAID);
		}
		
		/* set Image of device from the stored picture path */
		if(PicPath != null){
			File tmpFile = new File(PicPath);
			// The stored path is shown only if it still names an existing regular file; otherwise
			// the default icon set above remains.
			if(tmpFile!=null && tmpFile.isFile() && tmpFile.exists()){
				String pathURL = Uri.fromFile(tmpFile).toString();
				ImageLoader.getInstance().displayImage(pathURL, devicePicView);
			}
		}
		
		deviceUID = (TextView) findViewById(R.id.deviceUID);
		edittext_name = (EditText) findViewById(R.id.editTextName);
		
		passwordSection = (RelativeLayout) findViewById(R.id.passwordSection);
		edittext_password = (EditText) findViewById(R.id.editTextPassword);
		
		changePasswordSection = (RelativeLayout) findViewById(R.id.changePasswordSection);
		wifiNetworkSection = (RelativeLayout) findViewById(R.id.wifiNetworkSection);
		btnDeleteDevice = (ImageButton) findViewById(R.id.btnDeleteDevice);
		
		//gateway and wifi sensor show uid, password and wifi settings; other accessories only the name
		if(isGateway || isWifiSensor){
			
			deviceUID.setVisibility(View.VISIBLE);
			// The UID shown comes from the gateway object and is empty when the gateway was not
			// found.
			deviceUID.setText((device == null || device.mstrUid == null) ? "" : device.mstrUid);
			
			// Falls back to the gateway's own name when there is no accessory or the accessory has
			// no name.
			edittext_name.setText((accessory == null || accessory.getName() == null) ? device.mstrName : accessory.getName());
			edittext_name.setSelection(edittext_name.getText().length());
			// The text watchers make afterTextChanged re-color the save label on every edit.
			edittext_name.addTextChangedListener(this);
			
			passwordSection.setVisibility(View.VISIBLE);
			DatabaseManager databaseManager1 = new DatabaseManager(this);
			// The password is read from the local database by the gateway UID, with "" as the key
			// when there is no gateway.
			String strDevPWD = databaseManager1.getDevicePasswordByDeviceUID((device == null || device.mstrUid == null) ? "" : device.mstrUid);
			edittext_password.setText(strDevPWD);
			edittext_password.setSelection(edittext_password.getText().length());
			edittext_password.addTextChangedListener(this);
			
			changePasswordSection.setVisibility(View.VISIBLE);
			// The password screen gets the gateway's UID and current password plus the AID. When
			// it returns, onActivityResult re-runs init and reloads the password from the
			// database.
			changePasswordSection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();

					Bundle extras = new Bundle();
					extras.putString("dev_uid", device.mstrUid);
					extras.putString("dev_password", device.mstrPwd);
					extras.putInt("accessoryAID", nAID);
					
					
					intent.putExtras(extras);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Lighting_Change_Password.class);
					startActivityForResult(intent, REQUEST_CODE_CHANGE_PASSWORD);
					
				}
			});
			
			wifiNetworkSection.setVisibility(View.VISIBLE);
			// The Wi-Fi list screen gets the same UID and class code this screen was started with.
			wifiNetworkSection.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();

					Bundle extras = new Bundle();
					extras.putString(BUNDLE_KEY_DEVICE_UID, strUid);
					extras.putShort(BUNDLE_KEY_DEVICE_CLASSCODE, mClassCode);
					intent.putExtras(extras);
					intent = intent.setClass(Activity_Gateway_Sensor_Setting.this, Activity_Device_WifiList.class);
					startActivityForResult(intent, REQUEST_CODE_GET_WIFI_LIST);
					
				}
			});
		}else{
			// INVISIBLE keeps the UID row's space in the layout, while the password and Wi-Fi rows
			// below are collapsed with GONE.
			deviceUID.setVisibility(View.INVISIBLE);
			edittext_name.setText(accessory.getName());
			edittext_name.setSelection(edittext_name.getText().length());
			edittext_name.addTextChangedListener(this);
			
			passwordSection.setVisibility(View.GONE);
			changePasswordSection.setVisibility(View.GONE);
			wifiNetworkSection.setVisibility(View.GONE);
		}
		
		btnDeleteDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirmation dialog whose message is a TextView padded 10dp left and right and
				// 20dp top and bottom, converted to pixels for the current display density.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Gateway_Sensor_Setting.this, R.style.HoloAlertDialog));
		        TextView tv = new TextView(Activity_Gateway_Sensor_Setting.this);
		        tv.setPadding(
		        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
		        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
		        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
		        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
		        		);
		        tv.setTextSize(20);
		        tv.setText(getString(R.string.listView_Device_MENU_Remove));
		        builder.setView(tv);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remove
						if(!isGateway){
							// A Wi-Fi sensor is its own gateway entry. It is disconnected, dropped
							// from both in-memory lists, and its database row is deleted with the
							// flag true.
							if(isWifiSensor){
								//disconnect gateway before delete the accessory.
								if(device.mConnStatus == DevConnStatus.DevConnected || device.mConnStatus == DevConnStatus.DevConnecting){
									device.disconnect();
								}
								
								AllDeviceList.deleAccItem(accessory);
								AllDeviceList.deleGatewayByUID(accessory.getUID());
								DatabaseManager databaseManager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
								// The database copy of the accessory supplies the primary key used
								// to remove its group memberships.
								Accessory acc = databaseManager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
								
								databaseManager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
								// Runs after the membership rows are gone, so that the
								// unused-group check sees them removed.
								databaseManager.deleteNoUsedGroup();
								databaseManager.deleteAccessoryByUIDAID(acc.getUID(), acc.getAID(), true);
							}else{
								// A plain accessory is first removed on the gateway with CMD20 (a
								// count of 1 and its AID), then cleaned up locally with the flag
								// false.
								device.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
								AllDeviceList.deleAccItem(accessory);
								DatabaseManager databaseManager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
								
								Accessory acc = databaseManager.getAccessoryByUIDAID(accessory.getUID(), accessory.getAID());
								databaseManager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
								databaseManager.deleteNoUsedGroup();
								databaseManager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
							}
						}else{
							// Deleting a gateway disconnects it, then removes the group
							// memberships of each of its stored accessories before the accessory
							// rows and finally the device row.
							if(device.mConnStatus == DevConnStatus.DevConnected || device.mConnStatus == DevConnStatus.DevConnecting){
								device.disconnect();
							}
							AllDeviceList.deleGatewayByUID(device.mstrUid);
							
							DatabaseManager databaseManager = new DatabaseManager(Activity_Gateway_Sensor_Setting.this);
							
							List<Accessory> mAccList = databaseManager.getAccessoriesByUID(device.mstrUid);		
							for(Accessory acc:mAccList){
								databaseManager.deleteGroupAccessory((int)acc.getDatabasePrimaryKey());
							}							
							databaseManager.deleteNoUsedGroup();
							
							databaseManager.deleteAccessoryByUID(device.mstrUid);
							databaseManager.deleteDeviceByDeviceUID(device.mstrUid);
						}
						
						// The "delete"=true extra with RESULT_OK tells the caller the device is
						// gone.
						Intent i=new Intent();
					    Bundle bundle=new Bundle();
					    bundle.putBoolean("delete", true);
					    i.putExtras(bundle);
					    setResult(RESULT_OK,i);
						finish();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();

			}
		});
		
		updateRightBtnTextColor();
		
	}
	
	/**
	 * The save label is an opaque green while a required field is empty and white otherwise. Here
	 * only a Wi-Fi sensor also needs a password; for example, a sensor named "Hall" with an empty
	 * password stays green.
	 */
	private void updateRightBtnTextColor() {
		if(isWifiSensor){
			if(edittext_name.length() == 0 || edittext_password.length() == 0){
				txtActionBarRight.setTextColor(Color.argb(255, 80, 187, 135));
			}else{
				txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
			}
		}else{
			if(edittext_name.length() == 0){
				txtActionBarRight.setTextColor(Color.argb(255, 80, 187, 135));
			}else{
				txtActionBarRight.setTextColor(getResources().getColor(android.R.color.white));
			}
		}
	}

	/**
	 * Installs the custom title bar. The left button is hidden but still wired to onClick; the
	 * right text is the save action.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_titlebar);

		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.activity_gateway_sensor_setting_title));

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);

		txtActionBarRight = (TextView) findViewById(R.id.bar_right_text_btn);
		txtActionBarRight.setVisibility(View.VISIBLE);
		txtActionBarRight.setText(getString(R.string.activity_gateway_sensor_setting_save));
		txtActionBarRight.setOnClickListener(this);
	}
	
	/**
	 * Looks up the gateway, takes over its sensor delegate so the receive_* callbacks come here,
	 * and picks the accessory by UID and AID (AID 0 in gateway mode). It then sends CMD27, whose
	 * reply arrives in receive_27_28_Only_N_DataInfo. Nothing is set when the gateway is missing.
	 */
	private void init() {
		device = AllDeviceList.getGatewayByUID(strUid);
		
		if(device != null){
			device.delegate_Gateway_Sensor = this;
			accessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
			// The accessory sends its commands through the gateway's control object, so that
			// object is passed on before CMD27.
			if(device.mIotcHACtrl != null)
				accessory.setIotcHACtrl(device.mIotcHACtrl);
			
			// Only a device whose class code is TUTKGateway counts as a gateway; any other class
			// code marks a Wi-Fi sensor.
			isWifiSensor = device.musClassCode != ClassCode.TUTKGateway ? true:false;
			
			try {
				accessory.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch(requestCode){
			// Request code 0 passes the result code on to the caller and closes this screen.
			case 0 : 
				intent = intent.setClass(this, qr_codeActivity.class);
				this.setResult(resultCode,intent);
				this.finish();
				break;				
			case REQUESTCODE_TAKEPICTURES :
				if(resultCode == RESULT_OK){
					// use image file that you specify to get image
					if(devicePicFile != null && devicePicFile.exists()){
						PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
					}
					getPicFileSuccess = true;
					pickedPicFile = devicePicFile;
				}else{
					// On cancel, the newly reserved file is deleted and a picture chosen before is
					// put back in place.
					discardUnusedPicFile();
				}
				break;
				
			case REQUESTCODE_CHOOSEEXISTINGPHOTO :
				if(resultCode == RESULT_OK && data != null){
	                Uri selectedImage = data.getData();
	                
	                try {
						// Copies the chosen gallery image into the reserved file. If the copy
						// fails, the reserved file is discarded and the earlier pick is kept.
						PicturePickerDialog.copyFileContent(
								PicturePickerDialog.getFileFromGalley(this, selectedImage), 
								devicePicFile);
					} catch (IOException e) {
						e.printStackTrace();
						discardUnusedPicFile();
						break;
					}
	                
					if(devicePicFile != null){
						PicturePickerDialog.setPicIntoImageView(devicePicView, devicePicFile);
					}
					getPicFileSuccess = true;
					pickedPicFile = devicePicFile;
				}else{
					discardUnusedPicFile();
				}
				break;
			case REQUEST_CODE_CHANGE_PASSWORD:
				// After a password change, init refreshes the gateway object and the field is
				// reloaded from the database.
				init();
				DatabaseManager databaseManager = new DatabaseManager(this);
				String strDevPWD = databaseManager.getDevicePasswordByDeviceUID((device == null || device.mstrUid == null) ? "" : device.mstrUid);
				edittext_password.setText(strDevPWD);
				edittext_password.setSelection(edittext_password.getText().length());
				break;
		}
		
	}
	
	/**
	 * Deletes the reserved file unless it is the picked one, then points devicePicFile back at the
	 * pick, which may be null. For example, with A picked and B reserved, a cancel deletes B and
	 * leaves devicePicFile set to A.
	 */
	private void discardUnusedPicFile() {
		if(devicePicFile != null && devicePicFile != pickedPicFile){
			devicePicFile.delete();
		}
		devicePicFile = pickedPicFile;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is cleared only if it still points here, so a screen that registered later
		// keeps its hook.
		if (device != null && device.delegate_Gateway_Sensor == this) device.delegate_Gateway_Sensor = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop()  {
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		// Back finishes the activity and still falls through to the default key handling.
		case KeyEvent.KEYCODE_BACK :
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.bar_left_btn:
			finish();
			break;
		case R.id.bar_right_text_btn:
			// A plain accessory needs a name; a gateway or Wi-Fi sensor needs both a name and a
			// password. Names over 22 characters are then rejected, so 23 characters show
			// tips_name_to_long.
			if((!isGateway && !isWifiSensor && edittext_name.length() == 0) ||
					((isGateway || isWifiSensor) && 
							!(edittext_name.length() != 0 && edittext_password.length() != 0))){
				showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
			}else{
				if(edittext_name.length() > 22){
					showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_name_to_long), getText(R.string.ok));
				}else{
					// An already showing progress dialog is reused rather than stacked.
					if(ProgressDialog == null || !ProgressDialog.isShowing()){
						ProgressDialog = IOTCProgressDialog.show(Activity_Gateway_Sensor_Setting.this,
                                null, this.getString(R.string.activity_add_device_progress_loading), false, true, 30000);
						ProgressDialog.setCanceledOnTouchOutside(false);
						ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								if(ProgressDialog != null)
									ProgressDialog = null;
							}
						});
					}
					
					// A Wi-Fi sensor in an error or disconnected state is reconnected (with 15000
					// passed to connect) before the query is sent.
					if(isWifiSensor && (device.mConnStatus == DevConnStatus.DevConntError || device.mConnStatus == DevConnStatus.DevDisconnected)){
						device.connect(15000);
					}
					
					device.delegate_Gateway_Sensor = this;
					// Marks a pending save, so the next data reply finishes it and closes the
					// screen.
					isThisPage = true;
					DatabaseManager databaseManager = new DatabaseManager(this);
					// A plain accessory keeps its name on the gateway (function 254); a gateway or
					// Wi-Fi sensor keeps it in its device row.
					int result = 0;
					if(isGateway || isWifiSensor)
						result = databaseManager.updateSmartHomeDeviceNameByUID(device.mstrUid, edittext_name.getText().toString());
					else
						accessory.setAccessoryName(edittext_name.getText().toString());
					// result stays 0 for a plain accessory, so only a device row actually updated
					// renames the in-memory entry and returns the new name to the caller.
					if(result > 0){
						AllDeviceList.updateDeviceNameByUID(device.mstrUid, edittext_name.getText().toString());
						
			        	Intent intent = new Intent();
			    	    Bundle bundle = new Bundle();
			    	    bundle.putString("updateDeviceName", edittext_name.getText().toString());
			    	    intent.putExtras(bundle);
						this.setResult(RESULT_OK, intent);
					}
					
					try {
						// The follow-up query's reply is what completes the save in
						// receive_27_28_Only_N_DataInfo.
						accessory.sendCMD27QueryFunction();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		
	}

	
	/**
	 * Static helper that builds a one-button warning dialog; the button has no action of its own.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle)
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * Decodes the picked file, makes 640x640 and 100x100 centre-cropped thumbnails, compresses
	 * them as quality-100 JPEGs and uploads both in the background. With no file it posts the
	 * close message straight away.
	 */
	private void uploadDevicePicFile() {
		if(devicePicFile != null){
			
			try {
				Bitmap bmp = BitmapFactory.decodeFile(devicePicFile.getAbsolutePath());
				Bitmap bmp1 = ThumbnailUtils.extractThumbnail(bmp, 640, 640);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				fileMedium = new ParseFile("file", baos.toByteArray());
				baos.close();
				
				bmp1 = ThumbnailUtils.extractThumbnail(bmp, 100, 100);
				baos = new ByteArrayOutputStream();
				bmp1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				fileSmall = new ParseFile("file", baos.toByteArray());
				baos.close();
				
				fileMedium.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						// Each callback sets its flag and posts the shared message; the handler
						// waits until both flags are set.
						uploadPicMediumSuccess = true;
						addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
						
					}
				});
				
				fileSmall.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						uploadPicSmallSuccess = true;
						addDeviceHandler.obtainMessage(HANDLER_WHAT_PICUPLOAD_COMPLETE).sendToTarget();
						
					}
				});
				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			addDeviceHandler.obtainMessage(HANDLER_WHAT_JUMP_TO_SUCCESS).sendToTarget();
		}
	}

	/**
	 * The query and Abocom outlet callbacks below only log; this screen acts on the gateway-sensor
	 * replies.
	 */
	@Override
	public void queryDeviceTimeOut() {
		Glog.D(TAG, "Ignore - queryDeviceTimeOut!!!");
	}

	@Override
	public void queryDeviceCompleted(String strProdName,
			ClassCode usDevClassCode) {
		Glog.D(TAG, "Ignore - queryDeviceCompleted!!!");
	}

	@Override
	public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		Glog.D(TAG, "Ignore - queryDeviceFailed!!!");
	}

	@Override
	public void queryDevicePasswordCompleted(String strPassword,
			short pPassResponse) {
		Glog.D(TAG, "Ignore - queryDevicePasswordCompleted!!!");
	}

	@Override
	public void queryDeviceWiFiListAndSetWiFiCompleted(
			ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {
		
	}

	@Override
	public void connectionStatusChanged(String strUid,
			DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.D(TAG, "Ignore - connectionStatusChanged!!!");
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}

	@Override
	public void didChangeAvChannelStatus(int channelIdx, int nChannelStatus,
			Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didChangeAvChannelStatus!!!");

	}

	@Override
	public void didReceiveIOCtrlWithType(int channelIdx, int avIOCtrlMsgType,
			byte[] data, Outlet_Abocom reporter_Abocom_Outlet) {
		Glog.D(TAG, "Ignore - didReceiveIOCtrlWithType!!!");
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		
	}
	
	/**
	 * Set by the save button and cleared by the first data reply that finishes the save.
	 */
	private boolean isThisPage = false;
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
		// The reply is merged into the shared accessory list, and the merge result replaces the
		// list.
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
		
		if(AllDeviceList.mAccessoryList != null){
			for(Accessory acc:AllDeviceList.mAccessoryList){
				// The accessory is looked up again in the merged list so the name refresh below
				// uses the updated data.
				if(acc.getUID().equals(strUid) && acc.getAID() == nAID){
					accessory = acc;
					break;
				}
			}
		}
		
		// Views belong to the main thread, so the name field is refreshed through runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				edittext_name.setText(isGateway || isWifiSensor ? device.mstrName : accessory.getName());
				edittext_name.setSelection(edittext_name.getText().toString().length());
			}
		});
		
		
		// Completes a pending save only for a non-empty reply, clearing the flag first so a later
		// reply does not repeat it. The picture path goes to the accessory row (AID 0 for a
		// gateway) and, for a gateway or AID 0, to the device row as well.
		if(amount > 0 && _N_DataInfo != null && isThisPage){
			isThisPage = false;
			if(pickedPicFile != null){
				DatabaseManager databaseManager = new DatabaseManager(this);
				databaseManager.updateAccessoryPicPathByUIDAID(strUid, isGateway?0:nAID, pickedPicFile.getAbsolutePath());
				if(isGateway || nAID == 0)
					databaseManager.updatePicPathByUID(strUid, pickedPicFile.getAbsolutePath());
			}
			
			quit();
		}
		
	}

	@Override
	public void receive_30_Device_Report() {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first push entry is checked; a status of 1 shows the report dialog.
		if(pushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(Activity_Gateway_Sensor_Setting.this,
	    			getString(R.string.ctxReportInfoTitle),
	    			getString(R.string.ctxReportInfo),
	    			"");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if(pushDataInfo.get(0).status == 1){
			showDialogDevicePushToClient(Activity_Gateway_Sensor_Setting.this,
	    			getString(R.string.ctxReportInfoTitle),
	    			getString(R.string.ctxReportInfo),
	    			"");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each name or password edit re-evaluates the save label color.
		updateRightBtnTextColor();
	}

}
