/*
 * Shows the stored gateways in a grid, connects to each one, authenticates it, and keeps its
 * accessory list matched between a shared in-memory list and the local database. initDeviceList
 * rebuilds gateways from the SmartDevBase table, starts a version query and arms a 20-second
 * disconnect timer for each. The replies then chain through receive_29_DevVer,
 * receiveSensorAllType and receiveAccessoryAll, with cmdCountTag, guarded by lock, counting
 * outstanding accessory queries. connectionStatusChanged and the password listener drive
 * authentication, record outcomes in listReceive_7 and cancel the per-uid timers in deviceTimeMap.
 * The adapter draws each gateway from mConnStatus and listReceive_7, and onDestroy shuts down the
 * IOTC layer and kills the process.
 */
package com.tutk.kalaySmartHome;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.IOTC_GCM_IntentService;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.KalayCamera.DeviceSortInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.pir.BitmapUtil;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.fan.Activity_Fan_List;
import com.tutk.kalaySmartHome.fragranceLamp.Activity_FragranceLamp_Control;
import com.tutk.kalaySmartHome.fragranceLamp.Activity_FragranceLamp_Control_New;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.kalaySmartHome.newAddDevices.AddDeviceStep1Activity;
import com.tutk.kalaySmartHome.newAddDevices.DeviceSettingActy;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayPassWordListener;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import general.ThreadTPNS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gateways built in initDeviceList get this activity as delegate_Gateway_Sensor, and
 * initAllGetaway and the device-view result branch set it as their listener, so connection and
 * accessory callbacks arrive here.
 */
public class ActivityDevicesMain_Gi extends GiSherlockActivity implements IRegisterSmartDevListener, IRegisterGatewaySensorListener
{

	String TAG_ActivityLife = "Activity_Devices_Main";

	private final static String TAG = "ActivityDevicesMain";

	public static final int REQUEST_CODE_NO			= -1;
	/**
	 * REQUEST_CODE_CAMERA_ADD and REQUEST_CODE_SMARTHOMEDEVICE_ADD share the value 0. The add
	 * flow's result therefore lands in the CAMERA_ADD case, while mRequestCode records it as
	 * SMARTHOMEDEVICE_ADD.
	 */
	public static final int REQUEST_CODE_CAMERA_ADD = 0;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD	 			= 0;
	public static final int REQUEST_CODE_SMARTHOME_DEVICES_VIEW				= 1;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT 				= 2;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY			= 3;
	public static final int REQUEST_CODE_KALAYCAM_VIEW						= 4;
	public static final int REQUEST_CODE_GET_WIFI_LIST						= 5;
	public static final int REQUEST_CODE_SMARTHOE_GATEWAY_VIEW				= 6;
	public static final int REQUEST_CODE_SMARTHOE_LIGHTING_VIEW				= 7;
	public static final int REQUEST_CODE_GROUPLIST							= 8;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_CHANGEPASSWORD	 	= 9;
	public static final int REQUEST_CODE_GATEWAY_PAIRING	 				= 10;
	public static final int REQUEST_CODE_SETTING							= 11;


	/**
	 * Of these limits, only DEVICE_MAX_LIMITS is read in this class. It becomes the LIMIT clause
	 * of the device query in initDeviceList.
	 */
	public static final int DEVICE_MAX_LIMITS = 1000;
	public static final int CAMERA_MAX_LIMITS = 4;
	public static final int GATEWAY_MAX_LIMITS = 8;
	public static final int WIFILIGHT_MAX_LIMITS = 8;
	public static final int PLUG_MAX_LIMITS = 8;
	public static final int WIFIDOOR_MAX_LIMITS = 8;
	public static final int WIFIWATER_MAX_LIMITS = 8;
	public static final int WIFISMOKE_MAX_LIMITS = 8;
	public static final int WIFIPIR_MAX_LIMITS = 8;
	public static final int WIFIGAS_MAX_LIMITS = 8;
	public static final int WIFIVIBRATE_MAX_LIMITS = 8;
	public static final int WIFISIREN_MAX_LIMITS = 8;
	public static final int CLASS_CODE_IPCAM = 1023;

	/**
	 * Static, so it outlives this activity instance. getCameraNumber reads its size, and so does
	 * the emptiness test run after a device view returns.
	 */
	public static List<HomeAutomationCamera> 	mCameraList = new ArrayList<HomeAutomationCamera>();

	private Button btn_add;
	private static boolean 	testUID = true;

	private IOTCProgressDialog 	ProgressDialog = null;

	private 	DeviceAdapter   			mDeviceAdapter;
	/**
	 * Monitor for cmdCountTag and tempAcc, which the worker threads started by the sensor and
	 * accessory callbacks change, and which the UI runnable re-checks.
	 */
	private 	Object 						lock = new Object();
	/**
	 * Count of accessory replies still expected. receiveSensorAllType adds what get17CMDInfo
	 * returns, and each receiveAccessoryAll reply flagged isLastCMD subtracts one. For example,
	 * returns of 2 and 1 give 3, and the third flagged reply brings it to 0, which triggers the
	 * merge.
	 */
	public int 								cmdCountTag = 0;

	private GridView gridview_device = null;

	/**
	 * These three fields hold what the last successful add returned. goToNext reads them to choose
	 * and fill the next screen.
	 */
	private int mResultCode=REQUEST_CODE_NO;
	private int mRequestCode=REQUEST_CODE_NO;
	private String mNewDeviceUID="";
	private boolean mEnterGatewaySensorListPage = false;
	/**
	 * Set when an add succeeds and cleared just before goToNext runs, so one add leads to at most
	 * one navigation.
	 */
	private boolean jumpToList = false;

	private List<DeviceSortInfo> deviceSortInfoList = new ArrayList<DeviceSortInfo>();
	/**
	 * Maps a gateway uid to the result of its last authentication reply. A missing key means no
	 * reply yet, and getView then shows a connected gateway as connecting. The map is emptied
	 * whenever initDeviceList reloads gateways.
	 */
	private HashMap<String, Boolean> listReceive_7 = new HashMap<String, Boolean>();

