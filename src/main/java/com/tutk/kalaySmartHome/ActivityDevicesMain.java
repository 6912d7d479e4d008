/*
 * Main device screen: it loads saved devices from the SmartDevBase table into shared static lists
 * (cameras into mCameraList and MultiViewActivity.DeviceList, every other device as a TUTK_Gateway
 * into AllDeviceList.mDeviceList) and shows a grid with one tile per device type and its count.
 * Each loaded gateway is asked for its version, receive_29_DevVer then asks it for all types, and
 * receiveSensorAllType adds the result of get17CMDInfo to cmdCountTag. receiveAccessoryAll buffers
 * replies in tempAcc and lowers the counter on each last reply, merging into
 * AllDeviceList.mAccessoryList and the database at zero. cmdCountTag and tempAcc are shared by
 * worker threads and the UI thread under lock. Once an add result's reload and merge finish,
 * goToNext opens the list page for the added class code, and rUIAdapter redraws the grid through
 * refreshUI.
 */
package com.tutk.kalaySmartHome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.IOTC_GCM_IntentService;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.DeviceType;
import com.tutk.SmartHome.device.HomeAutomationCamera;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_List;
import com.tutk.kalaySmartHome.KalayCamera.DeviceInfo;
import com.tutk.kalaySmartHome.KalayCamera.DeviceSortInfo;
import com.tutk.kalaySmartHome.KalayCamera.MultiViewActivity;
import com.tutk.kalaySmartHome.KalayCamera.pir.BitmapUtil;
import com.tutk.kalaySmartHome.PIR.Activity_Pir_List;
import com.tutk.kalaySmartHome.SmartPlug.Activity_SmartPlug_List;
import com.tutk.kalaySmartHome.fan.Activity_Fan_List;
import com.tutk.kalaySmartHome.fragranceLamp.Activity_FragranceLamp_List;
import com.tutk.kalaySmartHome.lighting.Activity_Lighting_List;
import com.tutk.kalaySmartHome.newAddDevices.AddDeviceStep1Activity;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import general.ThreadTPNS;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener and as the gateway callback target; initDeviceList sets this
 * instance as delegate_Gateway_Sensor on each gateway it loads.
 */
public class ActivityDevicesMain extends Activity implements OnClickListener, IRegisterSmartDevListener, IRegisterGatewaySensorListener {

	String TAG_ActivityLife = "Activity_Devices_Main";

	private static final String TAG = "ActivityDevicesMain";
	/**
	 * At most one loading dialog is tracked; the field is set back to null on dismiss or cancel so
	 * setProgressDialogShow can build a new one.
	 */
	private IOTCProgressDialog ProgressDialog = null;

	/**
	 * Guards cmdCountTag, tempAcc and the accessory counting in refreshUI, which run on both
	 * worker threads and the UI thread.
	 */
	private Object lock = new Object();
	/**
	 * Outstanding accessory replies: raised by the value get17CMDInfo returns in
	 * receiveSensorAllType and lowered by one on each reply flagged as last in
	 * receiveAccessoryAll; buffered accessories are merged only when it is back at zero.
	 */
	public int cmdCountTag = 0;
	private GridView gridview_device = null;
	private Button btnAllDevices = null;
	private Button btnInfo = null;
	private SlidingMenu slidingMenu;
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	private Button button_plus;

	private Button btn_add;
	/**
	 * Read by goToNext through ClassCode.map to pick the list page, and passed on as the
	 * dev_classCode extra when a gateway was added.
	 */
	private int mResultCode = -1;// save smart dev classcode
	/**
	 * Only REQUEST_CODE_SMARTHOMEDEVICE_ADD is ever stored here; with jumpToList it decides
	 * whether a list page opens after the reload.
	 */
	private int mRequestCode = -1;// request code of the last handled result
	/**
	 * Passed to the gateway list page in goToNext; it keeps the value of an earlier add when a new
	 * result lacks the extra.
	 */
	private String mNewDeviceUID = "";
	private boolean mEnterGatewaySensorListPage = false;

	/**
	 * Set when an add result arrives and cleared right before goToNext runs, either from
	 * initDeviceList when no non-camera device was loaded or after all accessory replies arrive,
	 * so one add opens the list page at most once.
	 */
	private boolean jumpToList = false;

