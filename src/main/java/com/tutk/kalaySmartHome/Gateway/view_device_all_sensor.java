/*
 * Shows one sensor accessory attached to a gateway: a title chosen by accessory type, an icon or a
 * stored photo, the last triggered time and a low-battery icon. onCreate reads the gateway UID,
 * class code, accessory type and AID from the intent extras, then finds the gateway and accessory
 * in the shared AllDeviceList. It registers itself as the gateway's sensor delegate and sends a
 * query for the accessory's state. Gateway callbacks merge returned data into
 * AllDeviceList.mAccessoryList and refresh the views. findView must have run before updateUI,
 * because updateUI writes to views that findView binds.
 */
package com.tutk.kalaySmartHome.Gateway;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.Accessory.TriggeredTypeAccessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public class view_device_all_sensor extends GiSherlockActivity implements
		IRegisterSmartDevListener, View.OnClickListener, Serializable, IRegisterGatewaySensorListener {
	/**
	 * Used as the log tag for the callback messages below.
	 */
	String TAG = "view_device_abocom_outlet";

	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;

	private LinearLayout lin_top;
	private LinearLayout lin_triggered;
	private TextView txt_triggered_time;

	private ImageView view_device_abocom_outlet_0_imageView = null;
	private AnimationDrawable anim = null;

	private Button btn_first = null;
	private Button btn_second = null;
	private Button btn_third = null;
	private Button btn_fourth = null;

	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;
	
	private String strUid = null;
	private ClassCode mClassCode = ClassCode.UNKNOWN;
	
	private TUTK_Gateway mDevice;
	private Accessory CurrentAccessory;
	private int nAID = 0;
	private Timer timer = null;

	private ImageView img_battery = null;
	
	private AccessoryType nAccessoryType;
	/**
	 * Inclusive threshold compared with getPower(): a power of 20 shows the low-battery icon, and
	 * 21 shows the normal one.
	 */
	private static final int LOW_BATTERY = 20;/** equal or low than this is low battery **/
	

	/**
	 * Re-sends the accessory query when it receives a message with what == 1; other message codes
	 * are ignored, and nothing is sent while CurrentAccessory is null.
	 */
	protected Handler handler_resendCMD27 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (CurrentAccessory != null) {
					try {
						CurrentAccessory.sendCMD27QueryFunction();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}

				break;

			}
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();

		// A missing extra yields the default 0 for the short and int reads, which is then mapped
		// like any other code.
		mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
		strUid = bundle.getString("dev_uid");
		nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
		nAID = bundle.getInt("accessoryAID");

		// The title text view lives in the action bar's custom view set here, so it can be found
		// before setContentView.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM 
				);
		actionBar.setCustomView(R.layout.view_titlebar);

		TextView tv = (TextView) findViewById(R.id.bar_text);
		
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		
		// From here on, gateway sensor callbacks are delivered to this activity until onDestroy
		// clears the field.
		mDevice.delegate_Gateway_Sensor = this;
		
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		
		// The accessory sends its commands through the gateway's control object, so this must be
		// set before the query below.
		CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
		
		try {
			CurrentAccessory.sendCMD27QueryFunction();
		} catch (NoSuchMethodException e5) {
			e5.printStackTrace();
		}

		setContentView(R.layout.kalay_view_device_all_sensor);

		bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn);
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		
		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		
		lin_triggered = (LinearLayout) findViewById(R.id.lin_triggered);
		
		img_battery = (ImageView) findViewById(R.id.img_battery);
		
		
		Glog.E("Live", "onCreate:" + TAG);
		// Types without a case here, for example ones not listed, leave the title text as the
		// layout sets it.
		switch (nAccessoryType) {
		case LIGHT:
			tv.setText(getText(R.string.title_activity_lighting));
			break;
		case PLUG:
			tv.setText(getText(R.string.title_activity_plug));
			break;
		case IPCAM:
			tv.setText(getText(R.string.title_activity_ipcamera));
			break;
		case DOOR_SENSOR:
			tv.setText(getText(R.string.title_activity_door));
			break;
		case SMOKE_SENSOR:
			tv.setText(getText(R.string.title_activity_smoke));
			break;
		case WATERLEAK_SENSOR:
			tv.setText(getText(R.string.title_activity_water));
			break;
		case PIR_SENSOR:
			tv.setText(getText(R.string.title_activity_PIR));
			break;
		case GAS_SENSOR:
			tv.setText(getText(R.string.title_activity_GAS));
			break;
		case VIBRATE_SENSOR:
			tv.setText(getText(R.string.title_activity_vibrate));
			break;
		}

		findView();
	}

	/**
	 * The request code is not checked. A result whose extras contain "delete" is handed back to
	 * this screen's caller and the screen closes. Any other result, including a null intent,
	 * rebinds the views and refreshes them, because the settings screen may have changed the icon
	 * or the photo.
	 */
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (data == null || data.getExtras() == null) {
			findView();
			updateUI();
		} else {
			if (data.getExtras().containsKey("delete")) {
				setResult(RESULT_OK, data);
				finish();
			} else {
				findView();
				updateUI();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新UI
	 */
	private void updateUI() {

		// The shared list can be replaced by a merge, so the accessory is looked up again by UID
		// and AID. This keeps the field on the entry that the list holds now, and a local copy is
		// used for the checks that follow.
		CurrentAccessory = AllDeviceList.getAccByUIDAID(strUid, nAID);
		final Accessory CurrentAccessory=this.CurrentAccessory;
		try {
			if (CurrentAccessory != null)
			{	
				// A trigger value of exactly 1 shows the triggered row with the last trigger time;
				// any other value hides it. INVISIBLE is used, so the row keeps its space.
				if (CurrentAccessory.getTrigger()==1
						) {
					txt_triggered_time.setText(((TriggeredTypeAccessory) CurrentAccessory).getLastTriggeredTime());
					lin_triggered.setVisibility(View.VISIBLE);
				} else {
					lin_triggered.setVisibility(View.INVISIBLE);
				}
				
				if (CurrentAccessory.getPower()<=LOW_BATTERY) {
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_n);
				}else
				{
					img_battery.setBackgroundResource(R.drawable.icon_lowbattery_d);
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查找控件
	 */
	private void findView() {
		// Also safe to call again after returning from settings: it re-binds every view and
		// re-applies the icon.
		lin_top = (LinearLayout) findViewById(R.id.lin_top);
		txt_triggered_time = (TextView) findViewById(R.id.txt_triggered_time);
		view_device_abocom_outlet_0_imageView = (ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
		// A gateway-class device takes its icon from the accessory type; the other class codes use
		// a fixed drawable, and any code without a case keeps the layout's background.
		switch (mClassCode) {
		case TUTKGateway:
			int nResId=SmartDevFactory.getIconResIdByAccessoryType(nAccessoryType);
			view_device_abocom_outlet_0_imageView
			.setBackgroundResource(nResId);
			break;
		case TUTK_PIR:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_pir);
			break;
		case TUTK_Door:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_door);
			break;
		case TUTK_Water:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_water);
			break;
		case TUTK_Smoke:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_smoke);
			break;
		case TUTK_Siren:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_siren);
			break;
		case TUTK_Gas:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_gas);
			break;
		case TUTK_Vibrate:
			view_device_abocom_outlet_0_imageView
					.setBackgroundResource(R.drawable.icon_vibration);
			break;
		}
		// If a stored picture path names an existing regular file, ImageLoader draws it as a file
		// URI over the icon set above. A null path or a missing file leaves the icon as it is.
		DatabaseManager dbManager = new DatabaseManager(this);
		String accessoryPicPath = dbManager.getAccessoryPicPathByUIDAID(
				strUid, nAID);
		if (accessoryPicPath != null) {
			File file = new File(accessoryPicPath);
			if (file != null && file.isFile() && file.exists()) {
				ImageLoader.getInstance().displayImage(Uri.fromFile(file)
						.toString(), view_device_abocom_outlet_0_imageView);
			}
		}

		btn_first = (Button) findViewById(R.id.btn_first);
		btn_second = (Button) findViewById(R.id.btn_second);
		btn_third = (Button) findViewById(R.id.btn_third);
		btn_fourth = (Button) findViewById(R.id.btn_fourth);
		// The fourth button is hidden but still gets the listener. The second and third have their
		// backgrounds cleared, and only the first opens another screen.
		btn_fourth.setVisibility(View.INVISIBLE);

		btn_first.setOnClickListener(this);
		btn_fourth.setOnClickListener(this);
		btn_second.setBackgroundResource(0);
		btn_third.setBackgroundResource(0);

	}

	/***
	 * 窗口销毁前处理
	 */
	@Override
	protected void onDestroy() {

		// Cleared only while it still points at this instance, so a registration made by another
		// screen since then is not removed.
		if (mDevice.delegate_Gateway_Sensor == this) {
			mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	/**
	 * 返回
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back() {

		// Cancels and drops the timer only if one was set; finish() runs in every case.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		finish();
	}

	/**
	 * 回退按钮事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held Back key calls back(); the event is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按钮点击事件处理
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.btn_first:

			// The extras this screen was started with (UID, class code, accessory type, AID) are
			// passed on unchanged. Request code 2 brings the result back to onActivityResult.
			Bundle bundle = getIntent().getExtras();
			intent.putExtras(bundle);
			intent = intent.setClass(this,
					Activity_Gateway_Sensor_Setting.class);
			this.startActivityForResult(intent, 2);

			break;
		case R.id.bar_left_btn:
			back();
			break;
	
		}
	}

	/***************************************************************************
	 * Gateway
	 **************************************************************************/
	
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		
	}
	
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
		
		// Merges the returned data for this gateway into the shared accessory list and stores the
		// result as the new list, so that updateUI's lookup sees the new values.
		AllDeviceList.mAccessoryList= AccessoryFactory._N_27_28_DataInfoMergerAcc(uid,
				AllDeviceList.mAccessoryList,
				amount, _N_DataInfo);
		
		updateUI();
		
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {

	}

	
	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_30_Device_Report() {
		// A device report makes this screen query the accessory again, so its shown state can be
		// refreshed from the reply.
		if (CurrentAccessory != null) {
			try {
				CurrentAccessory.sendCMD27QueryFunction();
			} catch (NoSuchMethodException e5) {
				e5.printStackTrace();
			}
		}	
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid) {
		
	}

	@Override
	public void didCompleteReadData(String DevUID, int ioCtrlType,
			int devID, int accessoryID, Object obj) {

		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int writeType, String DevUID,
			int ioCtrlType, int devID, int accessoryID, Object obj) {

		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String uid, short resultCode) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}
		
	private static String getString(byte[] data){
		StringBuilder sBuilder=new StringBuilder();
		for (int i = 0; i < data.length && data[i]!='\0'; i++) {
			sBuilder.append((char)data[i]);
		}
		return sBuilder.toString();
	}

	/**** connection callback *******/
	@Override
	public void connectionStatusChanged(String uid, DevConnStatus status, int nIotcErrCode) {
		Glog.E(TAG, "connectionStatusChanged");
	}
	
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first entry of the pushed list is read; a status of 1 shows the report dialog.
		// With an int resource id, getString resolves to the Activity's resource lookup, not to
		// the byte-array helper above.
		if(pushDataInfo.get(0).status==1)
		{  
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo),"");
		}

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Same handling as the callback above: the first entry's status of 1 shows the same report
		// dialog.
		if(pushDataInfo.get(0).status==1)
		{
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo),"");
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
		Glog.E(TAG, "receiveSensorAllType"+uid);
		
	}

	
}
