/*
 * Lists the sensor accessories of one class code, taken from AllDeviceList, and keeps their state
 * current by polling their gateways with command 27 on a Timer. onCreate reads the class code,
 * findView loads accList and binds PIRAccessoryListAdapter, and each poll registers this activity
 * as listener and sensor delegate on every gateway it touches, so the gateway callbacks below
 * arrive here and refresh the adapter. An edit mode collects UID+AID keys in accessoryWantDelete;
 * confirming deletion stops polling, removes the entries from the gateway, the shared lists and
 * the database, then quits if nothing is left or polling restarts. onStop and onRestart pause and
 * resume polling, and onDestroy drops the gateway references that still point here.
 */
package com.tutk.kalaySmartHome.PIR;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.Gateway.view_device_all_sensor;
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
import java.util.Timer;
import java.util.TimerTask;

public class Activity_Pir_List extends GiSherlockActivity
	implements IRegisterSmartDevListener, View.OnClickListener, IRegisterGatewaySensorListener {

	String TAG = "Activity_Pir_List";
	private ClassCode mClassCode = ClassCode.UNKNOWN;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));
		Bundle bundle = getIntent().getExtras();
		// The extras must carry dev_classcode; it picks the title, the accessory type loaded into
		// accList and the row icon.
		mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
		int nTitleId = SmartDevFactory.getTypeStringByClassCode(mClassCode);
		// The title keeps its layout text when the factory has no string for this class code.
		if (nTitleId != NULLNUMBER)
			title.setText(getText(nTitleId));
		switch (mClassCode) {
			case TUTKGateway:
				//加载Gateway
				{
					// Only a TUTKGateway class code reads the target UID, accessory type and AID
					// from the extras.
					mUID = bundle.getString("dev_uid");
					mAccessoryType = bundle.getInt("accessoryType");
					mAID = bundle.getInt("accessoryAID");

				}
				break;
			default:
				break;
		}
		setContentView(R.layout.activity_pir_list);
		findView();
		// poll the accessories every 5 seconds, starting after 1 second
		timer = new Timer();
		// The field task is used for this first schedule only; later restarts build a fresh
		// TimerTask in timerStart.
		timer.schedule(task,  1000, 5000);
	}

	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			sendCMD27();
		}
	};
	/**
	 * Used when the list has become empty: drops the stored device index for this screen's type,
	 * reports RESULT_OK and closes.
	 */
	void quit() {
		DatabaseManager dbManager = new DatabaseManager(this);
		dbManager.deleteDeiviceIndexByType(getAccessoryType(mClassCode));
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads accList because the detail or add screen may have changed the shared list. A
		// "delete" extra ends the screen when no accessory remains, else only redraws rows; any
		// other result goes through UIRefresh.
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
		if (data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey("delete")) {
				if (accList.size() == 0)
					quit();
				else
					mPIRAccessoryListAdapter.notifyDataSetChanged();
			} else
				UIRefresh();
		} else
			UIRefresh();
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Applies isEditMode to the bottom delete bar, the plus button and the right bar text. Leaving
	 * edit mode also clears the selection, so checkboxes start empty next time.
	 */
	void UIRefresh() {
		if (isEditMode) {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
			rel_dele.setVisibility(View.VISIBLE);
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			accessoryWantDelete.clear();
		}
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	private List<Accessory> accList;
	private RelativeLayout rel_dele;
	private ImageButton btnDeleteAccessory;
	private Button button_plus;
	private void findView() {
		accList = AllDeviceList.getAcclist(getAccTypeByClassCode(mClassCode));
		rel_dele = (RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		button_plus = (Button) findViewById(R.id.button_plus);
		button_plus.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lstGatewayList);
		// Assigned to the static field, through which the gateway callbacks and the animation
		// listener reach the adapter.
		mPIRAccessoryListAdapter = new PIRAccessoryListAdapter(this);
		listView.setAdapter(mPIRAccessoryListAdapter);
		btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection shows no dialog and deletes nothing.
				if (accessoryWantDelete.size() != 0)
				{
					final AlertDialog.Builder alerDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Pir_List.this, R.style.HoloAlertDialog));
					TextView tv = new TextView(Activity_Pir_List.this);
					// Padding of 10 dp left and right and 20 dp top and bottom, converted to
					// pixels for the current screen density.
					tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
							, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())
							, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())
							, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
					tv.setTextSize(20);
					tv.setText(getString(R.string.listView_Device_MENU_Remove));
					alerDialogBuilder.setView(tv);
					alerDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Polling stops first so sendCMD27 on the Timer thread does not walk
							// accList while syncAccessorys removes entries from it.
							timerCancel();
							syncAccessorys();
							// After the removal, an empty list closes the screen through quit;
							// otherwise polling resumes with a new Timer.
							if (accList.size() == 0)
								quit();
							else
								timerStart();
						}
					});
					alerDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
					alerDialogBuilder.show();
				}
			}
		});
		mPIRAccessoryListAdapter.notifyDataSetChanged();
    }
	/** Polls the accessories every 5 seconds, starting after 1 second, with a new timer and task. */
	void timerStart(){
		// A cancelled Timer cannot schedule again and a TimerTask runs under one schedule only, so
		// both are created anew on each start.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendCMD27();
			}
		}, 1000, 5000);
	}
	/**
	 * Safe to call twice; the null check skips the second cancel.
	 */
	void timerCancel(){
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * Toggling isEditMode here leaves edit mode, so the closing UIRefresh hides the bar and clears
	 * accessoryWantDelete. Each accessory whose UID+AID key is selected gets a delete command 20
	 * for its one AID, a disconnect of its gateway when the AID is 0, removal from accList and
	 * AllDeviceList, and removal of its database row.
	 */
	private void syncAccessorys() {
		isEditMode = !isEditMode;
		for( int k = 0 ; k < accList.size() ; k++){
			for (int i = 0; i < accessoryWantDelete.size(); i++) {
				Accessory buffAcc =  accList.get(k);
				// The key is the UID string followed by the AID in decimal, so UID "ABC" with AID
				// 3 gives "ABC3"; the adapter builds the same key when a checkbox is ticked.
				if ( (buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(i))){
					TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					int[] aid = new int[1];
					aid[0] = buffAcc.getAID();
					if (mDevice != null) mDevice.cmd20DeleteAccessoryItems(1, aid);
					if (buffAcc.getAID() == 0 && mDevice != null){
						mDevice.disconnect();
					}
					accList.remove(buffAcc);
					AllDeviceList.deleAccItem(buffAcc);
					DatabaseManager dbManager = new DatabaseManager(this);
					TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					// The row is deleted as public unless the gateway is still known and has the
					// TUTKGateway class code.
					boolean isPublic = gateway == null || gateway.musClassCode != ClassCode.TUTKGateway;
					dbManager.deleteAccessoryByUIDAID(buffAcc.getUID(), buffAcc.getAID(), isPublic);
					AllDeviceList.deleDeviceByUID(buffAcc.getUID());
					// the next accessory moved into index k
					k--;
					// Stops comparing keys for this index, since its accessory is gone. With
					// accList [A, B, C] and A selected, k goes 0 to -1 and then 0, which now holds
					// B.
					break;
				}
			}
		}
		UIRefresh();
	}

	// Polling makes this screen the gateway's delegate again, which would take the replies from
	// the detail in front; it stops while the list is hidden.
	@Override
	protected void onStop() {
		super.onStop();
		timerCancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		timerStart();
	}

	@Override
	protected void onDestroy() {
		// back cancels the Timer before teardown so no poll runs after the activity is gone.
		back();
		super.onDestroy();
		for (Accessory acc : accList) {
			TUTK_Gateway gw = AllDeviceList.getGatewayByUID(acc.getUID());
			if (gw == null)
				continue;
			// Only references pointing at this activity are cleared, so another screen that has
			// taken the gateway keeps its callbacks.
			if (gw.listener == this)
				gw.listener = null;
			if (gw.delegate_Gateway_Sensor == this)
				gw.delegate_Gateway_Sensor = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held Back key stops polling; super still handles the key and
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void back() {
		timerCancel();
		finish();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.txt_bar_right:
				isEditMode = !isEditMode;
				UIRefresh();
				return;
			// Opens the QR scanner with request code 6; its result returns to onActivityResult,
			// which reloads accList.
			case R.id.button_plus:
				Intent i = new Intent();
				i.setClass(this, qr_codeActivity.class);
				startActivityForResult(i, 6);
				return;
			default:
				break;
		}
	}

	@Override
	public void receiveAccessoryAll(String strUID, int errCode, int nArraySize, Accessory[] accessoryArr,  boolean isLastCMD) {

	}
	 @Override
		public void receive_27_28_AccessoryUpdate(String strUID, int ackKey, Accessory[] accessories) {
		}
	/**
	 * Merges the raw data for this UID into the shared AllDeviceList.mAccessoryList and replaces
	 * the list with the result before redrawing rows.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String strUID, int totalSize, byte[] byteArr_N_DataInfo,  boolean isLastCMD) {
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUID, AllDeviceList.mAccessoryList, totalSize, byteArr_N_DataInfo);
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receive_30_Device_Report() {
       // A device report triggers an immediate poll, but only once findView has created the
       // adapter.
       if(mPIRAccessoryListAdapter != null)
    	 sendCMD27();
	}

	/**
	 * For each AID the gateway reports as deleted, the accessory is looked up in the database;
	 * AIDs with no stored row are skipped. Found ones leave the shared list, their gateway is
	 * disconnected, and their group links and row are deleted, after which groups left without
	 * members are removed.
	 */
	@Override
	public void receiveDeleteAccessory(String strUID, int ackKey, int[] accessoryAIDArry) {
		DatabaseManager dbmanager = new DatabaseManager(this);
		for(int i = 0; i < accessoryAIDArry.length; i++){
			Accessory acc = dbmanager.getAccessoryByUIDAID(strUID, accessoryAIDArry[i]);
			if(acc != null) {
				AllDeviceList.deleAccItem(strUID, accessoryAIDArry[i]);
				TUTK_Gateway g = AllDeviceList.getGatewayByUID(acc.getUID());
				if(g != null)
					g.disconnect();
				dbmanager.deleteGroupAccessory((int) acc.getDatabasePrimaryKey());
				dbmanager.deleteAccessoryByDBID((int) acc.getDatabasePrimaryKey());
			}
		}
		dbmanager.deleteNoUsedGroup();
		try {
			// A TimerTask that has been scheduled once makes schedule throw IllegalStateException,
			// which is caught so the rows still redraw.
			if (timer != null) timer.schedule(task, 1000, 5000);
		}catch (IllegalStateException e){}
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void receive_29_DevVer(String strUID) {
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first push entry is read; status 1 shows the report dialog.
		if(pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if(pushDataInfo.get(0).status == 1)
		{
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}
    
	@Override
	public void receiveSensorAllType(String myUID, ArrayList<Integer> sensorTypeValues) {
		Glog.E(TAG, "receiveSensorAllType" + myUID);
	}
	
	class PIRAccessoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public PIRAccessoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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

		/**
		 * Builds one row for the accessory at this position, deriving its connection state from
		 * its gateway; only rows shown as connected are clickable. In edit mode the row shows a
		 * checkbox bound to accessoryWantDelete instead of the next arrow.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Accessory mAccessory = (Accessory) getItem(position);
			if (mAccessory == null) {
				return null;
			}
			TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(mAccessory.getUID());
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gateway_senser_device_list, null);
				holder = new ViewHolder();

				// 大icon
				holder.root = (RelativeLayout)convertView.findViewById(R.id.itemRoot);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.reconnect = (ImageButton) convertView.findViewById(R.id.reconnect);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
				holder.btn_next= (ImageView) convertView.findViewById(R.id.btn_next);
				holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
				holder.triggeredBanner = (ImageView) convertView.findViewById(R.id.triggeredBanner);


				convertView.setTag(holder);

			} else {

				// A recycled row may still show the previous row's trigger state, so the status
				// image and banner are hidden before rebinding.
				holder = (ViewHolder) convertView.getTag();

					holder.img_status.setVisibility(View.GONE);

				holder.triggeredBanner.setVisibility(View.GONE);

			}

			if (holder != null) {


					holder.title.setText(mAccessory.getName() );


						// The UID line is hidden when the gateway is known and the factory counts
						// its class code as Wi-Fi or gateway.
						boolean hasUID = gateway != null && SmartDevFactory.getisWiFiOrGatewayByClassCode(gateway.musClassCode);
						holder.info.setVisibility(hasUID == true ? View.INVISIBLE : View.VISIBLE);
						holder.info.setText(mAccessory.getUID());
						// Without a gateway the row counts as disconnected. A TUTK_PIR gateway
						// gives its own state; for another connected gateway the accessory status
						// decides, so status 0 yields Disconnected, a visible reconnect button and
						// no row click.
						DevConnStatus mAccStatus = DevConnStatus.DevDisconnected;
						if (gateway != null) {
							if( gateway.musClassCode == ClassCode.TUTK_PIR)
							{
								mAccStatus = gateway.mConnStatus;
							}

							else if(gateway.mConnStatus == DevConnStatus.DevConnected)				{
								if(mAccessory.getStatus() == 1)//依據連線中status = 1 為已連線。
									mAccStatus = DevConnStatus.DevConnected;
								else
									mAccStatus = DevConnStatus.DevDisconnected;
							}
							else {
								mAccStatus = gateway.mConnStatus;
							}
						}
						String strConnStatus = getConnectionStatusString(Activity_Pir_List.this, mAccStatus);
						// The decision compares display strings, so it depends on
						// getConnectionStatusString returning exactly R.string.connConnected for
						// DevConnected.
						if(strConnStatus.equals(getString(R.string.connConnected)))
							holder.reconnect.setVisibility(View.INVISIBLE);
						else
							holder.reconnect.setVisibility(View.VISIBLE);
						holder.reconnect.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (gateway == null)
									return;
								gateway.disconnect();
								// Reconnecting is a full disconnect followed by a new connect on
								// the same gateway object.
								gateway.connect(12000);
							}
						});

						holder.status.setText(strConnStatus);

						try {
							if(mAccessory.getTrigger() == 1){
								// One animation is shared by all rows and built by the first
								// triggered row: five fades of 500 ms each, alternating direction,
								// about 2.5 s in all. Its end listener redraws the list so rows
								// switch to their static state.
								if(mAlphaAnimation == null){
									mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
									mAlphaAnimation.setDuration(500);
									mAlphaAnimation.setRepeatCount(4);
									mAlphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
									mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(Animation animation) {
										}

										@Override
										public void onAnimationRepeat(Animation animation) {
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											mPIRAccessoryListAdapter.notifyDataSetChanged();
										}
									});
									mAlphaAnimation.startNow();
								}

								// While it runs and edit mode is off, a triggered row shows the
								// blinking banner; after it ends the field is kept, so triggered
								// rows show the status image instead.
								if(!mAlphaAnimation.hasEnded() && !isEditMode){
									holder.img_status.setVisibility(View.INVISIBLE);
									holder.triggeredBanner.setVisibility(View.VISIBLE);
									if(holder.triggeredBanner.getAnimation() == null)
									holder.triggeredBanner.setAnimation(mAlphaAnimation);
								}
								else{
									holder.triggeredBanner.setAnimation(null);
									holder.img_status.setVisibility(View.VISIBLE);
									holder.triggeredBanner.setVisibility(View.GONE);
								}
							}
							else{
								holder.triggeredBanner.setAnimation(null);
								holder.img_status.setVisibility(View.INVISIBLE);
								holder.triggeredBanner.setVisibility(View.GONE);
							}
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}

						// The neutral icon is the default; a known gateway picks green or red by
						// its own state, and without one the accessory status 0 picks green.
						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
						if(gateway != null) {
							if (gateway.mConnStatus == DevConnStatus.DevConnected)
								holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
							else
								holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}
						else{
							if (mAccessory.getStatus() == 0)
								holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
							else
								holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
						}

						if (isEditMode == false){
							holder.img_del.setVisibility(View.GONE);
							holder.btn_next.setVisibility(View.VISIBLE);
						}
						else{
							holder.img_status.setVisibility(View.GONE);
							holder.img_del.setVisibility(View.VISIBLE);
							holder.btn_next.setVisibility(View.INVISIBLE);
							// The old listener is removed before setChecked so rebinding a
							// recycled checkbox does not add or remove another accessory's key.
							holder.img_del.setOnCheckedChangeListener(null);
							holder.img_del.setChecked(accessoryWantDelete.contains(mAccessory.getUID() + mAccessory.getAID()));
							holder.img_del.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									if (isChecked) {
										accessoryWantDelete.add(mAccessory.getUID() + mAccessory.getAID());
									} else {
										accessoryWantDelete.remove(mAccessory.getUID() + mAccessory.getAID());
									}
									mPIRAccessoryListAdapter.notifyDataSetChanged();
								}
							});
							// Pressing the checkbox tints its parent row with black at alpha 26 of
							// 255; returning false on down and up lets the checkbox still handle
							// the touch.
							holder.img_del.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									boolean result = true;
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
											result = false;
											break;
										case MotionEvent.ACTION_UP:
											((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
											result = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
									}
									return result;
								}

							});
						}
						// The icon comes from this screen's class code, not from each accessory.
						int nResId = SmartDevFactory.getIconByClassCode(mClassCode);
						if (nResId != NULLNUMBER) {
							holder.img.setBackgroundResource(nResId);

						}

						DatabaseManager dbManager = new DatabaseManager(Activity_Pir_List.this);
						String strFileName = null;
						// AID 0 uses the device picture path; other AIDs use the accessory's own
						// picture. A picture is only loaded when the path names an existing file.
						if(mAccessory.getAID() == 0)
							strFileName = dbManager.getPicPathByDeviceUID(mAccessory.getUID());
						else
							strFileName = dbManager.getAccessoryPicPathByUIDAID(mAccessory.getUID(), mAccessory.getAID());


						if (strFileName != null) {

							File file = new File(strFileName);
							if (file != null && file.isFile() && file.exists()) {
								ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.img);
							}

						}
						if(strConnStatus.equals(getString(R.string.connConnected))){
							// Command id 1 is the only one DeviceListItem_OnClickListener acts on.
							holder.root.setOnClickListener(new DeviceListItem_OnClickListener(position, 1));
							holder.root.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									boolean result = true;
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											v.setBackgroundColor(Color.argb(26, 0, 0, 0));
											result = false;
											break;
										case MotionEvent.ACTION_UP:
											v.setBackgroundColor(Color.argb(0, 0, 0, 0));
											result = false;
											break;
										case MotionEvent.ACTION_CANCEL:
											v.setBackgroundColor(Color.argb(0, 0, 0, 0));
									}
									return result;
								}

							});
						}
						else{
							holder.root.setOnClickListener(null);
							holder.root.setOnTouchListener(null);
						}
			}

			return convertView;
		}

		public final class ViewHolder {
			public RelativeLayout root;
			public ImageView img;
			public ImageView reconnect;
			public TextView title;
			public TextView GCM_Prompt;
			public TextView info;
			public TextView status;
			public ImageView img_connectionStatus;
			public ImageView btn_next;
			public ImageView img_status;
			public CheckBox img_del;
			public ImageView triggeredBanner;
		}
	}

	/**
	 * Opens the detail screen for the accessory at the stored position, with command id 1 only and
	 * only outside edit mode. The position is read from accList at click time, not when the row
	 * was bound.
	 */
	private class DeviceListItem_OnClickListener implements View.OnClickListener {

		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) {

			mnPos = nPos;
			mnCmdId = nCmdId;

		}

		@Override
		public void onClick(View v) {

			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			final Accessory accessory = accList.get(mnPos);
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			switch (mnCmdId) {
				case 1:

					if(isEditMode)
						return;
					else{
						bundle.putShort("dev_classcode", (short) mClassCode.getValue());
						bundle.putString("dev_uid", accessory.getUID());
						bundle.putInt("accessoryType", accessory.getType().getTypeID());
						bundle.putInt("accessoryAID", accessory.getAID());
						intent.putExtras(bundle);
						intent.setClass(Activity_Pir_List.this, view_device_all_sensor.class);
						// The detail screen's result comes back to onActivityResult, where a
						// "delete" extra may close this list.
						startActivityForResult(intent, REQUEST_CODE_SMARTHOMEDEVICE_VIEW);

						return;
					}
				default:
					break;
			}

		}

	}

	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E("Gianni", "connectionStatusChanged,strUid:" + strUid + ",devConnStatus:" + devConnStatus.getValue());
		TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(strUid);
		// Stores the new state on the gateway object, which getView reads for every row of that
		// gateway.
		mDevice.mConnStatus = devConnStatus;
		mPIRAccessoryListAdapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val) {
		Glog.E(TAG, "didCompleteReadData");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length,
			Object val) {
		Glog.E(TAG, "didCompleteWriteData");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid, short usPassResponse) {
		Glog.E(TAG, "didResponse_queryDevicePassword");
	}

	/**
	 * Maps each connection state to its display string; any other value shows "!".
	 */
	public static String getConnectionStatusString(Context ctx, DevConnStatus status) {
		String strResult;
		switch (status) {
			case DevConntPwdError:
				strResult = ctx.getString(R.string.connPwdError);
				break;
			case DevConntError:
				strResult = ctx.getString(R.string.connError);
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
			default:
				strResult = "!";
				break;
		}
		return strResult;
	}

	/**
	 * Chooses the accessory type that AllDeviceList is filtered by; class codes not listed fall
	 * back to IPCAM.
	 */
	AccessoryType getAccTypeByClassCode(ClassCode classcode){
		AccessoryType type;
		switch(classcode){
			case TUTK_PIR:
				type = AccessoryType.PIR_SENSOR;
				break;
			case TUTK_Door:
				type = AccessoryType.DOOR_SENSOR;
				break;
			case TUTK_Water:
				type = AccessoryType.WATERLEAK_SENSOR;
				break;
			case TUTK_Smoke:
				type = AccessoryType.SMOKE_SENSOR;
				break;
			case TUTK_Siren:
				type = AccessoryType.SIREN_SENSOR;
				break;
			case TUTK_Gas:
				type = AccessoryType.GAS_SENSOR;
				break;
			case TUTK_Vibrate:
				type = AccessoryType.VIBRATE_SENSOR;
				break;
			default:
				type = AccessoryType.IPCAM;
				break;
		}
		return type;
	}

	/**
	 * Gives the integer that quit passes to deleteDeiviceIndexByType for this class code, with 4
	 * as the fallback.
	 */
	private int getAccessoryType(ClassCode classcode){
		int type;
		switch(classcode){
			case TUTK_PIR:
				type = 14;
				break;
			case TUTK_Door:
				type = 11;
				break;
			case TUTK_Water:
				type = 13;
				break;
			case TUTK_Smoke:
				type = 12;
				break;
			case TUTK_Siren:
				type = 20;
				break;
			case TUTK_Gas:
				type = 15;
				break;
			case TUTK_Vibrate:
				type = 16;
				break;
			default:
				type = 4;
				break;
		}
		return type;
	}

	/**
	 * Runs on the Timer's thread as well as from receive_30_Device_Report. Each accessory whose
	 * gateway is known makes this activity that gateway's listener and sensor delegate, takes the
	 * gateway's mIotcHACtrl, and sends the command 27 query; accessories without a known gateway
	 * are skipped.
	 */
	void sendCMD27(){
		TUTK_Gateway mDev;
		for(int i = 0 ; i < accList.size(); i++){
			mDev = AllDeviceList.getGatewayByUID(accList.get(i).getUID());
			if (mDev == null)
				continue;
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			accList.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
			try {
				accList.get(i).sendCMD27QueryFunction();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW = 1;
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE = 4;

	private ImageButton bottom_bar_del_btn;
	private RelativeLayout bottom_bar;

	private int mAccessoryType;
	private String mUID;
	private int mAID;
	private AlphaAnimation mAlphaAnimation;

	/**
	 * Null whenever polling is stopped; timerCancel and timerStart keep this so.
	 */
	private Timer timer = null;
	private ListView listView = null;
	private TextView tv = null;
	/**
	 * Read by getView, the click listener and UIRefresh; toggled by the right bar button and by
	 * syncAccessorys.
	 */
	private boolean isEditMode = false;
	public static PIRAccessoryListAdapter mPIRAccessoryListAdapter;
	/**
	 * Holds the UID+AID keys of rows ticked in edit mode; cleared whenever edit mode is left.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
}