	/**
	 * REQUEST_CODE_SMARTHOMEDEVICE_ADD and REQUEST_CODE_CAMERA_ADD share the value 0, so a result
	 * for either lands in the same onActivityResult branch; DEVICE_MAX_LIMITS caps how many rows
	 * initDeviceList reads.
	 */
	public static final int
	// ---------------OnActivityResult------------------//
	REQUEST_CODE_NO = -1, // no onActivityResult
	REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0,
	REQUEST_CODE_CAMERA_ADD = 0,
	REQUEST_CODE_SMARTHOME_DEVICES_VIEW = 1,
	REQUEST_CODE_SMARTHOMEDEVICE_EDIT = 2,
	REQUEST_CODE_SMARTHOMEDEVICE_HISTORY = 3,
	REQUEST_CODE_KALAYCAM_VIEW = 4, REQUEST_CODE_GET_WIFI_LIST = 5, REQUEST_CODE_SMARTHOE_GATEWAY_VIEW = 6, REQUEST_CODE_SMARTHOE_LIGHTING_VIEW = 7, REQUEST_CODE_GROUPLIST = 8, REQUEST_CODE_SMARTHOMEDEVICE_CHANGEPASSWORD = 9,
			REQUEST_CODE_GATEWAY_PAIRING = 10,

			// device limits
			CAMERA_MAX_LIMITS = 4, GATEWAY_MAX_LIMITS = 8, PLUG_MAX_LIMITS = 8, WIFIDOOR_MAX_LIMITS = 8, WIFILIGHT_MAX_LIMITS = 8, WIFIPIR_MAX_LIMITS = 8, WIFISMOKE_MAX_LIMITS = 8, WIFIWATER_MAX_LIMITS = 8,
			WIFIGAS_MAX_LIMITS = 8, WIFIVIBRATE_MAX_LIMITS = 8, WIFISIREN_MAX_LIMITS = 8,

			CLASS_CODE_IPCAM = 1023, // IP camera class code (for Multiview)
			DEVICE_MAX_LIMITS = 1000;
	private DeviceAdapter mDeviceAdapter;
	/**
	 * Backing data for the grid, rebuilt by refreshUI with one entry per type from
	 * DatabaseManager.getDeivceSorts.
	 */
	private List<DeviceSortInfo> deviceSortInfoList = new ArrayList<>();

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both static lists are emptied first, so initDeviceList finds mAccessoryList empty and
		// refills it from the database.
		AllDeviceList.mAccessoryList.clear();
		AllDeviceList.mDeviceList.clear();
		// Window features must be requested before setContentView, so this comes before the layout
		// is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();

		setContentView(R.layout.activity_devices_main);
		setupActionBar();
		// get IOTC API version.
		IOTCHomeAutomationCtrl.initIOTC();
		Glog.W(TAG, "IOTCAPIsVersion:" + IOTCHomeAutomationCtrl.getIOTCAPIsVersion());
		Glog.W(TAG, "AVAPIsVerion:" + IOTCHomeAutomationCtrl.getAVAPIsVerion());
		Glog.W(TAG, "RDTAPIsVerion:" + IOTCHomeAutomationCtrl.getRDTAPIsVerion());

		setupSlideMenu();
		findView();
		// GCM registration is attempted only when Google Play Services reports SUCCESS.
		if (checkPlayServices()) {
			initGCM();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActivityDevicesMain.class.getName());
		IOTC_GCM_IntentService.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;

		// The adapter is set before initDeviceList, so refreshUI can notify it as soon as any data
		// arrives.
		mDeviceAdapter = new DeviceAdapter();
		gridview_device.setAdapter(mDeviceAdapter);