	/**
	 * Opens the fragrance-lamp control screen for the gateway at the tapped position. It passes
	 * uid, name, password, class code, and the AID and type of the accessory that getAccByUID
	 * returns for that uid.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			TUTK_Gateway mDevice = (TUTK_Gateway) AllDeviceList.mDeviceList.get(position);
			Accessory acc = AllDeviceList.getAccByUID(mDevice.mstrUid);
			Bundle extras = new Bundle();
			extras.putString("dev_uid", mDevice.mstrUid);
			extras.putString("dev_name", mDevice.mstrName);
			extras.putString("dev_password", mDevice.mstrPwd);
			extras.putShort("dev_classcode",(short)mDevice.musClassCode.getValue());
			extras.putInt("accessoryAID", acc.getAID());
			extras.putInt("accessoryType", acc.getType().getTypeID());
			Intent intent = new Intent();
			intent.putExtras(extras);
			intent.setClass(ActivityDevicesMain_Gi.this, Activity_FragranceLamp_Control.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
		}
	};

	/**
	 * initIOTC is called before initDeviceList creates and queries gateways, and the adapter is
	 * attached before that load so that refreshUI has something to notify.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState);

		// Emptying mAccessoryList makes initDeviceList read accessories from the database again,
		// because it only loads them when the list is empty.
		AllDeviceList.mAccessoryList.clear();
		AllDeviceList.mDeviceList.clear();

		showLeftImageButton(true, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(ActivityDevicesMain_Gi.this, AboutActivity.class);
				startActivity(intent);
			}
		}, R.drawable.btn_info);

		showRightImageButton(true, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent();
				intent.setClass(ActivityDevicesMain_Gi.this,AddDeviceStep1Activity.class);

				startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
			}
		}, R.drawable.btn_add_device);

		title.setText(getText(R.string.devices_list));

		setContentView(R.layout.acty_devices_list);

		IOTCHomeAutomationCtrl.initIOTC();

		Glog.W("ActivityDevicesMain", "IOTCAPIsVersion:"+IOTCHomeAutomationCtrl.getIOTCAPIsVersion());
		Glog.W("ActivityDevicesMain", "AVAPIsVerion:"+IOTCHomeAutomationCtrl.getAVAPIsVerion());
		Glog.W("ActivityDevicesMain", "RDTAPIsVerion:"+IOTCHomeAutomationCtrl.getRDTAPIsVerion());


		findView();
		// GCM registration is attempted only when Play Services reports SUCCESS.
		if (checkPlayServices())
		{
			initGCM();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityDevicesMain_Gi.class.getName());

		IOTC_GCM_IntentService.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;

		// The adapter reads AllDeviceList.mDeviceList directly, so every later change to that
		// static list shows after notifyDataSetChanged.
		mDeviceAdapter = new DeviceAdapter( this);
		gridview_device.setAdapter( mDeviceAdapter);

		// With both flags true, the first load skips the disconnect-and-clear pass and reads every
		// device row.
		initDeviceList(true, true);
		this.runOnUiThread( rUIAdapter);


	}
	/**
	 * Asks GCM to register only when no registration id is stored, detected as an empty string.
	 * Any exception from the checks or the registration is logged and swallowed, so startup
	 * continues.
	 */
	private void initGCM(){
		try
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.e("GCM", "regId:" + regId);

			if (regId.equals(""))
			{
				Log.e("GCM", "register...");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} catch (Exception e)
		{
			Glog.E("GCM", "------register====error");
			e.printStackTrace();
		}
		 
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Redraws the grid whenever the activity comes back from the background.
		this.runOnUiThread(rUIAdapter);
	}

	private void findView(){
		btn_add = (Button)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ActivityDevicesMain_Gi.this,AddDeviceStep1Activity.class);

				startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
			}
		});

		gridview_device = (GridView) this.findViewById( R.id.gridview_main);
		// A fully transparent selector, so tapped grid cells show no highlight.
		gridview_device.setSelector(new ColorDrawable(0x00000000)); 
	}

	/**
	 * bFirstTime decides whether device rows are read from the database. cFirstTime false first
	 * disconnects and drops every current gateway and clears the authentication results.
	 * Accessories are loaded only when the shared accessory list is empty.
	 */
	private void initDeviceList( boolean bFirstTime  , boolean cFirstTime)
	{
		DatabaseManager manager = null;
		manager=new DatabaseManager(this);
		//Read Acc_List from DataBase
		if( AllDeviceList.mAccessoryList.size() == 0)
			AllDeviceList.mAccessoryList = manager.getAccessories();

		//Disconnect & Release & Delete dev next time
		if( !cFirstTime)
		{
			// Each gateway is disconnected before the list is cleared, so no old connection keeps
			// running once its object is gone. Clearing listReceive_7 makes every reloaded gateway
			// authenticate again.
			for(int count1 = 0; count1 < AllDeviceList.mDeviceList.size(); count1++)
				AllDeviceList.mDeviceList.get(count1).disconnect();

			AllDeviceList.mDeviceList.clear();
			listReceive_7.clear();
		}

		if( bFirstTime)
		{
			SQLiteDatabase db = manager.getReadableDatabase();
			// The eleven columns are read below by index, so their order here must match those
			// getXxx calls. The LIMIT is appended to the order-by text, capping the read at
			// DEVICE_MAX_LIMITS rows in _id order.
			Cursor cursor = db.query("SmartDevBase",new String[] {"_id", "mstrUid", "musClassCode", "mstrProdName", "mstrName", "mstrPwd","mnSmartLoc", "event_notification", "camera_channel","snapshot", "ask_format_sdcard"}, null, null, null, null, "_id LIMIT " + DEVICE_MAX_LIMITS );

			boolean needJumpToNext = false;
			// Navigation is planned only for a reload caused by a successful add. It stays planned
			// only if no non-camera device gets built below.
			if (!cFirstTime && mRequestCode==REQUEST_CODE_SMARTHOMEDEVICE_ADD && jumpToList) {
				needJumpToNext = true;
			}
			
			while ( cursor.moveToNext() )
			{
				long rowId 	= cursor.getLong( 0);
				String strUid 	= cursor.getString( 1);
				ClassCode usClassCode = ClassCode.map( (short)cursor.getInt( 2));
				String strProdName = cursor.getString( 3);
				String strName	= cursor.getString( 4);
				String strPwd 	= cursor.getString( 5);
				int nSmartLoc = cursor.getInt( 6);
				int eventNotification = cursor.getInt( 7);
				int camera_channel = cursor.getInt(8);

				Bitmap devicesSnapshot = null;
				byte[] bytsSnapshot = cursor.getBlob(9);

				int  askFormatSdCard = cursor.getInt(10);

				// The snapshot comes from the stored blob first. When that is empty or does not
				// decode, it comes from a file in the app's files directory named by the uid,
				// scaled to 256 by 256.
				if(bytsSnapshot != null && bytsSnapshot.length > 0)
					devicesSnapshot = DatabaseManager.getBitmapFromByteArray(bytsSnapshot);

				if(devicesSnapshot == null)
				{
					File bitmap_file = new File(getFilesDir().toString()+"/"+strUid);

					if(bitmap_file.exists())
						devicesSnapshot = BitmapUtil.getLoacalBitmapNoCircular(bitmap_file.getPath(), 256, 256);

				}

				SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev( strUid, usClassCode, strPwd, strProdName, strName, nSmartLoc, this);
				// IP_Camera rows and rows the factory returns null for are skipped. Any other
				// device is cast to TUTK_Gateway, and it clears needJumpToNext, so navigation then
				// waits for receiveAccessoryAll to finish its count.
				if( usClassCode != ClassCode.IP_Camera && new_smart_dev != null){
					needJumpToNext = false;
					TUTK_Gateway mDevice = (TUTK_Gateway)new_smart_dev;
					// Mark the gateway as disconnected if it does not answer within TIMEOUT_TIME
					if (deviceTimeMap.get(mDevice.mstrUid) == null) {
						// deviceTimeMap keeps one Timer per uid. An existing one is cancelled
						// before the replacement is stored, so this path leaves at most one
						// pending SendRunnable per uid.
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
					} else {
						timerSendTimeOut = deviceTimeMap.get(mDevice.mstrUid);
						timerSendTimeOut.cancel();
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
					}

					Glog.E("toco", "Timeout  .schedule(); initDeviceList     mDevice.mstrUid:" + mDevice.mstrUid);



					// Delegates are set before the version query goes out, so its reply and the
					// accessory replies that follow reach this activity.
					mDevice.delegate_Gateway_Sensor = this;
					mDevice.delegate_Gateway_PassWord = mIRegisterGatewayPassWordListener;
					// Starts the chain: receive_29_DevVer sends cmdGetAllType, whose reply arrives
					// in receiveSensorAllType.
					mDevice.cmd29QueryDeviceVersionFunction();

					AllDeviceList.mDeviceList.add(mDevice);
				}
			}

			cursor.close();
			db.close();

			// Reached with the flag still set only when no gateway was built. goToNext then runs
			// at once, because no accessory replies will come to trigger it.
			if (needJumpToNext) {
				jumpToList = false;
				goToNext();
			}
		}
	}


	/**
	 * Points every gateway's listener and both delegates back to this activity. Used after the
	 * settings screen returns.
	 */
	private void initAllGetaway(){
		for(SmartDevBase mSmartDevBase:AllDeviceList.mDeviceList)
		{
			TUTK_Gateway mDevice = (TUTK_Gateway)mSmartDevBase;
			mDevice.listener = this;
			mDevice.delegate_Gateway_Sensor = this;
			mDevice.delegate_Gateway_PassWord = mIRegisterGatewayPassWordListener;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		case REQUEST_CODE_CAMERA_ADD:
			switch( resultCode)
			{
			case Activity.RESULT_OK:
				// The progress dialog is shown, then the UI thread blocks for 200 ms before the
				// reload.
				setProgressDialogShow();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mRequestCode=REQUEST_CODE_SMARTHOMEDEVICE_ADD;
				mResultCode=resultCode;

				// The sensor-page flag and new uid are only taken when the result carries
				// enterGatewaySensorListPage. Otherwise the values from the last add stay.
				if(data != null){
					if(data.hasExtra("enterGatewaySensorListPage"))
					{
						mEnterGatewaySensorListPage = data.getBooleanExtra("enterGatewaySensorListPage", false);
						mNewDeviceUID = data.getStringExtra("dev_uid");
					}
				}
				
				jumpToList = true;
				
				// For example, with two gateways stored, both are disconnected and rebuilt,
				// listReceive_7 empties, and each gets a fresh 20 s timer and version query.
				// goToNext is deferred to receiveAccessoryAll.
				initDeviceList(true, false);
				
				break;
			default:

				// Any other add result shows the reset hint once. The application flag is cleared
				// before the dialog, so later results do not repeat it.
				if(KalayHomeApplication.getInstance().isShowResetDailog())
				{
					KalayHomeApplication.getInstance().setShowResetDailog(false);
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, null, getString(R.string.hint_text_2), getString(R.string.ok));
					dlg.setCanceledOnTouchOutside(true);
					dlg.registDialogListener(null);
					dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
				}
				break;
			}
			break;

		case REQUEST_CODE_SMARTHOME_DEVICES_VIEW:
			// The add button becomes visible only when gateways, accessories and cameras are all
			// empty.
			if (resultCode == Activity.RESULT_OK && AllDeviceList.mDeviceList.size() == 0 && AllDeviceList.mAccessoryList.size() == 0 && mCameraList.size() == 0)
			{
				btn_add.setVisibility(View.VISIBLE);
			}

			// A returning delete dismisses the progress dialog when either list is empty.
			// Otherwise the dialog stays until the accessory replies dismiss it.
			if (data != null && data.getExtras()!= null && data.getExtras().containsKey("delete")
					&& (AllDeviceList.mDeviceList.size() == 0 || AllDeviceList.mAccessoryList.size() ==0))
			{
				setProgressDialogDismiss();
			}

			// Screens opened from here may have replaced the gateways' listener, so it is pointed
			// back at this activity.
			for(SmartDevBase mSmartDevBase:AllDeviceList.mDeviceList)
			{
				mSmartDevBase.listener = this;
			}
			break;

		case REQUEST_CODE_GROUPLIST:
			if(resultCode == Activity.RESULT_OK)
			{
				// A RESULT_OK from the group list ends the whole process through quit.
				quit();
			}
			break;

		case REQUEST_CODE_SETTING:
			if(resultCode == Activity.RESULT_OK)
			{
				initAllGetaway();
				// Re-authentication runs only when the result names a uid and flags a password
				// update. A gateway that is not connected keeps its state until its next connect.
				if (data !=null && data.getExtras().containsKey("uid") && data.getExtras().containsKey("updateDevicePwd"))
				{
					String uid = data.getExtras().getString("uid");
					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);
					if (mDevice != null)
					{
						// Re-authenticates right away with the new password while connected.
						if (mDevice.mConnStatus == DevConnStatus.DevConnected)
						{
							mDevice.delegate_Gateway_PassWord = mIRegisterGatewayPassWordListener;
							Glog.E("toco", "--REQUEST_CODE_SETTING--mDev.mstrPwd:" + mDevice.mstrPwd);
							mDevice.cmd7ClientAuthentication(mDevice.mstrPwd);
						}
					}
				}
				mDeviceAdapter.notifyDataSetChanged();
			}
			break;
		default:
		}
		// Every result, whatever the request code, ends with a grid refresh on the UI thread.
		this.runOnUiThread( rUIAdapter);
	}

	/**
	 * Picks the list screen to open from ClassCode.map(mResultCode). Gateway and sensor screens
	 * also receive the class code, and the gateway screen gets the new uid and the sensor-page
	 * flag. Class codes without a case open nothing.
	 */
	private void goToNext() {
		Intent intent=new Intent();
		Bundle extras = new Bundle();
		switch (ClassCode.map(mResultCode))
		{
		case IP_Camera:
			Glog.D(TAG, "onActivityResult = 0x3FF");
			intent=intent.setClass(this, MultiViewActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;

		case Bilink4channelowerstrip:
			// This class code only shows a toast and opens no screen.
			Toast.makeText(this,"NO functional!",Toast.LENGTH_SHORT).show();
			Glog.D(TAG, "onActivityResult = 0x0F9");
			break;

		case SmartPowerStrip:
			Glog.D(TAG, "onActivityResult = 0x0FF");
			intent=intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;

		case TUTKGateway:
			Glog.D(TAG, "onActivityResult = 0x0F4");
			intent=intent.setClass(this, Activity_Gateway_List.class);

			extras.putBoolean("enterGatewaySensorListPage", mEnterGatewaySensorListPage);
			extras.putString("dev_uid", mNewDeviceUID);
			extras.putShort("dev_classCode", (short)mResultCode);

			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			
			
			break;
		case	Light_1_Dayang:
		case	Light_2_Dayang:
		case TUTK_Light:
			Glog.D(TAG, "onActivityResult = "+ClassCode.TUTK_Light);
			intent=intent.setClass(this, Activity_Lighting_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case	Plug_1_Dayang:
		case Plug_2_Dayang:
		case TUTK_Plug:
			Glog.D(TAG, "onActivityResult = "+ClassCode.TUTK_Plug);
			intent=intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
			
		case TUTK_PIR:
		case	Door_1_Dayang:
		case PIR_1_Dayang:			
		case TUTK_Gas:
		case TUTK_Vibrate:
		case TUTK_Siren:
		case TUTK_Smoke:
		case TUTK_Water:
		case TUTK_Door:
			// All nine sensor class codes share Activity_Pir_List, which tells them apart by the
			// dev_classcode extra.
			extras.putShort("dev_classcode", (short)mResultCode);
			intent.putExtras(extras);
			Glog.D(TAG, "onActivityResult = 0x0EF");
			intent=intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;

		case FAN:
			Glog.D(TAG, "onActivityResult = "+ClassCode.FAN);
			extras.putShort("dev_classcode", (short)mResultCode);
			intent.putExtras(extras);
			intent=intent.setClass(this, Activity_Fan_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Size of the static camera list.
	 */
	private int getCameraNumber()
	{
		return mCameraList.size();
	}

	/**
	 * Counts only entries whose class code is TUTKGateway. An empty device list gives 0.
	 */
	private int getGatewayNumber()
	{
		int mDevNum = 0;
		for(int count1 = 0; count1 < AllDeviceList.mDeviceList.size(); count1++)
		{
			if( AllDeviceList.mDeviceList.get( count1).musClassCode == ClassCode.TUTKGateway)
				mDevNum++;
		}
		return mDevNum;
	}

	/**
	 * Tallies accessories by type into 16 slots. LEAK_SENSOR and WATERLEAK_SENSOR both add to slot
	 * 6, and no case writes slot 11. For example, two PLUG and one Plug_1_Dayang give slot 2 the
	 * value 3. A null list returns all zeros.
	 */
	private int[] getDeviceNumber()
	{
		int[] mDevNum = new int [16];

		if( AllDeviceList.mAccessoryList != null)
		{
			for(int count1 = 0; count1 < AllDeviceList.mAccessoryList.size(); count1++)
			{
				switch (AllDeviceList.mAccessoryList.get( count1).getType())
				{
				case GATEWAY:
				
					mDevNum [0] ++;
					break;
				case LIGHT:
				
				case Light_1_Dayang:
				case Light_2_Dayang:
					mDevNum [1] ++;
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					mDevNum [2] ++;
					break;
				case IPCAM:
					mDevNum [3] ++;
					break;
				case DOOR_SENSOR:
				case Door_1_Dayang:
					mDevNum [4] ++;
					break;
				case SMOKE_SENSOR:
					mDevNum [5] ++;
					break;
				case WATERLEAK_SENSOR:
					mDevNum [6] ++;
					break;
				case PIR_SENSOR:
				case PIR_1_Dayang:
					mDevNum [7] ++;
					break;
				case GAS_SENSOR:
					mDevNum [8] ++;
					break;
				case VIBRATE_SENSOR:
					mDevNum [9] ++;
					break;
				case IPCAMERA_SENSOR:
					mDevNum [10] ++;
					break;
				case LEAK_SENSOR:
					mDevNum [6] ++;
					break;
				case AIR_CONDITIONER:
					mDevNum [12] ++;
					break;
				case SIREN_SENSOR:
					mDevNum [13] ++;
					break;
				case FAN:
					mDevNum [14] ++;
					break;
				case Fragrance_Lamp:
					mDevNum [15] ++;
					break;
					default:
						break;
				}
			}
		}

		return mDevNum;
	}

	/**
	 * Reply to cmdGetAllType. A non-null type list queues accessory queries and adds their count
	 * to cmdCountTag. A null list also queries, then deletes the stored accessories of that uid
	 * and refreshes.
	 */
	@Override
	public void receiveSensorAllType(final String uid, final ArrayList<Integer> allType)
	{
		Glog.E("ActivityDevicesMain","---receiveSensorAllType----****FAN--------------------allType:"+(allType == null ? 0 : allType.size()));
		Glog.E("ActivityDevicesMain","---receiveSensorAllType----****FAN--------------------allType.get(0):"+(allType == null || allType.isEmpty() ? null : allType.get(0)));
		
		setProgressDialogDismiss();
		if(allType != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo( ActivityDevicesMain_Gi.this, uid, allType, 0);
					}
					// With nothing queued, no receiveAccessoryAll reply will reach zero and
					// refresh, so the grid is refreshed here.
					if (allType.size() == 0 || cmdCountTag == 0) {
						ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					synchronized (lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo( ActivityDevicesMain_Gi.this, uid, allType, 0);
					}
					DatabaseManager manager = new DatabaseManager(ActivityDevicesMain_Gi.this);
					// The database write runs on this worker thread, not on the UI thread.
					manager.deleteAccessoryByUID(uid);
					ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
				}
			}).start();
		}
		
	}


	private HashMap<String, ArrayList<Accessory>> tempAcc = null;
	/**
	 * Collects accessories per uid in tempAcc while replies come in. When the final expected reply
	 * brings cmdCountTag to zero, the collected lists replace what the gateways, the shared list
	 * and the database hold. Replies without paringStatus 1 or with a null array only dismiss the
	 * dialog.
	 */
	@Override
	public void receiveAccessoryAll(final String uid, int paringStatus, int amount, final Accessory[] accessorys, final boolean isLastCMD)
	{	

		setProgressDialogDismiss();

		if(paringStatus == 1 && accessorys != null)
		{	new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					// tempAcc is created lazily and set back to null after each merge, so every
					// round of queries starts empty.
					if (tempAcc == null) {
						tempAcc = new HashMap<String, ArrayList<Accessory>>();
					}
					ArrayList<Accessory> list;
					if (!tempAcc.containsKey(uid)) {
						list = new ArrayList<Accessory>();
						tempAcc.put(uid, list);
					} else {
						list = tempAcc.get(uid);
					}
					
					for (Accessory acc:accessorys) {
						list.add(acc);
					}
					
					// Only the last reply of a query lowers the counter. Earlier parts of the same
					// query only add to the uid's list.
					if (isLastCMD) {	
						cmdCountTag--;
						if( cmdCountTag == 0)
						{
							Glog.E("Gianni", "+++receiveAccessoryAll, cmdCountTag:"+cmdCountTag);
							DatabaseManager manager = new DatabaseManager(ActivityDevicesMain_Gi.this);

							// Each collected uid is matched without regard to case against every
							// gateway. A uid with no matching gateway is dropped from the merge.
							for (String uid : tempAcc.keySet()) for( int count1 = 0; count1 < AllDeviceList.mDeviceList.size(); count1++)
							{
								if( uid.equalsIgnoreCase( AllDeviceList.mDeviceList.get( count1).mstrUid))
								{
									list = tempAcc.get(uid);
									TUTK_Gateway gateway = (TUTK_Gateway)AllDeviceList.mDeviceList.get( count1);

									if( accessorys != null && gateway != null)
									{
										// For each uid in tempAcc, the collected list replaces
										// the gateway's accessories and every entry with that uid
										// in the shared list. In the database, rows missing from
										// the list are deleted, and new ones are added only when
										// not already stored.
										gateway.pAccessory = list;				
										// Iterator.remove is used because removing through the
										// list inside a for-each over it would throw
										// ConcurrentModificationException.
										for (Iterator<Accessory> iter = AllDeviceList.mAccessoryList.iterator(); iter.hasNext(); ){
											if (iter.next().getUID().equals(uid)) {
												iter.remove();
											}
										}
										AllDeviceList.mAccessoryList.addAll(list);
										manager.deleteDisconnectAccessoryByAccList(gateway.mstrUid,list);
										for (Accessory acc : list) {
											if (!manager.haveAccessory(acc.getUID(), acc.getAID(),acc.getType())) {
												manager.addAccessory(acc.getUID(), acc.getAID(), acc.getType(), null);
											} 
										}
									}
								}
							}


							Glog.E("Gianni", "---receiveAccessoryAll, cmdCountTag:"+cmdCountTag);
							// The UI step re-checks cmdCountTag under lock, because
							// receiveSensorAllType may have raised it since the merge. tempAcc is
							// cleared and navigation happens only if the count is still zero.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									synchronized (lock) {
									if(cmdCountTag == 0)
									{
										tempAcc = null;
										setProgressDialogDismiss();
										if (mRequestCode==REQUEST_CODE_SMARTHOMEDEVICE_ADD && jumpToList) {
                                            jumpToList = false;
											goToNext();
	                                    }
									}
									}
									ActivityDevicesMain_Gi.this.runOnUiThread(rUIAdapter);
								}
							});						
						}
					}
				}
			}
		}).start();

		}
	}

	/**
	 * This callback and the 27/28, 30, delete and 32/33 callbacks below have empty bodies, so
	 * those reports change nothing on this screen.
	 */
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys) {}
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {

	}

	@Override
	public void receive_30_Device_Report() {

	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {

	}

	/**
	 * Reply to cmd29QueryDeviceVersionFunction. The first gateway whose uid matches exactly is
	 * asked for all its types. An unknown uid is ignored.
	 */
	@Override
	public void receive_29_DevVer(String uid) 
	{
		for( SmartDevBase dev : AllDeviceList.mDeviceList)
		{
			if( dev.mstrUid.equals(uid))
			{
				TUTK_Gateway gateway = (TUTK_Gateway) dev;
				gateway.cmdGetAllType();
				break;
			}
		}
	}
	
	@Override
	public void receive_32_Device_Push_To_Client_Function( String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}
	@Override
	public void receive_33_Device_Push_To_Client_Function( String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		
	}

	/**
	 * Dismisses and drops the dialog reference, so a later setProgressDialogShow creates a new
	 * one. Calling it with no dialog does nothing.
	 */
	void setProgressDialogDismiss()
	{
		if(ProgressDialog != null)
		{
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
	}

	/**
	 * A new dialog is created only when none exists or the old one is hidden. Cancelling it clears
	 * the reference.
	 */
	void setProgressDialogShow()
	{
		// show ProgressDialog
		if(ProgressDialog == null || !ProgressDialog.isShowing())
		{
			ProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.activity_add_device_progress_loading),false,true,30000L);
			ProgressDialog.setCanceledOnTouchOutside(false);

			ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog)
				{
					ProgressDialog = null;
				}
			});
		}
	}

	/**
	 * A single shared runnable, posted from callbacks and worker threads so that refreshUI always
	 * runs on the UI thread.
	 */
	Runnable rUIAdapter = new Runnable() {

		@Override
		public void run() {
			refreshUI();
		}
	};




	/**
	 * Created while the activity is constructed, so it posts to the main thread. SendRunnable and
	 * the refresh action use it.
	 */
	private 	Handler                   mHandler         = new Handler();
	/**
	 * Clears the sort list, redraws the grid, and shows the add button only when there are no
	 * gateways and no accessories.
	 */
	void refreshUI(){

		deviceSortInfoList.clear();
		
		mDeviceAdapter.notifyDataSetChanged();
		if (AllDeviceList.mDeviceList.size() == 0 && AllDeviceList.mAccessoryList.size() == 0)
		{
			btn_add.setVisibility(View.VISIBLE);
		}else{
			btn_add.setVisibility(View.GONE);
		}

	}
	
	
	
	/**
	 * The connection watchdog, in milliseconds. When it runs out, SendRunnable marks the gateway
	 * disconnected. timerSendTimeOut is scratch shared by every arming site. deviceTimeMap holds
	 * each uid's timer, or null after a cancel.
	 */
	private int TIMEOUT_TIME = 20000;
	private Timer timerSendTimeOut;
	private HashMap<String, Timer> deviceTimeMap = new HashMap<String, Timer>();
	
	
	
	/**
	 * Unknown uids are ignored. Any state other than connecting cancels the uid's watchdog. A
	 * connect then either starts authentication with a new 20 s watchdog, or, when a success is
	 * already recorded, only redraws.
	 */
	@Override
	public void connectionStatusChanged( String strUid, DevConnStatus devConnStatus, int nIotcErrCode)
	{
		final TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID( strUid);
		if(mDevice != null)
		{
			// For example, a connect arriving 5 s after initDeviceList cancels the timer armed
			// there. The branch below arms a new one, so the authentication reply has 20 s from
			// this connect.
			if (devConnStatus != DevConnStatus.DevConnecting && deviceTimeMap.get(mDevice.mstrUid) != null) {
				Glog.E("toco", "Timeout  .cancel();   mDevice.mstrUid:" + mDevice.mstrUid);
                timerSendTimeOut = deviceTimeMap.get(mDevice.mstrUid);
                timerSendTimeOut.cancel();
                timerSendTimeOut = null;
                deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
			}

			mDevice.mConnStatus = devConnStatus;
			Glog.E("connectionStatusChanged","devConnStatus:"+devConnStatus);
			if( mDevice.mConnStatus == DevConnStatus.DevConnected)
			{
				Glog.E("connectionStatusChanged","strUid:"+strUid+"----*****已链接:"+mDevice.mstrPwd);

				// No listReceive_7 entry means no authentication reply has arrived yet.
				// Authentication is then sent 2000 ms after the connect, and a fresh 20 s timeout
				// replaces any old one. Once a successful reply is on record, a reconnect only
				// redraws the list.
				if (Boolean.FALSE.equals(listReceive_7.get(mDevice.mstrUid))) {
					listReceive_7.remove(mDevice.mstrUid);
				}
				if (listReceive_7.get(mDevice.mstrUid) == null) {	

					// The Handler binds to the calling thread's Looper, so the delayed
					// authentication runs on the thread that reported the connect.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							Glog.E("TYPE_7_CLIENT_AUTHENTICATION","************cmd7ClientAuthentication:"+mDevice.mstrPwd);
							mDevice.cmd7ClientAuthentication(mDevice.mstrPwd);
						}
					}, 2000);

					if (deviceTimeMap.get(mDevice.mstrUid) == null) {
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
					} else {
						timerSendTimeOut = deviceTimeMap.get(mDevice.mstrUid);
						timerSendTimeOut.cancel();
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
					}

					Glog.E("toco", "Timeout  .schedule();   mDevice.mstrUid:" + mDevice.mstrUid);
				} else {
					mDeviceAdapter.notifyDataSetChanged();
				}
			} else {

				// Any state other than connected, including errors, only redraws. The status was
				// stored above, and getView chooses the row's look from it.
				Glog.E("connectionStatusChanged","strUid:"+strUid+"----*****已断开     mstrPwd:"+mDevice.mstrPwd);
				mDeviceAdapter.notifyDataSetChanged();

			}
			
		} 
	}

	@Override
	public void didCompleteReadData( String strUid, int sessionID, int channelIdx, int read_length, Object val)
	{

	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val)
	{

	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse)
	{

	}

	/**
	 * Handles only TYPE_7_CLIENT_AUTHENTICATION replies. Each one cancels the uid's watchdog,
	 * records the outcome and sets mConnStatus: DevConntPwdError on failure, DevConnected on
	 * success.
	 */
	private IRegisterGatewayPassWordListener mIRegisterGatewayPassWordListener = new IRegisterGatewayPassWordListener() {
		
		@Override
		public void receiveGatewayPassWord(String uid, CMDType operation,boolean isSuccess) {
			Glog.E("toco","***receiveGatewayPassWord---isSuccess:"+isSuccess);

			if(CMDType.TYPE_7_CLIENT_AUTHENTICATION == operation){

				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);
				mDevice.isPassWordError = !isSuccess;
				if (deviceTimeMap.get(mDevice.mstrUid) != null) {

					timerSendTimeOut = deviceTimeMap.get(mDevice.mstrUid);
					timerSendTimeOut.cancel();
					timerSendTimeOut = null;
					deviceTimeMap.put(mDevice.mstrUid, timerSendTimeOut);
				}

				// Recorded for both outcomes. After a success, later reconnects skip
				// authentication for this uid until the list is reloaded.
				listReceive_7.put(uid, isSuccess);

				Glog.E("toco","************isSuccess:"+isSuccess);
				Glog.E("TYPE_7_CLIENT_AUTHENTICATION","************isSuccess:"+isSuccess);

				if(isSuccess == false)
				{

					mDevice.mConnStatus = DevConnStatus.DevConntPwdError;
					mDeviceAdapter.notifyDataSetChanged();
				}
				else
				{
					// On success, a pending new password for the uid is written to the database
					// once, then its entry is set to null so it is not written again.
					if (listNewPassword.get(uid) != null) {
						DatabaseManager manager = new DatabaseManager(ActivityDevicesMain_Gi.this);
						manager.updateDevicePasswordByDeviceUId(uid, listNewPassword.get(uid));
						listNewPassword.put(uid, null);
					}

					mDevice.mConnStatus = DevConnStatus.DevConnected;
					mDeviceAdapter.notifyDataSetChanged();
				}


			}
		}
	};
	
	/**
	 * Maps a uid to a password waiting to be stored after a successful authentication. A null
	 * value means nothing is pending.
	 */
	private HashMap<String, String> listNewPassword = new HashMap<String, String>();
	
	/**
	 * Built in getView for each row. mnPos is the row's index in AllDeviceList.mDeviceList when
	 * the row was drawn, and it is read again at click time. mnCmdId picks the action: 0 opens the
	 * control screen, 1 opens settings, 2 reconnects.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener
	{
		private final int mnPos;
		private final int mnCmdId;
		TUTK_Gateway mGatDevice = null;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId)
		{
			mnPos = nPos;
			mnCmdId = nCmdId;
		}
		@Override
		public void onClick( View v)
		{
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:"+mnPos+" mnCmdId:"+mnCmdId);
			mGatDevice = (TUTK_Gateway) AllDeviceList.mDeviceList.get( mnPos);
			if(mGatDevice != null)
			{
				Accessory acc = AllDeviceList.getAccByUID(mGatDevice.mstrUid);
				switch (mnCmdId)
				{
				case 0 : //check
				{

                    Bundle extras = new Bundle();
                    extras.putString("dev_uid", mGatDevice.mstrUid);
                    extras.putString("dev_name", mGatDevice.mstrName);
                    extras.putString("dev_password", mGatDevice.mstrPwd);
                    extras.putShort("dev_classcode",(short)mGatDevice.musClassCode.getValue());

					// The AID and type extras are added only when an accessory exists for the uid,
					// so a gateway with none still opens its control screen.
					if (acc != null) {
						extras.putInt("accessoryAID", acc.getAID());
						extras.putInt("accessoryType", acc.getType().getTypeID());
					}
					Intent intent = new Intent();
					intent.putExtras(extras);

					intent.setClass(ActivityDevicesMain_Gi.this, Activity_FragranceLamp_Control_New.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
				}

				break;
				case 1 : // setting
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("dev_uid", mGatDevice.mstrUid);
					bundle.putShort("dev_classcode",(short)mGatDevice.musClassCode.getValue());
					if (acc != null) {
						bundle.putInt("AID", acc.getAID());
					}
					intent.putExtras(bundle);
					intent.setClass(ActivityDevicesMain_Gi.this, DeviceSettingActy.class);
					// Opened with REQUEST_CODE_SETTING, so its result re-attaches listeners and
					// may trigger re-authentication in onActivityResult.
					startActivityForResult(intent, REQUEST_CODE_SETTING);
				}
				break;
				case 2 : // refresh

					Glog.E("toco", "******************--refresh----onClick:"+mGatDevice.mstrUid);
					mGatDevice.disconnect();
					
					// Reconnects 500 ms after the disconnect, passing 3000 to connect, and redraws
					// from the main thread through mHandler.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mGatDevice.connect(3000);
							mDeviceAdapter.notifyDataSetChanged();
						}
					}, 500);


					// The watchdog restarts for this uid, so if the reconnect does not end within
					// 20 s, the row falls back to disconnected.
					if (deviceTimeMap.get(mGatDevice.mstrUid) == null) {
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mGatDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mGatDevice.mstrUid, timerSendTimeOut);
					} else {
						timerSendTimeOut = deviceTimeMap.get(mGatDevice.mstrUid);
						timerSendTimeOut.cancel();
						timerSendTimeOut = new Timer();
						timerSendTimeOut.schedule(new SendRunnable(mGatDevice.mstrUid), TIMEOUT_TIME);
						deviceTimeMap.put(mGatDevice.mstrUid, timerSendTimeOut);
					}

					break;
				}
			}

		}	
	}
	
	/**
	 * A watchdog task that runs on the Timer's own thread. It posts to mHandler, so the status
	 * change and redraw happen on the main thread, and it does nothing once the activity is
	 * finishing.
	 */
	private class SendRunnable  extends TimerTask { 
        private String deviceUid;
        
		public SendRunnable(String strUid)
        {
                deviceUid  = strUid;
        }
        @Override 
        public void run() { 

        	if(!ActivityDevicesMain_Gi.this.isFinishing()) {

            	  Log.e("ActivityDevicesMain", "TUTK_Camera  ----  SendRunnable      ");

          	  mHandler.post(new Runnable() {
          		  
					@Override
					public void run() {
						TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(deviceUid);
	 
							// The gateway may have been removed from the list while the timer was
							// pending, so a missing uid only redraws.
							if (mDevice != null)
								mDevice.mConnStatus = DevConnStatus.DevDisconnected;
							mDeviceAdapter.notifyDataSetChanged();
					}
				});
        	}
        } 
  }
	
	
	
	/**********************************************************************************

        Adapter

    **********************************************************************************/
	class DeviceAdapter extends BaseAdapter
	{
		private Context mContext;
		public DeviceAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount()
		{
			// Rows mirror the static device list one to one, so positions here are indices into
			// AllDeviceList.mDeviceList.
			return AllDeviceList.mDeviceList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return AllDeviceList.mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolder tag. The row's look and click targets come
		 * from mConnStatus. A row whose item is null is returned unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			TUTK_Gateway mDevice = (TUTK_Gateway) getItem(position);
			
			if(mDevice != null)
			{              
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.devices_list_item, null);
					holder.device_name 	= (TextView) convertView.findViewById(R.id.device_name);
					holder.device_state 	= (TextView) convertView.findViewById(R.id.device_state);
					holder.image_device = (ImageView)convertView.findViewById(R.id.image_device);
					holder.btn_refresh =(ImageButton)convertView.findViewById(R.id.btn_refresh);
					holder.btn_setting =(ImageButton)convertView.findViewById(R.id.btn_setting);
					convertView.setTag(holder);
				} else{
					holder = (ViewHolder) convertView.getTag();
				}

				String typeName = mDevice.mstrName;
				if(!TextUtils.isEmpty(typeName))
				{
					holder.device_name.setText(typeName);
				}
				String strConnStatus = getConnectionStatusString(ActivityDevicesMain_Gi.this, mDevice.mConnStatus);
				// Connected but not yet authenticated: still shown as connecting
				if(strConnStatus.equals(getString(R.string.connConnected)) && listReceive_7.get(mDevice.mstrUid) == null)
				{
					mDevice.mConnStatus = DevConnStatus.DevConnecting;
					strConnStatus = getConnectionStatusString(ActivityDevicesMain_Gi.this, mDevice.mConnStatus);
				}

				if(!TextUtils.isEmpty(strConnStatus))
				{
					holder.device_state.setText(strConnStatus);
				}
				Glog.E("toco", "--------mConnStatus:"+mDevice.mConnStatus);
				// Every branch hides btn_refresh and attaches settings. Only connected rows open
				// the control screen on an image tap. Disconnected and error rows reconnect on an
				// image tap, and password-error and connecting rows ignore it.
				if(mDevice.mConnStatus == DevConnStatus.DevConnected)
				{
					holder.btn_refresh.setVisibility(View.GONE);
					holder.image_device.setImageDrawable(getDrawable(R.drawable.list_pic_online));
					Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_yuan_green);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.device_state.setCompoundDrawables(mDrawable, null, null, null);
					holder.device_state.setTextColor(ContextCompat.getColor(mContext, R.color.txt_gray));
					holder.image_device.setOnClickListener(new DeviceListItem_OnClickListener(position, 0));
					holder.btn_setting.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
				}
				else if(mDevice.mConnStatus == DevConnStatus.DevConntPwdError)
				{
					holder.btn_refresh.setVisibility(View.GONE);
					holder.image_device.setImageDrawable(getDrawable(R.drawable.list_pic_offline));
					Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_yuan_red);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.device_state.setCompoundDrawables(mDrawable, null, null, null);
					holder.device_state.setTextColor(ContextCompat.getColor(mContext, R.color.red));
					holder.image_device.setOnClickListener(null);
					holder.btn_setting.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
				}
				else if(mDevice.mConnStatus == DevConnStatus.DevConnecting)
				{
					holder.btn_refresh.setVisibility(View.GONE);
					holder.image_device.setImageDrawable(getDrawable(R.drawable.list_pic_offline));
					Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_yuan_gray);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.device_state.setCompoundDrawables(mDrawable, null, null, null);
					holder.device_state.setTextColor(ContextCompat.getColor(mContext, R.color.txt_gray));
					holder.image_device.setOnClickListener(null);
					holder.btn_setting.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
				}
				else
				{
					holder.btn_refresh.setVisibility(View.GONE);
					holder.image_device.setImageDrawable(getDrawable(R.drawable.list_btn_refresh_n));
					Drawable mDrawable = ContextCompat.getDrawable(mContext, R.drawable.bg_yuan_gray);
					mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
					holder.device_state.setCompoundDrawables(mDrawable, null, null, null);
					holder.device_state.setTextColor(ContextCompat.getColor(mContext, R.color.txt_gray));
					Glog.E("toco", "--------btn_refresh:"+mDevice.mConnStatus);
					holder.image_device.setOnClickListener(new DeviceListItem_OnClickListener(position,2));
					holder.btn_setting.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
				}
			}
			return convertView;
		}

		public final class ViewHolder {
			TextView device_name;
			TextView device_state;
			ImageButton btn_refresh;
			ImageButton btn_setting;
			ImageView image_device;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// quit ends the whole process, so destroying this activity also stops everything else
		// running in the app.
		quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels notifications, deinitializes the IOTC layer, then kills its own process. Nothing
	 * after this call runs.
	 */
	private void quit()
	{
		stopOnGoingNotification();
		IOTCHomeAutomationCtrl.deinitIOTC( );

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	private void stopOnGoingNotification()
	{
		NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		// Only notification ids 0 and 1 are cancelled.
		manager.cancel(0);
		manager.cancel(1);
	}

	private boolean checkPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Any result other than SUCCESS counts as unavailable, so no registration is tried.
		if( resultCode == ConnectionResult.SUCCESS)
			return true;

		return false;
	}
	
	/**
	 * Maps a connection status to its string resource. A status not listed returns "!", which
	 * getView still shows, since the text is not empty.
	 */
	public String getConnectionStatusString( Context ctx, DevConnStatus status)
	{
		String strResult = "";

		switch( status)
		{
		case DevDisconnected:
			strResult = ctx.getString( R.string.connDisconnect);
			break;
		case DevConnecting:
			strResult = ctx.getString( R.string.connConnecting);
			break;
		case DevConnected:
			strResult = ctx.getString( R.string.connConnected);
			break;
		case DevConntError:
			strResult = ctx.getString( R.string.connError);
			break;
		case DevConntPwdError:
			strResult = ctx.getString( R.string.connPwdError);			
			break;
		default:
			strResult = "!";
		}

		return strResult;
	}

}
