/*
 * Shows the fragrance lamp accessories of the known gateways as a list, polls their gateways while
 * visible, and lets the user toggle, open or delete each lamp. Every 3 seconds setListrner reloads
 * accList from AllDeviceList, registers this activity as each gateway's listener, and sends a
 * client authentication or, once authenticated, an accessory request. Replies come back through
 * receiveAccessoryAll, the 27/28 data callback and the password listener, which fill accList,
 * listReceive_7 and gateway status before UIRefresh redraws the adapter. Rows are keyed by UID
 * plus AID, both for the delete selection and for click handling. onStop ends polling and detaches
 * the listeners, and onDestroy copies accList back into the global list.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayPassWordListener;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.dialog.Custom_Dialog_Edit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_FragranceLamp_List extends GiSherlockActivity implements View.OnClickListener,  IRegisterGatewaySensorListener, IRegisterSmartDevListener {
	private ListView listView;
	/**
	 * Replaced by a new adapter on each onCreate; the adapter reads the enclosing activity's
	 * accList at draw time, so replacing accList and notifying is enough to show new data.
	 */
	public static GianniDeviceListAdapter fanDeviceListAdapter = null;
	private RelativeLayout rel_dele;
	private ImageButton btnDeleteAccessory; 
	private Button button_plus;
	/**
	 * Toggled by the title bar button and by syncAccessorys; UIRefresh and getView read it to
	 * choose between the checkbox layout and the switch layout.
	 */
	private boolean isEditMode = false;
	private String TAG = "Activity_FragranceLamp_List";
	/**
	 * Passed when opening the control screen; onActivityResult does not check request codes, so
	 * any returning screen with extras triggers a reload.
	 */
	public static final int REQUESTCODE_Fragrance_ADJUSTING = 12;
	
	/**
	 * Keys are the UID string concatenated with the decimal AID, so UID "ABC" with AID 2 gives
	 * "ABC2". The checkbox listener, getView and syncAccessorys all build keys the same way.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * Replaced wholesale on every poll and in onActivityResult, so references to an old list
	 * object go stale; code that must survive a refresh looks entries up by key instead.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();
	
	/**
	 * Created during activity construction, so posted runnables run on that thread's looper, which
	 * lets them touch views.
	 */
	private Handler handler = new Handler();	

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("Fragrance Lamp");
		// This activity is the click target; its onClick toggles edit mode for R.id.txt_bar_right.
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));
		setContentView(R.layout.activity_fan_list);
		
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		button_plus = (Button) findViewById(R.id.button_plus);
		listView = (ListView) findViewById(R.id.lstLightingList);
		// Opens the QR code screen with request code 0; onActivityResult reloads the list whatever
		// code comes back.
		button_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent = intent.setClass(Activity_FragranceLamp_List.this, qr_codeActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		button_plus.setVisibility(View.GONE);
		fanDeviceListAdapter = new GianniDeviceListAdapter();
		listView.setAdapter(fanDeviceListAdapter);
		btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row checked, the button does nothing.
				if (accessoryWantDelete.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_FragranceLamp_List.this, R.style.HoloAlertDialog));
					TextView view = new TextView(Activity_FragranceLamp_List.this);
					// Padding is 10dp on the sides and 20dp top and bottom, converted to pixels by
					// screen density and truncated by the cast; at density 2.0 this gives 20px and
					// 40px.
					view.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
					view.setTextSize(20);
					view.setText(getString(R.string.listView_Device_MENU_Remove));
					builder.setView(view);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bar is only visible in edit mode, so syncAccessorys turns edit
							// mode off while deleting the checked rows; if no lamp remains, quit
							// closes the screen.
							syncAccessorys();
							if(accList.size() ==0){
								quit();
							}
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				}
			}
		});
	}	
	    
	/**
	 * Removing before posting keeps a single polling chain even when onResume runs again before
	 * onStop.
	 */
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(runnableGetAllAccessory);
		handler.post(runnableGetAllAccessory);

	}
	
	/**
	 * Each run reposts itself 3000 ms later, so polling continues until removeCallbacks in onStop
	 * or onResume.
	 */
	private Runnable runnableGetAllAccessory = new Runnable() {
        @Override
        public void run() {
        	setListrner();
             handler.postDelayed(this, 3000);
        }
    };
	
	/**
	 * Without detaching, gateways would keep calling back into a stopped screen and its adapter.
	 */
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(runnableGetAllAccessory);
		clearListeners();
	}
	
	/**
	 * A listener field is cleared only while it still points at this activity, so a listener set
	 * by another screen stays in place. Gateways no longer found by UID are skipped.
	 */
	private void clearListeners() {
		for (Accessory acc : accList) {
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(acc.getUID());
			if (mDev == null)
				continue;
			if (mDev.listener == this)
				mDev.listener = null;
			if (mDev.delegate_Gateway_Sensor == this)
				mDev.delegate_Gateway_Sensor = null;
			if (mDev.delegate_Gateway_PassWord == mIRegisterGatewayPassWordListener)
				mDev.delegate_Gateway_PassWord = null;
		}
	}
	
	/**
	 * Runs after the last poll, so the global list receives the states gathered from the latest
	 * callbacks.
	 */
	protected void onDestroy() {
		super.onDestroy();
		syncAccList();
	}
	
	/**
	 * This copies this screen's accessory objects back into the global list, matching by UID and
	 * AID and only for Fragrance_Lamp entries. Entries with no local match are left unchanged.
	 */
	void syncAccList(){
		for(int i = 0 ; i < AllDeviceList.mAccessoryList.size() ; i ++){
			if(AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Fragrance_Lamp)){
				for(int j = 0 ; j < accList.size() ; j ++){
					if(AllDeviceList.mAccessoryList.get(i).getUID().equals(accList.get(j).getUID())
							&& AllDeviceList.mAccessoryList.get(i).getAID() == accList.get(j).getAID()){
						AllDeviceList.mAccessoryList.set(i, accList.get(j));
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Clears the stored device index for type 43 and returns RESULT_OK, so the calling screen is
	 * told that this list has closed.
	 */
	void quit(){
		DatabaseManager manager = new DatabaseManager(Activity_FragranceLamp_List.this);
		manager.deleteDeiviceIndexByType(43);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int  resultCode, Intent data) {		
		// Only a result carrying extras reloads the list; a "delete" extra combined with an empty
		// list closes this screen as well.
		if(data != null && data.getExtras() != null){
			accList =  AllDeviceList.getAcclist(AccessoryType.Fragrance_Lamp);
			fanDeviceListAdapter.notifyDataSetChanged();
			if(data.getExtras().containsKey("delete")){
				if(accList.size() ==0){
					quit();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For each checked row, sends command 20 with a count of 1 and that AID, removes the entry
	 * locally and globally, and deletes its database row. The gateway is read again before
	 * deleDeviceByUID so its class code is still available for the database call.
	 */
	private void syncAccessorys() { 
		// Called while edit mode is on, so this turns it off; UIRefresh at the end then hides the
		// bar and clears accessoryWantDelete.
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				Accessory buffAcc = accList.get(i);
				// A row matches when its UID plus AID equals a stored key, for example UID "ABC"
				// and AID 2 against "ABC2".
				if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {
					TUTK_Gateway mDevice = getGatewayByUID(buffAcc.getUID());
					int[] aid = { buffAcc.getAID() };
					mDevice.cmd20DeleteAccessoryItems(1, aid);
					
					accList.remove(buffAcc);
					AllDeviceList.deleAccItem(buffAcc);
					// For the AID 0 entry, the gateway connection is closed as well.
					if(buffAcc.getAID() == 0){
						mDevice.disconnect();
					}
					
					DatabaseManager manager = new DatabaseManager(
							Activity_FragranceLamp_List.this);
					TUTK_Gateway device = AllDeviceList.getGatewayByUID(buffAcc
							.getUID());
					manager.deleteAccessoryByUIDAID(buffAcc.getUID(),
							buffAcc.getAID(), device.musClassCode != ClassCode.TUTKGateway);
					AllDeviceList.deleDeviceByUID(buffAcc.getUID());
					// the item at i was removed, so look at the same index again
					i--;
					break;
				}
			}
		}
		UIRefresh();
	}
	
	@TargetApi(5)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@TargetApi(11)
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.txt_bar_right:
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		case R.id.button_plus:
			intent = intent.setClass(this, qr_codeActivity.class);
			startActivityForResult(intent, 6);
			break;
		}
	}
	/**
	 * The show animation runs only when the bar is hidden, so frequent refreshes from callbacks
	 * don't replay it. Leaving edit mode always plays the hide animation, restores the "select"
	 * text and drops the selection.
	 */
	void UIRefresh(){
		if (isEditMode) {
			if (rel_dele.getVisibility() == View.GONE) {
				rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
				rel_dele.setVisibility(View.VISIBLE);
			}
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			accessoryWantDelete.clear();
		}
		fanDeviceListAdapter.notifyDataSetChanged();
	}
		
	//==============Interface Of receive==========step3==================================================
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,Accessory[] tmpList, boolean isLastCMD) {
		if (tmpList != null) {
			// Entries are matched by UID and AID. The replacement takes the place of the old
			// entry, so the order of rows is kept.
			for (int i = 0; i < accList.size(); i++) {
				boolean isExist = false;
				Accessory accessory = null;
				for (int j = 0; j < tmpList.length; j++) {
					Glog.D(TAG, " item " + accList.get(i).getUID() + " rev " + tmpList[j].getUID());
					if (accList.get(i).getUID().equals(tmpList[j].getUID())
							&& accList.get(i).getAID() == tmpList[j].getAID()) {
						isExist = true;
						accessory = tmpList[j];
						break;
					}
				}
				if (isExist) {
					if(accessory != null)
					accList.set(i, accessory);
				}
			}
			// The status getters declare the checked NoSuchMethodException, so each log line has
			// its own catch.
			for (Accessory acc : accList) {
	         	try {
					Glog.D(TAG, " accList Fragrance "+acc.getFragranceOpenStatus()+"  light  "+ acc.getLightOpenStatus() + " UID  "+acc.getUID());
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			  // The refresh runs for every non-null reply, even when no entry matched.
			  UIRefresh();
		}
	}
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,	Accessory[] accessorys) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,	byte[] _N_DataInfo, boolean isLastCMD) {
		// AccessoryFactory merges the raw data into the current entries and returns the list that
		// replaces accList.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, amount, _N_DataInfo);
		UIRefresh();
	}

	@Override
	public void receive_30_Device_Report() {
		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] accID) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> reportInfoList) {
		// Only the first entry is read, so the list must hold at least one item; status 1 brings
		// up the report dialog.
		if (reportInfoList.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> alertInfoList) {
		// Same rule as the 32 report: the first entry's status 1 shows the dialog.
		if (alertInfoList.get(0).status == 1){ 
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), ""); 
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> type) {
		
	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E("Gianni", "Light+++++++connectionStatusChanged,UID:" +strUid+"  ,devConnStatus:"+devConnStatus.getValue());
		TUTK_Gateway mDev = getGatewayByUID(strUid);
		mDev.mConnStatus = devConnStatus;
		fanDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		
	}
	
	TUTK_Gateway getGatewayByUID(String uid) {
		return AllDeviceList.getGatewayByUID(uid);
	}

	//==============Interface of send==========step1=====================================================	
	protected void setListrner() {
		accList.clear();
		ArrayList<AccessoryType> type  = new ArrayList<AccessoryType>();
		type.add(AccessoryType.Fragrance_Lamp);
		accList = AllDeviceList.getAcclist(type);
		for (Accessory acc : accList) {
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(acc.getUID());
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			mDev.delegate_Gateway_PassWord = mIRegisterGatewayPassWordListener;
			acc.setIotcHACtrl(mDev.mIotcHACtrl);
			// authenticate first; accessories are requested only after a successful authentication
			if (listReceive_7.get(acc.getUID()) == null) {
				Glog.E("toco", "TYPE_7_CLIENT_AUTHENTICATION---uid:" + acc.getUID());
				Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----uid:" + acc.getUID());
				mDev.cmd7ClientAuthentication(mDev.mstrPwd);
				continue;
			}
			if (listReceive_7.get(acc.getUID())) {
				mDev.cmd24GetAllAccessory(AccessoryType.Fragrance_Lamp);// step2
			}
		}
	}
	
	/**
	 * Maps UID to the last authentication result; an absent key means no answer has arrived yet,
	 * which setListrner and getView both depend on.
	 */
	private HashMap<String,Boolean> listReceive_7 = new HashMap<String,Boolean>();
	/**
	 * Holds a password typed into the dialog until authentication succeeds, so that only an
	 * accepted password is written to the database.
	 */
	private HashMap<String,String> listNewPassword = new HashMap<String,String>();
	boolean isReceive_7 = false;
	IRegisterGatewayPassWordListener mIRegisterGatewayPassWordListener = new IRegisterGatewayPassWordListener() {
		@Override
		public void receiveGatewayPassWord(String uid, CMDType operation, boolean isSuccess) {
			if (CMDType.TYPE_7_CLIENT_AUTHENTICATION == operation) {
				TUTK_Gateway mDevice = getGatewayByUID(uid);
				// getView and the refresh button read this flag to show the password error and to
				// offer the password dialog.
				mDevice.isPassWordError = !isSuccess;
				listReceive_7.put(uid, isSuccess);
				Glog.E("toco", "TYPE_7_CLIENT_AUTHENTICATION************" + "isSuccess:"
						+ isSuccess);
				if (!isSuccess) {
					mDevice.mConnStatus = DevConnStatus.DevConntPwdError; // 密码错误
					fanDeviceListAdapter.notifyDataSetChanged();
				} else {
					// The stored value is set to null after saving so a later success does not
					// write it again.
					if (listNewPassword.get(uid) != null) {
						DatabaseManager manager = new DatabaseManager(
								Activity_FragranceLamp_List.this);
						manager.updateDevicePasswordByDeviceUId(uid,
								listNewPassword.get(uid));
						listNewPassword.put(uid, null);
					}
					// Success marks the gateway connected, so getView stops showing it as
					// connecting now that listReceive_7 has an entry.
					mDevice.mConnStatus = DevConnStatus.DevConnected;
					fanDeviceListAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	Runnable rUIAdapter = new Runnable() {
		@Override
		public void run() {
			// Redraws all rows when run.
			fanDeviceListAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Rows read accList directly, and item ids are simply row positions.
	 */
	private class GianniDeviceListAdapter extends BaseAdapter {

		public GianniDeviceListAdapter() {
		}

		@Override
		public int getCount() {
			return accList.size();
		}

		@Override
		public Object getItem(int position) {
			return accList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Accessory acc = (Accessory) getItem(position);
			// A missing accessory or gateway returns the recycled view unchanged, which can be
			// null.
			if (acc == null) {
				return convertView;
			}
			final TUTK_Gateway mDevice = getGatewayByUID(acc.getUID());
			if (mDevice == null) {
				return convertView;
			}
			if (mDevice.mIotcHACtrl != null) {
				acc.setIotcHACtrl(mDevice.mIotcHACtrl);
			}
			_FragranceLamp_Item holder;

			// The row view is its own holder and stores itself as its tag, so a recycled view
			// yields its holder back.
			if (convertView == null) {
				holder = new _FragranceLamp_Item(getApplicationContext());
				convertView = holder;
				convertView.setTag(holder);
			} else {
				holder = (_FragranceLamp_Item) convertView.getTag();
			}
			if (holder == null) {
				return convertView;
			}
			if (isEditMode) {
				holder.setFanShow(false);
				holder.setLightShow(false);
				holder.setCbxShow(true);
			} else {
				holder.setFanShow(true);
				holder.setLightShow(true);
				holder.setCbxShow(false);
			}
			// Drawing writes the password error status back onto the gateway, so the status text
			// and icon below follow it.
			if (mDevice.isPassWordError) {
				holder.setImgRefreshShow(true);
				mDevice.mConnStatus = DevConnStatus.DevConntPwdError;
			}
			String strConnStatus = getConnectionStatusString(
					Activity_FragranceLamp_List.this, mDevice.mConnStatus);
			// A gateway reported as connected but without an authentication answer is shown as
			// connecting, and its stored status is changed to DevConnecting to match.
			if (strConnStatus
					.equals(getString(R.string.connConnected))
					&& listReceive_7.get(acc.getUID()) == null) {
				holder.setImgRefreshShow(false);
				mDevice.mConnStatus = DevConnStatus.DevConnecting;
				strConnStatus = getConnectionStatusString(
						Activity_FragranceLamp_List.this, mDevice.mConnStatus);
			}

			// The UID is shown for lamp gateways only; a TUTKGateway row gets a null third
			// argument.
			if (mDevice.musClassCode == ClassCode.Fragrance_Lamp) {
				holder.setTitleStatusInfoString(mDevice.mstrName,
						strConnStatus, mDevice.mstrUid);
			} else if (mDevice.musClassCode == ClassCode.TUTKGateway) {
				holder.setTitleStatusInfoString(mDevice.mstrName,
						strConnStatus, null);
			}
			if (strConnStatus
					.equals(getString(R.string.connConnected))) {
				holder.setImgRefreshShow(false);
			} else
				holder.setImgRefreshShow(true);
			if (mDevice.mConnStatus == DevConnStatus.DevDisconnected) {
				holder.setIconResources(R.drawable.btn_fragrance_h);
				holder.setImgPowerLightBackgroundResource(R.drawable.btn_swich_off);
				holder.setImgPowerFanBackgroundResource(R.drawable.btn_swich_off);
				holder.setConnectionShowResources(true, R.drawable.icon_name_gr);
			} else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
				holder.setConnectionShowResources(true, R.drawable.icon_name_g);
				DatabaseManager manager = new DatabaseManager(Activity_FragranceLamp_List.this);
				String picPath = null;
				// AID 0 takes the device picture path, any other AID the accessory picture; the
				// image is loaded only when the path names an existing file.
				if(acc.getAID() == 0)
					picPath = manager.getPicPathByDeviceUID(mDevice.mstrUid);
				else
					picPath = manager.getAccessoryPicPathByUIDAID(acc.getUID(),acc.getAID());

				if(picPath != null){
					File file = new File(picPath);
					if (file != null && file.isFile() && file.exists()) {	
						String uri = Uri.fromFile(file).toString();
						ImageLoader.getInstance().displayImage(uri, holder.getImg());
					}
				}else{
					holder.setIconResources(R.drawable.btn_fragrance_n);
				}
			} else if (mDevice.mConnStatus == DevConnStatus.DevConntPwdError) {
				holder.setConnectionShowResources(true,
						R.drawable.icon_name_r);
			} else {
				holder.setConnectionShowResources(true,
						R.drawable.icon_name_r);
			}

			// With a password error the tap asks for a new password; otherwise it reconnects the
			// gateway, passing 3000 to connect.
			holder.setImgRefreshOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDevice.isPassWordError) {
						Glog.E("toco", "sssssss******************ssssssssss--isPassWordError:"+mDevice.isPassWordError);
						showInputPassword(mDevice);
						return;
					}
					mDevice.disconnect();
					mDevice.connect(3000);
				}
			});
			// The old listener is removed first so that setting the checked state on a recycled
			// row does not add or remove another row's key.
			holder.setCbxOnCheckedChangeListener(null);
			holder.setCbxChecked(accessoryWantDelete.contains(acc.getUID() + acc.getAID()));
			holder.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked)
								accessoryWantDelete.add(acc.getUID()+ acc.getAID());
							else
								accessoryWantDelete.remove(acc.getUID()+ acc.getAID());
							fanDeviceListAdapter.notifyDataSetChanged();
						}
					});
			// Down tints the parent with black at alpha 26 of 255 and returns false so the
			// checkbox still gets the event. Cancel clears the tint and falls through to return
			// true.
			holder.setCbxOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					final RelativeLayout rel_body = (RelativeLayout) view.getParent();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						rel_body.setBackgroundColor(Color.argb(26, 0, 0, 0));// 按下
						return false;
					case MotionEvent.ACTION_UP:
						rel_body.setBackgroundColor(Color.argb(0, 0, 0, 0));// 抬起
						return false;
					case MotionEvent.ACTION_CANCEL:
						rel_body.setBackgroundColor(Color.argb(0, 0, 0, 0));
					default:
						return true;
					}
				}
			});
			
			try {
			// Fragrance shows on only for status exactly 1, while light shows on for any nonzero
			// value.
			if (mDevice.mConnStatus == DevConnStatus.DevConnected) {// 设备连接正常
					holder.setImgPowerFanBackgroundResource(
							acc.getFragranceOpenStatus() == 1 ? R.drawable.btn_swich_on: R.drawable.btn_swich_off);
					holder.setImgPowerLightBackgroundResource(
							acc.getLightOpenStatus() != 0 ? R.drawable.btn_swich_on	: R.drawable.btn_swich_off);
			}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// Disconnected rows have their click and touch listeners removed, so a recycled view
			// keeps no listener from its previous row.
			if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
				// The row's accessory key is captured when the row is bound and looked up in
				// accList at click time, so a poll that replaces the list still reaches the same
				// lamp.
				holder.setImgPowerFanOnClickListener(new DeviceListItem_OnClickListener(position,1));
				holder.setImgPowerLightOnClickListener(new DeviceListItem_OnClickListener(position, 2));
				if (isEditMode) {
					holder.setItemInfoBodyOnClickListener(null);
				} else {
					holder.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position, 0));
				}
				holder.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 按下
							view.setBackgroundColor(Color.argb(26, 0, 0, 0));
							return false;
						case MotionEvent.ACTION_UP: // 抬起
							view.setBackgroundColor(Color.argb(0, 0, 0, 0));
							return false;
						case MotionEvent.ACTION_CANCEL:
							view.setBackgroundColor(Color.argb(0, 0, 0, 0));
						default:
							return true;
						}
					}
				});
			} else {
				holder.setImgPowerLightOnClickListener(null);
				holder.setImgPowerFanOnClickListener(null);
				holder.setItemInfoBodyOnClickListener(null);
				holder.setItemInfoBodyOnTouchListener(null);
			}
			return convertView;
		}
	}
	/**
	 * Command ids: 0 opens the control screen, 1 toggles fragrance and 2 toggles the light.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener {
		private final int mnPos;// 列表行数
		private final int mnCmdId;// 0:进入设置界面1:香氛开关2:灯开关
		private final String mKey;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) {
			this.mnPos = nPos;
			this.mnCmdId = nCmdId;
			// nPos must be a valid index of accList at the moment the row is drawn; the UID plus
			// AID key is then fixed for the listener's lifetime.
			this.mKey = accList.get(nPos).getUID() + accList.get(nPos).getAID();
		}

		@Override
		public void onClick(View v) {
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			Accessory acc = null;
			// If the keyed lamp is no longer in the current list, or its gateway is gone, the
			// click is ignored.
			for (Accessory item : accList) {
				if ((item.getUID() + item.getAID()).equals(mKey)) {
					acc = item;
					break;
				}
			}
			if (acc == null)
				return;
			TUTK_Gateway mDevice = getGatewayByUID(acc.getUID());
			if(mDevice == null)
				return;

			// Fragrance toggles only for a lamp-class gateway and a lamp accessory: status 1 sends
			// 0 and any other value sends 1. The light toggles 0 to 1 and any nonzero value to 0.
			switch (mnCmdId) {
			case 1:
				switch (mDevice.musClassCode) {
				case Fragrance_Lamp:
					if (acc.getType() == AccessoryType.Fragrance_Lamp) {
					acc.setIotcHACtrl(mDevice.mIotcHACtrl);
					try{
						acc.sendChangeFragranceOpenStatus(acc.getFragranceOpenStatus() == 1 ? 0:1);
					}catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					}
					break;
				}
				break;
			case 2:
				if (mDevice.musClassCode == ClassCode.Fragrance_Lamp) {
					acc.setIotcHACtrl(mDevice.mIotcHACtrl);
					try {
						acc.sendChangeLightOpenStatus(acc.getLightOpenStatus() != 0 ? 0 : 1);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				break;
			case 0:
				// The control screen gets the gateway identity, password, class code and the
				// accessory AID and type, and its result comes back through onActivityResult.
				switch (mDevice.musClassCode) {
				case Fragrance_Lamp:
					Bundle ext = new Bundle();
					ext.putString("dev_uid", mDevice.mstrUid);
					ext.putString("dev_name", mDevice.mstrName);
					ext.putString("dev_password", mDevice.mstrPwd);
					ext.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
					ext.putInt("accessoryAID", acc.getAID());
					ext.putInt("accessoryType", acc.getType().getTypeID());
					Intent intent = new Intent();
					intent.putExtras(ext);
					intent.setClass(Activity_FragranceLamp_List.this, Activity_FragranceLamp_Control.class);
					startActivityForResult(intent, REQUESTCODE_Fragrance_ADJUSTING);
				}
				break;
			}
		}

	}
	
	/**
	 * Any status not listed returns "!". getView compares the returned text with connConnected, so
	 * both must come from the same string resource.
	 */
	public static String getConnectionStatusString(Context ctx, DevConnStatus status){
		String strResult = "!";
		switch (status) {
		case DevConntPwdError:
			strResult = ctx.getString(R.string.connPwdError);
			break;
		case DevDisconnected:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConnecting:
			strResult = ctx.getString(R.string.connConnecting);
			break;
		case DevConnected:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case DevConntError:
			strResult = ctx.getString(R.string.connError);
			break;
		}
		return strResult;
	}
	
	private String newPassword = null;
	
	/**
	 * Confirming stores the typed password under the gateway UID and resends authentication with
	 * it. The answer arrives through mIRegisterGatewayPassWordListener, which saves the password
	 * to the database on success.
	 */
	private void showInputPassword(final TUTK_Gateway mDeve) {
		Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(this, null,
				getString(R.string.add_device_pwd_Error), getString(R.string.enter_Password),
				getString(R.string.btn_Cancel), getString(R.string.ok), false,
				false, 0x14);
		dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
			@Override
			public void right_click(DialogInterface dialog, String edt_txt) {
				dialog.dismiss();
				Glog.E("toco", "edt_txt entered");
				if(listNewPassword !=null)
					listNewPassword.put(mDeve.mstrUid, edt_txt);
								
				mDeve.cmd7ClientAuthentication(edt_txt);
				// Set to connecting so the row shows progress until the authentication answer
				// updates the status.
				mDeve.mConnStatus = DevConnStatus.DevConnecting;
				fanDeviceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void left_click(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dlg.show();
	}
}