		// Both flags true: rows are read from the database and nothing is disconnected, since
		// nothing is loaded yet.
		initDeviceList(true, true);
		button_plus.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		// First grid build; counts show what is loaded so far, and later gateway callbacks post
		// rUIAdapter again as accessories arrive.
		this.runOnUiThread(rUIAdapter);
	}

	/**
	 * Initialize to get the GCM registration ID!
	 **/
	private void initGCM() {

		// Any exception from the checks or the registration is caught and logged, so the screen
		// still opens on a device without GCM support.
		try {
			GCMRegistrar.checkDevice(this); // check the device
			GCMRegistrar.checkManifest(this); // check the manifest

			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.e("GCM", "regId:" + regId);
			// An empty ID means no registration is stored yet; register starts it asynchronously
			// and the ID is not returned here.
			if (regId.equals("")) {
				Log.e("GCM", "register...");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		}
		catch (Exception e) {
			Glog.E("GCM", "------register====error");
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the grid when the user comes back to this screen, since list pages may have
		// added or removed devices.
		this.runOnUiThread(rUIAdapter);
	}

	@SuppressLint("InflateParams")
	private void setupActionBar() {

		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
		TextView tv = (TextView) titleBar.findViewById(R.id.bar_text);
		tv.setText(getText(R.string.title_activity_devices));

		bar_left_btn = (ImageButton) titleBar.findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.VISIBLE);
		bar_left_btn.setBackgroundResource(R.drawable.btn_action_title_menu_switch);
		bar_left_btn.setOnClickListener(this);

		bar_right_btn = (ImageButton) titleBar.findViewById(R.id.bar_right_btn);
		// INVISIBLE keeps the right button's space in the title bar while hiding it, so the title
		// stays in place.
		bar_right_btn.setVisibility(View.INVISIBLE);
	}

	private void setupSlideMenu() {

		// The menu opens only through the title bar button or btnAllDevices, since dragging over
		// the content is turned off below.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// set shadow drawable
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// set width = screen width - margin_dx (R.dimen.slidingmenu_offset_left)
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_left);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// the menu cannot be opened by dragging the content
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Create the side menu screen
		slidingMenu.setMenu(R.layout.slide_menu);
		// Bind in the current Activity
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// These buttons come from the slide_menu layout and are looked up only after setMenu and
		// attachToActivity.
		btnAllDevices = (Button) findViewById(R.id.btnAllDevices);
		btnInfo = (Button) findViewById(R.id.btnInfo);

		btnAllDevices.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
	}

	private void findView() {

		gridview_device = (GridView) findViewById(R.id.gridview_main);

		button_plus = (Button) findViewById(R.id.button_plus);
		btn_add = (Button) findViewById(R.id.btn_add);
		// Pins the plus button to the parent's bottom-right corner with 8-pixel margins.
		RelativeLayout.LayoutParams params = (LayoutParams) button_plus.getLayoutParams();

		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = 8;
		params.bottomMargin = 8;
		button_plus.setLayoutParams(params);

		// A transparent selector hides the default highlight when a tile is pressed.
		gridview_device.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview_device.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				Bundle extras = new Bundle();
				// Tiles are keyed by deviceType; every sensor type opens Activity_Pir_List and
				// differs only in the dev_classcode extra, and a code not listed here starts
				// nothing. Every page returns under REQUEST_CODE_SMARTHOME_DEVICES_VIEW.
				DeviceSortInfo deviceSort = (DeviceSortInfo) parent.getItemAtPosition(position);
				switch (deviceSort.deviceType) {
				case 1: // gateway
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Gateway_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 2: // lighting
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Lighting_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 3: // SmartPlug
					intent = intent.setClass(ActivityDevicesMain.this, Activity_SmartPlug_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 4: // IPCamera
					intent = intent.setClass(ActivityDevicesMain.this, MultiViewActivity.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 11: // Door
					// The extras are put before setClass; setClass returns the same Intent, so
					// they are kept.
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Door.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 12: // Smoke
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Smoke.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 13: // Water
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Water.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 14: // PIR
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_PIR.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 15: // Gas
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Gas.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 16: // Vibrate
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Vibrate.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 20: // Siren
					extras.putShort("dev_classcode", (short) ClassCode.TUTK_Siren.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Pir_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 40: // FAN
					extras.putShort("dev_classcode", (short) ClassCode.FAN.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_Fan_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				case 43: // Fragrance_Lamp
					extras.putShort("dev_classcode", (short) ClassCode.Fragrance_Lamp.getValue());
					intent.putExtras(extras);
					intent = intent.setClass(ActivityDevicesMain.this, Activity_FragranceLamp_List.class);
					startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
					break;
				}
			}
		});
	}

	/**
	 * bFirstTime decides whether rows are read from the database; cFirstTime false marks a reload,
	 * which first disconnects and clears every gateway and camera so reread rows are not added
	 * twice.
	 */
	private void initDeviceList(boolean bFirstTime, boolean cFirstTime) {

		DatabaseManager manager = new DatabaseManager(this);

		// Accessories are loaded only when the list is empty, so a reload keeps the accessories
		// already in memory.
		if (AllDeviceList.mAccessoryList.size() == 0) {
			AllDeviceList.mAccessoryList = manager.getAccessories();
		}

		if (!cFirstTime) {
			for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
				AllDeviceList.mDeviceList.get(i).disconnect();
			}
			AllDeviceList.mDeviceList.clear();

			for (int i = 0; i < mCameraList.size(); i++) {
				mCameraList.get(i).getCamera().disconnect();
			}
			mCameraList.clear();
			MultiViewActivity.DeviceList.clear();
		}

		if (bFirstTime) {

			SQLiteDatabase db = manager.getReadableDatabase();
			// The column order fixes the indexes 0 to 10 read below; LIMIT is appended to the
			// orderBy text, so at most 1000 rows are read in _id order.
			Cursor cursor = db.query("SmartDevBase", new String[] { "_id", "mstrUid", "musClassCode", "mstrProdName", "mstrName", "mstrPwd", "mnSmartLoc", "event_notification", "camera_channel",
					"snapshot", "ask_format_sdcard" }, null, null, null, null, "_id LIMIT " + DEVICE_MAX_LIMITS);

			boolean needJumpToNext = false;
			// A jump is planned only on a reload after an add; it is cancelled below if any
			// non-camera device loads, because then the jump waits for the accessory replies.
			if (!cFirstTime && mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD && jumpToList) {
				needJumpToNext = true;
			}

			while (cursor.moveToNext()) {

				long db_id = cursor.getLong(0);
				String dev_uid = cursor.getString(1);
				ClassCode usClassCode = ClassCode.map((short) cursor.getInt(2));
				String strProdName = cursor.getString(3);
				String strName = cursor.getString(4);
				String strPwd = cursor.getString(5);
				int nSmartLoc = cursor.getInt(6);
				int event_notification = cursor.getInt(7);
				int channel = cursor.getInt(8);
				byte[] bytsSnapshot = cursor.getBlob(9);
				int ask_format_sdcard = cursor.getInt(10);

				Bitmap snapshot;
				// The snapshot comes from the blob column when it has bytes, else from a file
				// named after the UID in the app files directory, loaded with 256 and 256 as size
				// arguments; with neither it stays null.
				if (bytsSnapshot != null && bytsSnapshot.length > 0) {
					snapshot = DatabaseManager.getBitmapFromByteArray(bytsSnapshot);
				}
				else {
					snapshot = null;
				}

				if (snapshot == null) {
					File file = new File(getFilesDir().toString() + "/" + dev_uid);
					if (file.exists()) {
						snapshot = BitmapUtil.getLoacalBitmapNoCircular(file.getPath(), 256, 256);
					}
				}

				// The factory may return null; such a row adds nothing.
				SmartDevBase new_smart_dev = SmartDevFactory.onStart_NewSmartDev(dev_uid, usClassCode, strPwd, strProdName, strName, nSmartLoc, this);

				if (usClassCode == ClassCode.IP_Camera) {

					if (new_smart_dev != null) {
						boolean hasUID = false;

						// A camera whose UID is already in mCameraList is skipped, so duplicate
						// rows add one camera and one DeviceInfo only.
						for (HomeAutomationCamera cam : mCameraList) {
							if (dev_uid.equals(cam.smartHomeCamera.getUID())) {
								hasUID = true;
							}
						}

						if (!hasUID) {
							mCameraList.add((HomeAutomationCamera) new_smart_dev);
							DeviceInfo dev = new DeviceInfo(db_id, ((HomeAutomationCamera) new_smart_dev).getCamera().getUUID(), strName, dev_uid, "admin", strPwd, "", event_notification, channel,
									snapshot);
							// An ask_format_sdcard value of 1 turns on the SD card format prompt
							// for this camera in MultiViewActivity.
							dev.ShowTipsForFormatSDCard = (ask_format_sdcard == 1);
							MultiViewActivity.DeviceList.add(dev);
						}

					}
				}
				else { // TUTK classcode
					// Every non-camera row is treated as a TUTK_Gateway: it gets this activity as
					// delegate and is asked for its version, which starts the receive_29_DevVer,
					// receiveSensorAllType, receiveAccessoryAll chain.
					if (new_smart_dev != null) {
						needJumpToNext = false;
						TUTK_Gateway gateway = (TUTK_Gateway) new_smart_dev;
						gateway.delegate_Gateway_Sensor = this; // gateway delegate
						gateway.cmd29QueryDeviceVersionFunction();
						AllDeviceList.mDeviceList.add(gateway);
					}
				}
			}

			// Cursor and database are closed before goToNext can leave the screen.
			cursor.close();
			db.close();

			if (needJumpToNext) {
				jumpToList = false;
				goToNext();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case REQUEST_CODE_SMARTHOMEDEVICE_ADD:
			// The dialog stays up through the reload; the gateway callbacks dismiss it.
			setProgressDialogShow();

			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			mRequestCode = REQUEST_CODE_SMARTHOMEDEVICE_ADD;
			// The result code of the add screen is taken as the class code of the new device.
			mResultCode = resultCode;// save smart dev classcode

			// The flag and UID are read only when the extra is present; otherwise the values from
			// an earlier add stay.
			if (data != null && data.hasExtra("enterGatewaySensorListPage")) {
				this.mEnterGatewaySensorListPage = data.getBooleanExtra("enterGatewaySensorListPage", false);
				this.mNewDeviceUID = data.getStringExtra("dev_uid");// Add smart dev UID
			}

			jumpToList = true;
			// Reload with disconnect, then jump to the list page directly or after the accessory
			// merge.
			initDeviceList(true, false);
			break;

		case REQUEST_CODE_SMARTHOME_DEVICES_VIEW:

			// After any list page returns OK with no device of any kind left, the large add button
			// replaces the plus button.
			if (resultCode == RESULT_OK && AllDeviceList.mDeviceList.size() == 0 && AllDeviceList.mAccessoryList.size() == 0 && mCameraList.size() == 0) {
				button_plus.setVisibility(View.GONE);
				btn_add.setVisibility(View.VISIBLE);
			}
			if (data != null && data.getExtras() != null && (data.getExtras().containsKey("delete"))) {
				// On a delete result, the dialog is closed here when either the gateway list or
				// the accessory list is empty.
				if (AllDeviceList.mDeviceList.size() == 0 || AllDeviceList.mAccessoryList.size() == 0) setProgressDialogDismiss();
			}

			break;

		case REQUEST_CODE_GROUPLIST:

			if (resultCode == RESULT_OK) {

				// quit kills the process, so nothing after this runs for this result.
				quit();
			}
			break;
		}

		// Every result, handled or not, ends with a grid redraw.
		this.runOnUiThread(rUIAdapter);
	}

	private void goToNext() {
		Intent intent = new Intent();
		Bundle extras = new Bundle();

		// The saved class code picks the list page; any code not matched here opens nothing. Plug,
		// light and sensor variants share one page per kind.
		switch (ClassCode.map(mResultCode)) {
		case SmartPowerStrip:
			// just show smart plug list
			Glog.D(TAG, "onActivityResult = 0x0FF");
			intent = intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;

		case IP_Camera:
			Glog.D(TAG, "onActivityResult = 0x3FF");
			intent = intent.setClass(this, MultiViewActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case Bilink4channelowerstrip:
			Toast.makeText(this, "NO functional!", Toast.LENGTH_SHORT).show();
			Glog.D(TAG, "onActivityResult = 0x0F9");
			break;
		case TUTKGateway:
			Glog.D(TAG, "onActivityResult = 0x0F4");
			intent = intent.setClass(this, Activity_Gateway_List.class);
			// Only the gateway page gets the sensor-list flag, the new UID and the class code.
			extras.putBoolean("enterGatewaySensorListPage", mEnterGatewaySensorListPage);
			extras.putString("dev_uid", this.mNewDeviceUID);
			extras.putShort("dev_classCode", (short) mResultCode);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case TUTK_Plug:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Plug);
			intent = intent.setClass(this, Activity_SmartPlug_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case TUTK_Light:
		case Light_1_Dayang:
		case Light_2_Dayang:
			Glog.D(TAG, "onActivityResult = " + ClassCode.TUTK_Light);
			intent = intent.setClass(this, Activity_Lighting_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case TUTK_Door:
		case TUTK_Water:
		case TUTK_Smoke:
		case TUTK_Siren:
		case TUTK_Gas:
		case TUTK_Vibrate:
		case TUTK_PIR:
		case Door_1_Dayang:
		case PIR_1_Dayang:
			// Sensor types pass their class code so Activity_Pir_List knows which kind to list.
			extras.putShort("dev_classcode", (short) mResultCode);
			intent.putExtras(extras);
			Glog.D(TAG, "onActivityResult = 0x0EF");
			intent = intent.setClass(this, Activity_Pir_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		case FAN: // FAN
			Glog.D(TAG, "onActivityResult = " + ClassCode.FAN);
			extras.putShort("dev_classcode", (short) mResultCode);
			intent.putExtras(extras);
			intent = intent.setClass(this, Activity_Fan_List.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOME_DEVICES_VIEW);
			break;
		}
	}

	private int getCameraNumber() {
		return mCameraList.size();
	}

	/**
	 * Counts only TUTKGateway devices in mDeviceList; other device classes stored there do not
	 * count toward the gateway tile.
	 */
	private int getGatewayNumber() {

		int mDevNum = 0;

		for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {

			if (AllDeviceList.mDeviceList.get(i).musClassCode == ClassCode.TUTKGateway) {
				mDevNum++;
			}
		}
		return mDevNum;
	}

	/**
	 * Slot per accessory type as read by refreshUI: 1 light, 2 plug, 4 door, 5 smoke, 6 leak and
	 * water leak, 7 PIR, 8 gas, 9 vibrate, 13 siren, 14 fan, 15 fragrance lamp. Example: two LIGHT
	 * accessories and one of the other light types give mDevNum[1] = 3.
	 */
	private int[] getDeviceNumber() {

		int[] mDevNum = new int[16];

		if (AllDeviceList.mAccessoryList != null) {

			for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {

				switch (AllDeviceList.mAccessoryList.get(i).getType()) {
				case GATEWAY:
					mDevNum[0]++;
					break;
				case LIGHT:
				case Light_1_Dayang:
				case Light_2_Dayang:
					mDevNum[1]++;
					break;
				case PLUG:
				case Plug_1_Dayang:
				case Plug_2_Dayang:
					mDevNum[2]++;
					break;
				case IPCAM:
					mDevNum[3]++;
					break;
				case DOOR_SENSOR:
				case Door_1_Dayang:
					mDevNum[4]++;
					break;
				case SMOKE_SENSOR:
					mDevNum[5]++;
					break;
				case LEAK_SENSOR:

					mDevNum[6]++;
					break;
				case PIR_SENSOR:
				case PIR_1_Dayang:
					mDevNum[7]++;
					break;
				case GAS_SENSOR:
					mDevNum[8]++;
					break;
				case VIBRATE_SENSOR:
					mDevNum[9]++;
					break;
				case IPCAMERA_SENSOR:
					mDevNum[10]++;
					break;
				case WATERLEAK_SENSOR:
					mDevNum[6]++;
					break;
				case AIR_CONDITIONER:// air conditioner

					mDevNum[12]++;
					break;
				case SIREN_SENSOR: // Siren
					mDevNum[13]++;
					break;
				case FAN: // FAN
					mDevNum[14]++;
					break;
				case Fragrance_Lamp: // Fragrance LAMP
					mDevNum[15]++;
					break;
				}
			}
		}
		return mDevNum;
	}

	/**
	 * Static, so the loaded cameras are shared with other code and survive this instance until the
	 * process ends or a reload clears them.
	 */
	public static List<HomeAutomationCamera> mCameraList = new ArrayList<>();

	@Override
	public void receiveSensorAllType(final String uid, final ArrayList<Integer> allType) {

		if (allType != null) {
			Glog.E("ActivityDevicesMain", "---receiveSensorAllType----****FAN--------------------allType:" + allType.size());
			if (allType.size() > 0) {
				Glog.E("ActivityDevicesMain", "---receiveSensorAllType----****FAN--------------------allType.get(0):" + String.valueOf(allType.get(0)));
			}
		}
		setProgressDialogDismiss();

		if (allType != null) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					synchronized (lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo(ActivityDevicesMain.this, uid, allType, 0);
					}

					if (allType.size() == 0 || cmdCountTag == 0) ActivityDevicesMain.this.runOnUiThread(rUIAdapter);
				}
			}).start();
		}
		else {

			new Thread(new Runnable() {

				@Override
				public void run() {

					synchronized (lock) {
						cmdCountTag += AllDeviceList.get17CMDInfo(ActivityDevicesMain.this, uid, allType, 0);
					}
					DatabaseManager manager = new DatabaseManager(ActivityDevicesMain.this);
					manager.deleteAccessoryByUID(uid);
					ActivityDevicesMain.this.runOnUiThread(rUIAdapter);
				}
			}).start();
		}
	}

	// temp accessory
	private HashMap<String, ArrayList<Accessory>> tempAcc = null;

	/**
	 * Replies with paringStatus 1 and a non-null array are buffered per gateway UID; any other
	 * reply only closes the dialog. A gateway may send several batches, the last flagged
	 * isLastCMD.
	 */
	@Override
	public void receiveAccessoryAll(final String uid, int paringStatus, final int amount, final Accessory[] accessorys, final boolean isLastCMD)

	{
		setProgressDialogDismiss();

		if (paringStatus == 1 && accessorys != null)

		{

			new Thread(new Runnable() {

				@Override
				public void run() {

					synchronized (lock) {

						// The buffer is created on first use and set back to null after a merge,
						// so each round starts empty.
						if (tempAcc == null) {
							tempAcc = new HashMap<>();
						}
						ArrayList<Accessory> list;

						if (!tempAcc.containsKey(uid)) {
							list = new ArrayList<>();
							tempAcc.put(uid, list);
						}
						else {
							list = tempAcc.get(uid);
						}

						for (Accessory acc : accessorys) {
							list.add(acc);
						}

						if (isLastCMD) {
							// One reply flagged last removes one count; earlier batches of the
							// same gateway leave the counter as is.
							cmdCountTag--;

							// Merging and saving wait until every gateway has sent its last reply.
							// If one gateway finishes while another is still pending, its buffered
							// list stays in tempAcc until the counter reaches zero; then the list of
							// every gateway in tempAcc is merged.
							if (cmdCountTag == 0) {

								Glog.E("Gianni", "+++receiveAccessoryAll, cmdCountTag:" + cmdCountTag);

								DatabaseManager manager = new DatabaseManager(ActivityDevicesMain.this);

								// Each buffered UID is matched case-insensitively against the
								// loaded gateways; a buffer with no matching gateway is discarded
								// when tempAcc is cleared.
								for (String uid : tempAcc.keySet()) for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {

									if (uid.equalsIgnoreCase(AllDeviceList.mDeviceList.get(i).mstrUid)) {
										list = tempAcc.get(uid);

										TUTK_Gateway gateway = (TUTK_Gateway) AllDeviceList.mDeviceList.get(i);

										if (accessorys != null && gateway != null) {
											// save accessorys
											gateway.pAccessory = list;
											// replace the accessories of this gateway with the new list
											Iterator<Accessory> iter = AllDeviceList.mAccessoryList.iterator();
											while (iter.hasNext()) {
												if (iter.next().getUID().equals(uid)) iter.remove();
											}
											AllDeviceList.mAccessoryList.addAll(list);

											// For a TUTKGateway device a GATEWAY accessory with
											// its own UID is added too, which getDeviceNumber
											// counts in slot 0.
											if (gateway.musClassCode == ClassCode.TUTKGateway) AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(uid, 0, AccessoryType.GATEWAY, 0));

											// Database rows for accessories not in the new list
											// are removed, then only missing ones are added, so
											// repeated merges add no duplicate rows.
											manager.deleteDisconnectAccessoryByAccList(gateway.mstrUid, list);
											for (Accessory acc : list) {
												if (!manager.haveAccessory(acc.getUID(), acc.getAID(), acc.getType())) {
													manager.addAccessory(acc.getUID(), acc.getAID(), acc.getType(), null);
												}
											}
										}
									}
								}

								Glog.E("Gianni", "---receiveAccessoryAll, cmdCountTag:" + cmdCountTag);

								// The UI thread re-checks the counter under lock, since new
								// queries may have raised it meanwhile; only at zero does it clear
								// the buffer, close the dialog and open the list page for a
								// pending add.
								ActivityDevicesMain.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										synchronized (lock) {
										if (cmdCountTag == 0) {
											tempAcc = null;
											setProgressDialogDismiss();
											if (mRequestCode == REQUEST_CODE_SMARTHOMEDEVICE_ADD && jumpToList) {
												jumpToList = false;
												goToNext();
											}
										}
										}
										// The grid is redrawn whether or not the counter was zero.
										ActivityDevicesMain.this.runOnUiThread(rUIAdapter);
									}
								});
							}
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public void receiveDeleteAccessory(String uuid, int aid, int[] status) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uuid, int type, byte[] dataInfo, boolean isupdateonly) {
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uuid, int old_aid, Accessory[] accUpdated) {
	}

	@Override
	public void receive_29_DevVer(String uuid) {

		// Continues the chain by asking the gateway with this exact UID for all its types,
		// answered in receiveSensorAllType; the loop stops at the first match.
		for (SmartDevBase dev : AllDeviceList.mDeviceList) {
			if (dev.mstrUid.equals(uuid)) {
				TUTK_Gateway gateway = (TUTK_Gateway) dev;
				gateway.cmdGetAllType();
				break;
			}
		}
	}

	void setProgressDialogDismiss() {

		// Nulling the reference lets the next setProgressDialogShow build a new dialog.
		if (ProgressDialog != null) {
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
	}

	void setProgressDialogShow() {

		// A new dialog is built only when none is tracked or the tracked one is hidden, so
		// repeated calls show one dialog.
		if (ProgressDialog == null || !ProgressDialog.isShowing()) {

			ProgressDialog = IOTCProgressDialog.show(this, null, getString(R.string.activity_add_device_progress_loading), false, true, 30000L);

			// Outside touches do not close it; a cancel only drops the reference.
			ProgressDialog.setCanceledOnTouchOutside(false);
			ProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ProgressDialog = null;
				}
			});
		}
	}

	@Override
	public void connectionStatusChanged(final String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {

		// Only the status field of a loaded gateway changes; unknown UIDs are ignored and the grid
		// is not redrawn.
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);

		if (mDevice != null) mDevice.mConnStatus = devConnStatus;
	}

	/**
	 * Posted with runOnUiThread from callbacks and worker threads, so refreshUI touches views on
	 * the UI thread.
	 */
	Runnable rUIAdapter = new Runnable() {

		@Override
		public void run() {

			refreshUI();
		}
	};

	// rebuild the device type grid with the current device counts
	void refreshUI() {
		// Old tiles are dropped and the grid notified first; in the empty case the grid stays
		// empty and the large add button shows.
		this.deviceSortInfoList.clear();
		mDeviceAdapter.notifyDataSetChanged();
		if (AllDeviceList.mDeviceList.size() == 0 && AllDeviceList.mAccessoryList.size() == 0 && mCameraList.size() == 0) {
			button_plus.setVisibility(View.GONE);
			btn_add.setVisibility(View.VISIBLE);
		}
		else {
			int[] mDevNum;
			// Counting is locked because receiveAccessoryAll changes mAccessoryList on a worker
			// thread.
			synchronized (lock) {
				mDevNum = getDeviceNumber();
			}

			DatabaseManager manager = new DatabaseManager(this);
			// Tile set and order come from the database; a type not matched below still gets a
			// tile with count 0. Example: sorts 1, 4, 14 with two gateways, one camera and three
			// fan accessories give tiles (1, 2), (4, 1), (14, 3).
			List<Integer> deviceSorts = manager.getDeivceSorts();
			for (Integer type : deviceSorts) {
				int count = 0;
				switch (type) {
				case 1: // gateway
					count = getGatewayNumber();
					break;
				case 2: // lighting
					count = mDevNum[1];
					break;
				case 3: // SmartPlug
					count = mDevNum[2];
					break;
				case 4: // IPCamera
					count = getCameraNumber();
					break;
				case 11: // Door
					count = mDevNum[4];
					break;
				case 12: // Smoke
					count = mDevNum[5];
					break;
				case 13: // Water
					count = mDevNum[6];
					break;
				case 14: // PIR
					count = mDevNum[7];
					break;
				case 15: // Gas
					count = mDevNum[8];
					break;
				case 16: // Vibrate
					count = mDevNum[9];
					break;
				case 20: // Siren
					count = mDevNum[13];
					break;
				case 40: // FAN
					count = mDevNum[14];
					break;
				case 43: // Fragrance_Lamp
					count = mDevNum[15];
					break;
				}
				deviceSortInfoList.add(new DeviceSortInfo(type, count));
			}
			mDeviceAdapter.notifyDataSetChanged();
			button_plus.setVisibility(View.VISIBLE);
			btn_add.setVisibility(View.GONE);
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uuid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uuid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		Bundle extras = new Bundle();

		int id = v.getId();
		switch (id) {
		case R.id.button_plus:
			intent.setClass(this, AddDeviceStep1Activity.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_ADD);
			break;
		case R.id.btn_add:
			intent.setClass(this, AddDeviceStep1Activity.class);
			startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_ADD);
			break;
		case R.id.btnInfo:
			slidingMenu.toggle(false);
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btnAllDevices:
			slidingMenu.toggle();
			break;
		case R.id.bar_left_btn:
			slidingMenu.toggle();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit kills the process, so destroying this screen ends the whole app.
		quit();
	}

	// finish the activity on KEYCODE_BACK
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {

		// finish is called and the key still goes to the default handling.
		if (iKeyCode == KeyEvent.KEYCODE_BACK) finish();

		return super.onKeyDown(iKeyCode, event);
	}

	@Override
	public void didCompleteReadData(String strUid, int nRDT_ReadRetVal, int nResponseStatus, int nServiceType, Object objPrivateData) {
	}

	@Override
	public void didCompleteWriteData(int iCmd, String strUid, int nRDT_WriteRetVal, int iRawCmd, int nResponseStatus, Object objPrivateData) {
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
	}

	private void quit() {
		stopOnGoingNotification();
		// IOTC is shut down before the process is killed; the static device lists are lost with
		// the process.
		IOTCHomeAutomationCtrl.deinitIOTC();

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	private void stopOnGoingNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notifications with IDs 0 and 1.
		manager.cancel(0);
		manager.cancel(1);
	}

	/**
	 * Check that Google Play Services is available on the device.
	 */
	private boolean checkPlayServices() {
		// True only for SUCCESS; any other result returns false with no dialog shown to the user.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Grid adapter over deviceSortInfoList; the item id is the position, and getItem returns the
	 * DeviceSortInfo read by the grid's click handler.
	 */
	class DeviceAdapter extends BaseAdapter {

		public final class ViewHolder {
			TextView textCount;
			TextView textDevice;
		}

		public DeviceAdapter() {
		}

		@Override
		public int getCount() {
			return deviceSortInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceSortInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are reused through the ViewHolder stored in the tag, so the lookups run once
			// per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gridview_device_item, null);
				holder.textCount = (TextView) convertView.findViewById(R.id.textView_count);
				holder.textDevice = (TextView) convertView.findViewById(R.id.textView_device);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceSortInfo deviceSortInfo = deviceSortInfoList.get(position);

			String typeName = DeviceType.TypeUtil.getTypeStr(deviceSortInfo.deviceType);
			if (!TextUtils.isEmpty(typeName)) {
				holder.textDevice.setText(typeName);
			}

			int typeIconRes = DeviceType.TypeUtil.getTypeIconRes(deviceSortInfo.deviceType);
			// Bounds must be set for setCompoundDrawables to draw; the icon sits above the type
			// name.
			if (typeIconRes != 0) {
				Drawable drawable = getResources().getDrawable(typeIconRes);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.textDevice.setCompoundDrawables(null, drawable, null, null);
			}
			else {
				// Clears the icon of a reused view whose new type has none.
				holder.textDevice.setCompoundDrawables(null, null, null, null);
			}
			// A count of 0 shows as blank text instead of 0.
			if (deviceSortInfo.deviceCout > 0) {
				holder.textCount.setText(String.valueOf(deviceSortInfo.deviceCout));
			}
			else {
				holder.textCount.setText("");
			}

			return convertView;
		}
	}
}
