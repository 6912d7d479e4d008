/*
 * Shows the light accessories from the global device list in a list view, where the user can
 * toggle power, drag brightness, open an adjusting screen, reconnect a gateway and pick rows to
 * delete. While the screen is resumed, a handler runnable rebuilds the local list every three
 * seconds from the global list, registers this activity as each gateway's listener and sensor
 * delegate, and asks each gateway for its light accessories. Gateway callbacks then replace or
 * merge entries in that local list and refresh the adapter, which always reads the current list
 * field. Edit mode is one flag that both the bottom bar and row binding read. Checked rows are
 * kept as UID+AID strings until the delete dialog confirms them, and onDestroy writes local
 * objects back and drops the listener registrations.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import android.widget.SeekBar;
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
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the gateways' listener and sensor delegate: setListrner assigns this instance to every
 * gateway it finds, and onDestroy clears only the ones still pointing here.
 */
public class Activity_Lighting_List extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener, IRegisterSmartDevListener {

	/**
	 * Flipped by the title bar's right button and by syncAccessorys; UIRefresh and getView read it
	 * to swap the power and more buttons for a checkbox on every row.
	 */
	private boolean isEditMode = false;
	// ----- Widget Variable Declaration -----
	private ImageButton btnDeleteAccessory;
	private RelativeLayout rel_dele;
	private Button button_plus;
	private ListView listView;// device list view
	private TextView bar_right_text_btn;// edit button
	/**
	 * Comes from the launching intent's "TYPE" extra, or -1 when the intent has no extras at all.
	 */
	private int nType = 0;

	private String TAG_ActivityLife = "Activity_Life";
	private String TAG = "Activity_Fan_List";
	// -----Other Variable Declaration ----
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();

	// -----Adapter Variable Declaration ----
	public static GianniDeviceListAdapter lightingDeviceListAdapter;

	/**
	 * Replaced wholesale by setListrner, onActivityResult and receive_27_28_Only_N_DataInfo, so
	 * the adapter and click listeners read this field at call time rather than keeping a reference
	 * to one list.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();

	/**
	 * onActivityResult does not check request codes; any result carrying a "delete" extra triggers
	 * the reload, whichever screen returned it.
	 */
	public static final int REQUESTCODE_LIGHTING_ADJUSTING = 12;

	private Handler handler = new Handler();
	/**
	 * Polls by reposting itself: each run re-registers the listeners and requests accessories,
	 * then schedules the next run 3000 ms later until onStop removes it.
	 */
	private Runnable runnableGetAllAccessory = new Runnable() {
		@Override
		public void run() {
			setListrner();
			handler.postDelayed(runnableGetAllAccessory, 1000 * 3);
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText("Lighting");
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));

		Bundle extras = getIntent().getExtras();
		this.nType = 0;
		// Bundle.getInt returns 0 when "TYPE" is absent, so -1 only marks an intent with no
		// extras.
		this.nType = (extras != null) ? extras.getInt("TYPE") : -1;

		setContentView(R.layout.activity_lighting_list);

		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);

		button_plus = (Button) findViewById(R.id.button_plus);

		listView = (ListView) findViewById(R.id.lstLightingList);

		// Opens the QR code screen with request code 0; the result handling does not depend on
		// that code.
		button_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it = it.setClass(Activity_Lighting_List.this, qr_codeActivity.class);
				startActivityForResult(it, 0);
			}
		});

		// Kept in a static field, so code that reaches the class rather than this instance can
		// also refresh the list.
		lightingDeviceListAdapter = new GianniDeviceListAdapter();
		listView.setAdapter(lightingDeviceListAdapter);

		{
			btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With nothing checked the delete button does nothing; otherwise it asks for
					// confirmation first.
					if (accessoryWantDelete.size() != 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Lighting_List.this, R.style.HoloAlertDialog));

						TextView textView = new TextView(Activity_Lighting_List.this);
						// Converts the padding to pixels for the current screen: 10 dp left and
						// right, 20 dp top and bottom; at density 2.0 that is 20 px and 40 px.
						textView.setPadding(
								(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
								(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
						textView.setTextSize(20);
						textView.setText(getString(R.string.listView_Device_MENU_Remove));

						builder.setView(textView);

						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the checked accessories and leaves edit mode; if that
								// leaves no lights, the screen closes through quit.
								syncAccessorys();
								if (accList.size() == 0) {
									quit();
								}
							}
						});
						// Cancel just dismisses the dialog, so edit mode and the checked rows stay
						// as they were.
						builder.setNegativeButton(getString(R.string.cancel), null);
						builder.show();
					}
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();
		// Removing first means a resume after a pause that never reached onStop does not start a
		// second polling chain next to the one still pending.
		handler.removeCallbacks(runnableGetAllAccessory);
		handler.post(runnableGetAllAccessory);
	};

	protected void onStop() {
		super.onStop();
		// Polling stops while the screen is hidden and restarts in onResume.
		handler.removeCallbacks(runnableGetAllAccessory);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// save local variable info to Global Variable
		syncAccList();
		// A gateway's listener is cleared only if it still points at this activity, so a screen
		// that registered itself later keeps its registration.
		for (int i = 0; i < accList.size(); i++) {
			TUTK_Gateway dev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			if (dev != null) {
				if (dev.listener == this) dev.listener = null;
				if (dev.delegate_Gateway_Sensor == this) dev.delegate_Gateway_Sensor = null;
			}
		}
	}

	/**
	 * Writes the local accessory objects back into the global list. Only light types are replaced,
	 * matched by gateway UID and AID; entries of other types are left as they are.
	 */
	void syncAccList() {
		for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
			if (AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.LIGHT) || AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_1_Dayang)
					|| AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_2_Dayang)) {
				for (int j = 0; j < accList.size(); j++) {
					if (AllDeviceList.mAccessoryList.get(i).getUID().equals(accList.get(j).getUID()) && AllDeviceList.mAccessoryList.get(i).getAID() == accList.get(j).getAID()) {
						AllDeviceList.mAccessoryList.set(i, accList.get(j));
					}
				}
			}
		}
	}

	/**
	 * Removes the database device index entries for type 2, reports RESULT_OK to the caller and
	 * closes the screen.
	 */
	void quit() {
		DatabaseManager dbm = new DatabaseManager(Activity_Lighting_List.this);
		dbm.deleteDeiviceIndexByType(2);
		setResult(RESULT_OK);
		Activity_Lighting_List.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results with a "delete" extra count. They reload the LIGHT accessories from the
		// global list, and an empty list closes the screen.
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("delete")) {
			accList = AllDeviceList.getAcclist(AccessoryType.LIGHT);
			lightingDeviceListAdapter.notifyDataSetChanged();

			if (accList.size() == 0) {
				quit();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes every local accessory whose UID+AID key is in accessoryWantDelete: it sends the
	 * gateway a delete command, removes the accessory locally, globally and from the database, and
	 * then refreshes the screen.
	 */
	private void syncAccessorys() {
		// Flipping the flag here lets the UIRefresh call at the end hide the bottom bar and clear
		// the selection.
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
				Accessory buffAcc = accList.get(i);
				// Keys are built by string concatenation, for example UID "ABC" with AID 3 gives
				// "ABC3", matching what the row checkbox stored.
				if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {
					TUTK_Gateway mDevice = getGatewayByUID(buffAcc.getUID());
					// The command takes a count plus an array of AIDs; here the count is 1 and the
					// array holds one AID.
					int[] tmpList = { buffAcc.getAID() };
					mDevice.cmd20DeleteAccessoryItems(1, tmpList);
					accList.remove(buffAcc);
					AllDeviceList.deleAccItem(buffAcc);
					// AID 0 also disconnects the gateway itself.
					if (buffAcc.getAID() == 0){
						mDevice.disconnect();
					}
					DatabaseManager dbm = new DatabaseManager(this);
					TUTK_Gateway tmpDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					// Passes true to the database delete unless the owning gateway's class code is
					// TUTKGateway.
					boolean isRemoveDevice = (tmpDevice.musClassCode != ClassCode.TUTKGateway);
					dbm.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), isRemoveDevice);
					AllDeviceList.deleDeviceByUID(buffAcc.getUID());
					// the list shifted down, so check the same index again
					i--;
					// The item is gone, so the other keys need not be checked against it.
					break;
				}
			}
		}
		this.UIRefresh();
	}

	// ------ event ------
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Button OnClick Event
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.txt_bar_right:
			// The title bar's right button toggles edit mode; UIRefresh then switches the bar
			// label between select and cancel.
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		case R.id.button_plus:
			it = it.setClass(Activity_Lighting_List.this, qr_codeActivity.class);
			startActivityForResult(it, 6);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies isEditMode to the bottom delete bar, the plus button and the title button, then
	 * rebinds every row.
	 */
	void UIRefresh() {
		if (isEditMode) {
			// The show animation runs only when the bar is hidden, so refreshing while already in
			// edit mode does not replay it.
			if (rel_dele.getVisibility() == android.view.View.GONE) {
				rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
				rel_dele.setVisibility(android.view.View.VISIBLE);
			}
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(android.view.View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			// Leaving edit mode always drops the selection, whether by cancel or after a delete.
			accessoryWantDelete.clear();
		}

		lightingDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Notifies the adapter when run, for example when posted from code that needs the refresh on
	 * the UI thread.
	 */
	Runnable rUIAdapter = new Runnable() {

		@Override
		public void run() {
			lightingDeviceListAdapter.notifyDataSetChanged();

		}
	};

	// //////////////////////////////
	// ---- Implements View Method ----
	// //////////////////////////////
	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int nDataMode, int nChannel, int nLength, Object objData) {

	}

	@Override
	public void didCompleteReadData(String strUid, int nDataMode, int nChannel, int nLength, Object objData) {

	}

	@Override
	public void connectionStatusChanged(final String strUid, final DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E("Gianni", "Light+++++++connectionStatusChanged,UID:" + strUid + "  ,devConnStatus:" + devConnStatus.getValue());
		TUTK_Gateway mDevice =this.getGatewayByUID(strUid);
		if(mDevice!=null){
			// Storing the status on the gateway is what getView reads for the status text, icons
			// and click listeners of that gateway's rows.
			mDevice.mConnStatus= devConnStatus;
		}
		lightingDeviceListAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD) {
		// A null array is ignored. Each local item is replaced by the incoming accessory with the
		// same UID and AID, at the same index, so the row order stays.
		if (accessorys != null) {
			for (int i = 0; i < this.accList.size(); i++) {
				for (int j = 0; j < accessorys.length; j++) {
					// Rows match on both UID and AID, since one gateway can own several
					// accessories.
					if (this.accList.get(i).getUID().equals(accessorys[j].getUID()) && this.accList.get(i).getAID() == accessorys[j].getAID()) {
						this.accList.remove(i);
						this.accList.add(i, accessorys[j]);
						break;
					}
				}
			}
			UIRefresh();
		}
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> _DevicePushDataArray) {
		// Only the first pushed entry is checked; status 1 shows the report dialog.
		if (_DevicePushDataArray.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> _DevicePushDataArray) {
		// Same rule as the 32 push: status 1 on the first entry shows the report dialog.
		if (_DevicePushDataArray.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aidList) {

	}

	@Override
	public void receive_29_DevVer(String uid) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int flag, Accessory[] newAccList) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] byNDataInfo, boolean isLastCMD) {
		// The factory returns the merged list, which replaces the local list before rows are
		// rebuilt.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, amount, byNDataInfo);
		UIRefresh();
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allSensorType) {

	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short uspassResponse) {

	}

	// //////////////////////////////
	// ---- Self Define Method ----
	// //////////////////////////////
	TUTK_Gateway getGatewayByUID(String uid) {
		// Returns null for a UID that the global list does not hold, and every caller here checks
		// for that except syncAccessorys.
		TUTK_Gateway dev = AllDeviceList.getGatewayByUID(uid);
		return dev;
	}

	protected void setListrner() {
		// The list is cleared and then replaced by a fresh list from the global device list.
		accList.clear();
		ArrayList<AccessoryType> typeList = new ArrayList<AccessoryType>();
		typeList.add(AccessoryType.LIGHT);
		
		// Only the LIGHT type is requested here, although the row and delete code also handle the
		// two Dayang light types.
		accList = AllDeviceList.getAcclist(typeList);
		TUTK_Gateway mDev;
		for (int i = 0; i < accList.size(); i++) {
			mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			// Accessories whose gateway is not in the global list are kept in the list but get no
			// registration or request.
			if (mDev == null)
				continue;
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			// The accessory gets the gateway's mIotcHACtrl before any command is sent through it.
			accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
			mDev.cmd24GetAllAccessory(AccessoryType.LIGHT);
		}
	}

	/**
	 * Maps a connection state to its display string, with "!" for any other value; getView
	 * compares the result with the connected string to decide whether to show the refresh icon.
	 */
	public static String getConnectionStatusString( Context ctx , DevConnStatus status) {

		String strResult = "";
		switch (status) {
		case DevDisconnected:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConnecting:
			strResult = ctx.getString(R.string.connConnecting);
			break;
		case DevConnected:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case DevConntPwdError:
			strResult = ctx.getString(R.string.connPwdError);
			break;
		case DevConntError:
			strResult = ctx.getString(R.string.connError);
			break;
		default:
			strResult = "!";

			break;
		}
		return strResult;
	}

	// ------------------------------------
	// ------------ Self Class Implements
	// ------------------------------------
	private class DeviceListItem_OnClickListener implements android.view.View.OnClickListener {
		/**
		 * Row position captured at bind time; onClick looks the accessory up by this index in the
		 * current list.
		 */
		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) {
			this.mnPos = nPos;
			this.mnCmdId = nCmdId;
		}

		@Override
		public void onClick(View v) {
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);

			// Fetched at click time, so a list replaced since the row was bound gives the
			// accessory now at that index.
			Accessory acc = accList.get(mnPos);
			TUTK_Gateway mDevice = getGatewayByUID(acc.getUID());

			Bundle mBundle;
			Intent mIntent;
			if (mDevice == null)
				return;

			switch (this.mnCmdId) {
			case 0:
				// Only the gateway and the three light class codes open the adjusting screen; any
				// other class code does nothing.
				switch (mDevice.musClassCode) {

				case TUTKGateway:
				case TUTK_Light:
				case Light_1_Dayang:
				case Light_2_Dayang:
					mBundle = new Bundle();
					mBundle.putString("dev_uid", mDevice.mstrUid);
					mBundle.putString("dev_name", mDevice.mstrName);
					mBundle.putString("dev_password", mDevice.mstrPwd);
					// The class code is passed as a short built from its numeric value.
					mBundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());

					mBundle.putInt("accessoryAID", acc.getAID());
					mBundle.putInt("accessoryType", acc.getType().getTypeID());

					mIntent = new Intent();
					mIntent.putExtras(mBundle);
					mIntent.setClass(Activity_Lighting_List.this, Activity_Lighting_Adjusting.class);
					// The adjusting screen can return a "delete" extra, which onActivityResult
					// handles.
					Activity_Lighting_List.this.startActivityForResult(mIntent, REQUESTCODE_LIGHTING_ADJUSTING);

					break;

				default:
					break;
				}

				break;

			case 1: // power button: toggle the light on/off
				switch (mDevice.musClassCode) {

				case TUTKGateway:
				case TUTK_Light:
				case Light_1_Dayang:
				case Light_2_Dayang:

					// Checks the accessory type as well, so a gateway that also holds other
					// accessory types only toggles lights.
					if (acc.getType() == AccessoryType.LIGHT || acc.getType() == AccessoryType.Light_1_Dayang
							|| acc.getType() == AccessoryType.Light_2_Dayang) {
						acc.setIotcHACtrl(mDevice.mIotcHACtrl);

						try {
							// Sends the opposite state: stored status 1 sends 0, and any other
							// value sends 1.
							acc.sendChangeLightingOpenStatus(acc.getLightingOpenStatus() == 1 ? 0 : 1);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}

					break;

				default:
					break;
				}

				break;

			// Command 2 has no action for any class code.
			case 2:
				switch (mDevice.musClassCode) {

				case TUTKGateway:
				case TUTK_Light:
				case Light_1_Dayang:
				case Light_2_Dayang:

					break;

				default:
					break;
				}
			}

		}
	}

	// ------------------------------------
	// ------------ Self Class Implements
	// ------------------------------------
	/**
	 * Shows the list of lighting accessories.
	 */
	private class GianniDeviceListAdapter extends BaseAdapter {

		public GianniDeviceListAdapter() {

		}

		/**
		 * Counts the current list field, so replacing the list plus notifyDataSetChanged is enough
		 * to resize the view.
		 */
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
			// Row ids are positions, so an id does not follow an accessory when the list is
			// replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			_Light_Item holder = null;
			Accessory acc = (Accessory) getItem(position);

			// Rows with no accessory or no known gateway are returned without binding; a new
			// row is still made for the latter.
			if (acc == null) {
				return convertView;
			}

			TUTK_Gateway mDevice = getGatewayByUID(acc.getUID());

			// Makes a recycled row be returned unchanged when its gateway is unknown.
			if (mDevice == null && convertView != null) {
				return convertView;
			}

			// The accessory gets the gateway's mIotcHACtrl again on every bind, in case the list
			// was replaced with new objects.
			if (mDevice != null && mDevice.mIotcHACtrl != null) {

				acc.setIotcHACtrl(mDevice.mIotcHACtrl);
			}

			// The row view is its own holder and is stored as its tag, so recycled rows are cast
			// back from getTag.
			if (convertView == null) {

				convertView = new _Light_Item(getApplicationContext());
			
				holder =  (_Light_Item) convertView;
				
				convertView.setTag(holder);

			} else {
				
				holder = (_Light_Item) convertView.getTag();
				
			}

			// A brand new row for an unknown gateway is returned empty.
			if (mDevice == null) {
				return convertView;
			}

			if (holder != null) {

				// Edit mode shows the checkbox in place of the power and more buttons.
				if (isEditMode) {
					// edit mode hides the power & more buttons
					holder.setImgPowerShow( false);
					holder.setImgMoreShow( false);
					holder.setCbxShow( true);

				} else {

					holder.setImgPowerShow( true);
					holder.setImgMoreShow( true);
					holder.setCbxShow( false);

				}

				String strConnStatus = getConnectionStatusString(Activity_Lighting_List.this, mDevice.mConnStatus);

				// Light class codes show the UID as the third line; a gateway shows none, and any
				// other class code leaves the recycled text unchanged.
				if ((mDevice.musClassCode == ClassCode.TUTK_Light)||(mDevice.musClassCode == ClassCode.Light_1_Dayang)||(mDevice.musClassCode == ClassCode.Light_2_Dayang)) {

					holder.setTitleStatusInfoString( mDevice.mstrName , strConnStatus
							, mDevice.mstrUid);

				} else if (mDevice.musClassCode == ClassCode.TUTKGateway) {
					holder.setTitleStatusInfoString( mDevice.mstrName , strConnStatus
							, null);

				}

				// The refresh icon shows for every state but connected, including connecting.
				if (strConnStatus.equals(getString(R.string.connConnected))) {
					holder.setImgRefreshShow( false);

				} else {

					holder.setImgRefreshShow( true);

				}

				// ======= Refresh =======
				if (mDevice.mConnStatus == DevConnStatus.DevConnected) {

					// Connected rows get the icon_name_g connection icon and try to show a stored
					// picture.
					holder.setConnectionResources( R.drawable.icon_name_g);

					DatabaseManager dbm = new DatabaseManager( Activity_Lighting_List.this );
					String picPath = null;
					// AID 0 uses the device's picture; other AIDs use the picture stored for that
					// accessory. A stored path whose file is missing shows the default icon.
					if (acc.getAID() == 0)
						picPath = dbm.getPicPathByDeviceUID(mDevice.mstrUid);
					else
						picPath = dbm.getAccessoryPicPathByUIDAID(acc.getUID(), acc.getAID());
					if (picPath != null) {
						File imgFile = new File(picPath);
						if (imgFile != null && imgFile.isFile() && imgFile.exists()) {
							ImageLoader.getInstance().displayImage(Uri.fromFile(imgFile).toString(), holder.getImg());
						} else {
							// Cancelling the pending load stops an earlier binding of this
							// recycled row from painting its image over the default icon.
							ImageLoader.getInstance().cancelDisplayTask(holder.getImg());
							holder.setIconResources( R.drawable.btn_lighting_n);
						}
					}else{
						holder.setIconResources( R.drawable.btn_lighting_n);
					}
				} else {
					
					// Disconnected rows get the greyed lighting, power and connection resources.
					holder.setIconResources( R.drawable.btn_lighting_d);
					holder.setImgPowerBackgroundResource( R.drawable.btn_poweron_d);
					holder.setConnectionResources( R.drawable.icon_name_gr);
				}

				// Refresh drops the gateway's connection and starts a new one, passing 3 * 1000 to
				// connect.
				holder.setImgRefreshOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDevice.disconnect();

						mDevice.connect(3 * 1000);
					}
				});

				///==============Accessory Facility====================
				holder.setCbxOnCheckedChangeListener(null);
				// The old listener is cleared first, so restoring the checked state on a recycled
				// row does not add or remove keys for the row's previous accessory.
				holder.setCbxChecked(accessoryWantDelete.contains(acc.getUID() + acc.getAID()));
				holder.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Stores the same UID+AID key that syncAccessorys matches; unchecking
							// removes one copy of it.
							accessoryWantDelete.add(acc.getUID() + acc.getAID());
						} else {
							accessoryWantDelete.remove(acc.getUID() + acc.getAID());
						}
						lightingDeviceListAdapter.notifyDataSetChanged();
					}
				});
				
				// Tints the checkbox's parent while pressed; the parent is cast to RelativeLayout.
				holder.setCbxOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						// Down and up return false so the checkbox still receives them; cancel
						// falls through, and every other action returns true.
						case MotionEvent.ACTION_DOWN:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
							return false;
						case MotionEvent.ACTION_UP:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
							return false;
						case MotionEvent.ACTION_CANCEL:
							((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
						}
						return true;
					}
				});
				
				//--------Lighting Status----------
				try {
					// The power icon and the brightness listener depend on connection, so
					// disconnected rows show progress 0 with no listener.
					if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
						holder.setImgPowerBackgroundResource( acc.getLightingOpenStatus() == 1 ? R.drawable.btn_poweron_n: R.drawable.btn_poweroff_n);
						// The slider starts at the accessory's stored brightness.
						holder.setSeekBarProgressChangeListener(acc.getBrightness(), new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							// Brightness is sent only when the drag ends, so one drag sends one
							// command with the final progress.
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								try {
									acc.sendChangeBrightness(seekBar.getProgress());
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}
							}
						});
					}else{
						// Passing a null listener leaves disconnected rows with nothing to send.
						holder.setSeekBarProgressChangeListener(0, null);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				
				
				

				// Only connected rows get power and body click listeners; command 1 toggles power
				// and command 0 opens the adjusting screen.
				if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
					
					holder.setImgPowerOnClickListener(new DeviceListItem_OnClickListener(position, 1));
					// In edit mode a body tap does nothing, so selecting rows never opens the
					// adjusting screen.
					if (isEditMode) {
						holder.setItemInfoBodyOnClickListener(null);
					} else {
						holder.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(position, 0));
					}
					holder.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundColor(Color.argb(26, 0, 0, 0));
								return false;
							case MotionEvent.ACTION_UP:
								v.setBackgroundColor(Color.argb(0, 0, 0, 0));
								return false;
							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundColor(Color.argb(0, 0, 0, 0));
							}
							return true;
						}
					});

				} else {
					// A recycled row that was connected before loses its old listeners here.
					holder.setImgPowerOnClickListener(null);
					holder.setItemInfoBodyOnClickListener(null);
					holder.setItemInfoBodyOnTouchListener(null);
				}
			}

			return convertView;
		}
	}

}
