/*
 * Shows the fan accessories (AccessoryType.FAN) held by the known gateways as a list. From that
 * list the user can toggle each fan and light, open the adjusting screen, or switch to edit mode
 * to select and delete entries. While the screen is visible, a Handler loop rebuilds accList from
 * AllDeviceList every 3000 ms, registers this activity as listener and sensor delegate on each
 * accessory's gateway, and sends cmd24GetAllAccessory. The gateway callbacks replace or merge
 * entries in accList and redraw the list. The adapter, the click listeners and the delete flow all
 * share accList and the accessoryWantDelete keys; onDestroy copies accList back into
 * AllDeviceList.mAccessoryList and unregisters from the gateways.
 */
package com.tutk.kalaySmartHome.fan;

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
import android.util.Log;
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
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Fan_List extends GiSherlockActivity implements View.OnClickListener,
		IRegisterGatewaySensorListener, 
		IRegisterSmartDevListener  {
	/**
	 * Request code used when an item click opens Activity_Fan_Adjusting. onActivityResult does not
	 * branch on it, so any result that carries extras reloads the list.
	 */
	public static final int REQUESTCODE_FAN_ADJUSTING=12;
	private ListView listView;
	/**
	 * Edit mode shows checkboxes and the delete bar instead of the power buttons. It is flipped by
	 * the title's right button and by syncAccessorys.
	 */
	private boolean isEditMode = false;
	private String TAG = "Activity_Fan_List";
	
	private ImageButton  btnDeleteAccessory;
	/**
	 * Selection keys built as gateway UID concatenated with AID, so UID "X" with AID 3 gives "X3".
	 * The row checkboxes fill it, syncAccessorys consumes it, and UIRefresh clears it when edit
	 * mode ends.
	 */
	ArrayList<String> accessoryWantDelete = new ArrayList<String>();
	/**
	 * The adapter reads this list live. It is replaced wholesale by setListrner,
	 * receive_27_28_Only_N_DataInfo and onActivityResult, so no reference to an old list should be
	 * kept.
	 */
	List<Accessory> accList = new ArrayList<Accessory>();
	private RelativeLayout rel_dele;
	private Button button_plus;
	/**
	 * Static so the callbacks and runnables can reach it. It is created in onCreate and nulled in
	 * onDestroy only while it is still the adapter attached to this activity's list view.
	 */
	public static GianniDeviceListAdapter fanDeviceListAdapter;
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title.setText("Fan & Light");
		// This activity is passed as the click listener; its onClick flips edit mode for the
		// txt_bar_right id, and UIRefresh later swaps the label between select and cancel.
		showRightButton(true, this, getString(R.string.activity_gateway_list_select));
		
		this.setContentView(R.layout.activity_fan_list);
		
		rel_dele=(RelativeLayout) findViewById(R.id.rel_dele);
		btnDeleteAccessory = (ImageButton) findViewById(R.id.btnDeleteAccessory);
		button_plus=(Button) findViewById(R.id.button_plus);
		
		listView = (ListView) findViewById(R.id.lstLightingList);
		// Opens the QR scanner with request code 0; when the scanner returns extras,
		// onActivityResult reloads the fan list.
		button_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent = intent.setClass(Activity_Fan_List.this,qr_codeActivity.class);
				startActivityForResult(intent,0);
			}
		});
		fanDeviceListAdapter = new GianniDeviceListAdapter();
		listView.setAdapter(fanDeviceListAdapter);
		
		btnDeleteAccessory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Do nothing if no accessory was selected.
				if (accessoryWantDelete.size() == 0) {
					return;
				}
				
				// The confirmation text is padded 10dp left and right and 20dp top and bottom.
				// applyDimension converts dp to pixels, so on a density 2.0 screen 10dp becomes
				// 20px.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(Activity_Fan_List.this,
								R.style.HoloAlertDialog));
				
				TextView view = new TextView(Activity_Fan_List.this);
				view.setPadding(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Fan_List.this
										.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Fan_List.this
										.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, Activity_Fan_List.this
										.getResources().getDisplayMetrics()),
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 20, Activity_Fan_List.this
										.getResources().getDisplayMetrics()));
				view.setTextSize(20);
				view.setText(getString(R.string.listView_Device_MENU_Remove));	
				builder.setView(view);
				
				// OK runs syncAccessorys, which deletes the selected accessories and also leaves
				// edit mode. If no fan remains, quit closes the screen with RESULT_OK.
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// delete the selected item(s)
								syncAccessorys();
								if(accList.size()==0)
								{
									quit();
								}
							}
						});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
				
			}
		});	
		
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before posting keeps a single polling chain when the activity resumes more than
		// once.
		handler.removeCallbacks(runnableGetAllAccessory);
		handler.post(runnableGetAllAccessory);	
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The runnable reposts itself, so polling would continue while the screen is hidden unless
		// it is removed here.
		handler.removeCallbacks(runnableGetAllAccessory);	
		
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the latest accessory states back into the global list before this screen stops
		// receiving updates.
		syncAccList();
		for (Accessory acc : accList) {
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(acc.getUID());
			// Listener and delegate are cleared only while they still point at this activity, so a
			// screen that registered later keeps its registration.
			if (mDev != null && mDev.listener == this) {
				mDev.listener = null;
			}
			if (mDev != null && mDev.delegate_Gateway_Sensor == this) {
				mDev.delegate_Gateway_Sensor = null;
			}
		}
		if (fanDeviceListAdapter == listView.getAdapter()) {
			fanDeviceListAdapter = null;
		}
	}
	/**
	 * For each FAN entry of AllDeviceList.mAccessoryList, finds the accList element with the same
	 * UID and AID and stores it in that slot; the first match wins. Global entries with no
	 * counterpart in accList stay as they were.
	 */
	void syncAccList(){
		for(int i=0;i<AllDeviceList.mAccessoryList.size();i++){
			if(AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.FAN)){
			    for(int j=0;j<accList.size();j++){
			    	if (AllDeviceList.mAccessoryList.get(i).getUID().equals(accList.get(j).getUID())
			    			&& AllDeviceList.mAccessoryList.get(i).getAID() == accList.get(j).getAID()) {
			    		AllDeviceList.mAccessoryList.set(i, accList.get(j));
			    		break;
					}		    			    	
			    }
			}
			
	    }
	}
	/**
	 * Runs once the fan list is empty after a delete. It removes the device index entries of type
	 * 40, returns RESULT_OK to the caller and finishes.
	 */
	void quit(){
		DatabaseManager db = new DatabaseManager(this);
		db.deleteDeiviceIndexByType(40);		
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry extras reload the list. A "delete" extra combined with an empty
		// list closes this screen as well.
		if(data!=null&&data.getExtras()!=null)
		{
			accList = AllDeviceList.getAcclist(AccessoryType.FAN);			
			fanDeviceListAdapter.notifyDataSetChanged();				
			if(data.getExtras().containsKey("delete")&&accList.size()==0)
			{
				quit();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * For each accList entry whose UID+AID key is selected, this sends cmd20 with a one-element
	 * AID array and removes the entry from accList and the global list. It disconnects the gateway
	 * when the AID is 0, deletes the database row and deletes the device by UID. The inner loop
	 * breaks after a match so the removed item is not compared with further keys.
	 */
	private void syncAccessorys() {
		// Called while in edit mode, so this normally ends edit mode; the UIRefresh at the end
		// then clears accessoryWantDelete.
		isEditMode = !isEditMode;
		for (int i = 0; i < accList.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {

				Accessory buffAcc = accList.get(i);
				if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {
					TUTK_Gateway mDevice = getGatewayByUID(buffAcc.getUID());
					int[] aid = new int[1];				
					aid[0] = buffAcc.getAID();
					mDevice.cmd20DeleteAccessoryItems(1, aid);
					accList.remove(buffAcc);
					
					AllDeviceList.deleAccItem(buffAcc);
					if(buffAcc.getAID()==0)
					{
						mDevice.disconnect();
					}
					DatabaseManager db = new DatabaseManager(this);
					TUTK_Gateway tg = AllDeviceList.getGatewayByUID(buffAcc.getUID());
					// The last argument is true when the gateway's class code is anything other
					// than TUTKGateway. The lookup runs before deleDeviceByUID removes that UID.
					db.deleteAccessoryByUIDAID(buffAcc.getUID() , buffAcc.getAID(),tg.musClassCode!=ClassCode.TUTKGateway);
					
					AllDeviceList.deleDeviceByUID(buffAcc.getUID());
					// the next item moved into index i, check it again
					i--;
					break;
				}
			}
		}
	
		UIRefresh();

	}
	
	
	
	
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode ){
		// Finishes the activity, then still hands the key to the superclass.
		case KeyEvent.KEYCODE_BACK : // "返回鍵"
			this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.txt_bar_right:
			isEditMode = !isEditMode;
			UIRefresh();
			break;
		case R.id.button_plus:
			intent = intent.setClass(Activity_Fan_List.this,qr_codeActivity.class);
			startActivityForResult(intent,6);
		default:
			break;
		}
	}
	/**
	 * Entering edit mode plays the slide-in animation only when the bar is hidden, so repeated
	 * refreshes do not replay it. Leaving edit mode always plays the hide animation, shows the
	 * plus button and drops every selection. The adapter is notified in both cases.
	 */
	void UIRefresh(){
		if (isEditMode == true) {
			if(rel_dele.getVisibility()==View.GONE)
			{
				rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
				rel_dele.setVisibility(View.VISIBLE);
			}
			button_plus.setVisibility(View.GONE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
				
		} else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);
			button_plus.setVisibility(View.VISIBLE);
			showRightButton(true, this, getString(R.string.activity_gateway_list_select));
			accessoryWantDelete.clear();
		}
		
		fanDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Count and items come straight from accList, so any change to that list needs
	 * notifyDataSetChanged to reach the screen.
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

			// A row is only filled when both the accessory and its gateway are found; otherwise
			// convertView is returned untouched.
			final Accessory acc = (Accessory) getItem(position);			
			_Fan_Item holder;
			if (acc != null) {
				final TUTK_Gateway mDevice = getGatewayByUID(acc.getUID());
				if (mDevice != null) {
					String strConnStatus;
					
					// Gives the accessory the gateway's control handle so later power commands go
					// through that gateway.
					if(mDevice.mIotcHACtrl!=null)
						acc.setIotcHACtrl(mDevice.mIotcHACtrl);
					// _Fan_Item is both the row view and its own tag, which serves as the holder
					// on reuse.
					if (convertView == null) {
						convertView = new _Fan_Item(getApplicationContext());
						holder = (_Fan_Item) convertView;
						convertView.setTag(holder);						
					} else {
						holder = (_Fan_Item) convertView.getTag();
					}

					if (holder != null) {						
						
						// Edit mode hides the fan, light and more controls and shows the checkbox;
						// normal mode does the opposite.
						if (isEditMode) {
							holder.setFanShow(false);
							holder.setLightShow(false);
							holder.setImgMoreShow(false);
							holder.setCbxShow(true);
						}
						else {
							holder.setFanShow(true);
							holder.setLightShow(true);
							holder.setImgMoreShow(true);
							holder.setCbxShow(false);
						}

						strConnStatus = getConnectionStatusString(Activity_Fan_List.this,
								mDevice.mConnStatus);
						// FAN-class devices show their UID in the info line; TUTKGateway devices
						// show none.
						if (mDevice.musClassCode == ClassCode.FAN) {
							holder.setTitleStatusInfoString(mDevice.mstrName,
									strConnStatus, mDevice.mstrUid);
						} else if (mDevice.musClassCode == ClassCode.TUTKGateway) {
							holder.setTitleStatusInfoString(mDevice.mstrName,
									strConnStatus, null);
						}

						// The refresh icon appears whenever the status string is anything other
						// than the connected text.
						if (strConnStatus
								.equals(getString(R.string.connConnected))) {
							holder.setImgRefreshShow(false);
						} else {
							holder.setImgRefreshShow(true);
						}

						// Disconnected rows get grey icons and off switches. Connected rows load a
						// stored picture, using the device path for AID 0 and the accessory path
						// by UID and AID otherwise. They fall back to the default icon only when
						// no path is stored.
						if (mDevice.mConnStatus != DevConnStatus.DevConnected) {
							holder.setIconResources(R.drawable.icon_fl_list_d);
							holder.setImgPowerLightBackgroundResource(R.drawable.btn_swich_off);
							holder.setImgPowerFanBackgroundResource(R.drawable.btn_swich_off);
							holder.setConnectionResources(R.drawable.icon_name_gr);
						} else if (mDevice.mConnStatus == DevConnStatus.DevConnected) {
							holder.setConnectionResources(R.drawable.icon_name_g);
							DatabaseManager db = new DatabaseManager(Activity_Fan_List.this);
							String fn = null;
							if (acc.getAID()==0) {
								fn = db.getPicPathByDeviceUID(mDevice.mstrUid);							    
							} else {
								fn = db.getAccessoryPicPathByUIDAID(acc.getUID(), acc.getAID());
							}
							if(fn!=null){

								File file = new File(fn);
								if (file!=null&&file.isFile()&&file.exists()) {
									ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), holder.getImg());
								}
							}
							else{
								holder.setIconResources(R.drawable.icon_fl_list_n);
							}
						} else {
							holder.setConnectionResources(R.drawable.icon_name_r);
						}									
						
						final TUTK_Gateway finalMDevice = mDevice;
				
						// The refresh button reconnects by calling disconnect and then connect
						// with 3000.
						holder.setImgRefreshOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reconnect the device when the refresh
								// button is clicked.
								finalMDevice.disconnect();
								finalMDevice.connect(3000);
							}
						});						
						
						// The old listener is detached first, so setting the checked state on a
						// reused view cannot add or remove keys for the accessory it showed
						// before.
						holder.setCbxOnCheckedChangeListener(null);
						holder.setCbxChecked(accessoryWantDelete.contains(acc.getUID()+acc.getAID()));
						holder.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {	
								
								// Checking adds the accessory's UID+AID key and unchecking removes
								// it, then the list is redrawn.
								if(isChecked)
									accessoryWantDelete.add(acc.getUID()+acc.getAID());
								else
									accessoryWantDelete.remove(acc.getUID()+acc.getAID());
								fanDeviceListAdapter.notifyDataSetChanged();
							}
						});
						
						// Press tints the row's parent with alpha 26 of 255 (about 10% black), and
						// release or cancel clears it. Down and up return false so the checkbox
						// still handles the click; all other actions return true.
						holder.setCbxOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int nAction = event.getAction();

								switch (nAction) {
								case MotionEvent.ACTION_DOWN:
									((RelativeLayout) v.getParent())
											.setBackgroundColor(Color.argb(26,
													0, 0, 0));
									return false;

								case MotionEvent.ACTION_UP:
									((RelativeLayout) v.getParent())
											.setBackgroundColor(Color.argb(0, 0,
													0, 0));
									return false;

								case MotionEvent.ACTION_CANCEL:
									((RelativeLayout) v.getParent())
											.setBackgroundColor(Color.argb(0, 0,
													0, 0));
								}

								return true;
							}
						});
						
						
						
						try {
							if (mDevice.mConnStatus  == DevConnStatus.DevConnected) {
								
								// A status of 1 shows the switch as on; any other value shows it
								// off.
								holder.setImgPowerFanBackgroundResource((acc.getFanOpenStatus()==1?R.drawable.btn_swich_on:R.drawable.btn_swich_off));
								holder.setImgPowerLightBackgroundResource((acc.getLightOpenStatus()==1?R.drawable.btn_swich_on:R.drawable.btn_swich_off));
							}
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
						// Only connected gateways get click handlers: command 1 toggles the fan, 2
						// the light, and 0 opens the item, which edit mode withholds.
						if (mDevice.mConnStatus  == DevConnStatus.DevConnected) {
							holder.setImgPowerFanOnClickListener(new DeviceListItem_OnClickListener(
									position, 1));

							holder.setImgPowerLightOnClickListener(
									new DeviceListItem_OnClickListener(position, 2));

							if (isEditMode) {
								holder.setItemInfoBodyOnClickListener(null);
							} else {
								holder.setItemInfoBodyOnClickListener(new DeviceListItem_OnClickListener(
										position, 0));
							}
							
							holder.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int nAction = event.getAction();

									switch (nAction) {
									case MotionEvent.ACTION_DOWN:
										v.setBackgroundColor(Color.argb(26, 0, 0,
												0));
										return false;

									case MotionEvent.ACTION_UP:
										v.setBackgroundColor(Color.argb(0, 0, 0,
												0));
										return false;

									case MotionEvent.ACTION_CANCEL:
										v.setBackgroundColor(Color.argb(0, 0, 0,
												0));
									}

									return true;
								}
							});
							
						} else {							
							
							// Reused views for disconnected gateways must lose the handlers a
							// connected row may have left on them.
							holder.setImgPowerLightOnClickListener(null);
							holder.setImgPowerFanOnClickListener(null);
							holder.setItemInfoBodyOnClickListener(null);
							holder.setItemInfoBodyOnTouchListener(null);
						}
						
					}
					
					
				}

			}
			return convertView;
		}
	}

	/**
	 * The position is captured when the row is bound, and onClick reads accList at click time. It
	 * relies on the entry at that index still being the same accessory.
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
			Accessory acc;
			TUTK_Gateway mDevice;
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos
					+ " mnCmdId:" + mnCmdId);
		
			acc = (Accessory) accList.get(mnPos);
			mDevice = getGatewayByUID(acc.getUID());
			if (mDevice != null) {
				
				switch (mnCmdId) {
				case 0: // Item clicked
					
					// TUTKGateway falls through to FAN, so both open Activity_Fan_Adjusting with
					// the connection details plus the accessory AID and type id.
					switch (mDevice.musClassCode) {						
					case TUTKGateway:
					case FAN:
						Bundle extras;
						Intent intent;
						extras = new Bundle();
						extras.putString("dev_uid", (String) mDevice.mstrUid);
						extras.putString("dev_name", (String) mDevice.mstrName);
						extras.putString("dev_password",
								(String) mDevice.mstrPwd);
						extras.putShort("dev_classcode",
								(short) mDevice.musClassCode.getValue());
						extras.putInt("accessoryAID", acc.getAID());
						extras.putInt("accessoryType", acc.getType().getTypeID());
						
						intent = new Intent();
						intent.putExtras(extras);
						intent.setClass(Activity_Fan_List.this,
								Activity_Fan_Adjusting.class);
						startActivityForResult(intent,REQUESTCODE_FAN_ADJUSTING);
					default:
						break;
					}
					break;
				case 1: // Fan power
					switch (mDevice.musClassCode) {						
					
					case TUTKGateway:
					case FAN:
						if(acc.getType()==AccessoryType.FAN){
							acc.setIotcHACtrl(mDevice.mIotcHACtrl);
							int col1;
							try {
								// Any status other than 1 sends 1 and a status of 1 sends 0. The
								// row keeps its old image until a later callback replaces accList
								// and redraws it.
								if (acc.getFanOpenStatus() != 1) {
									col1 = 1;
								} else {
									col1 = 0;
								}
								acc.sendChangeFanOpenStatus(col1);
							
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
						
						break;
					default:
						break;
					}

					break;
				case 2: // Light power
					// Unlike the fan case, there is no accessory-type check here; only the gateway
					// class code must be FAN or TUTKGateway.
					if (mDevice.musClassCode == ClassCode.FAN || mDevice.musClassCode == ClassCode.TUTKGateway) {	
						acc.setIotcHACtrl(mDevice.mIotcHACtrl);
						int col1;
						try {
							if (acc.getLightOpenStatus() != 1) {
								col1 = 1;
							} else {
								col1 = 0;
							}
							acc.sendChangeLightOpenStatus(col1);
						
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
						
						
					}

					break;
				}
			}
		}
	}

	

	/**
	 * Maps each known connection state to its string resource; any other state yields "!".
	 */
	public static String getConnectionStatusString(final Context ctx,
			final DevConnStatus status) {
		String strResult = null;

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
		}

		return strResult;
	}
	/**
	 * Created with the activity, so the posted runnables run on the thread that built it.
	 */
	private Handler handler = new Handler();

	// polls the fan accessories every 3 seconds
	private Runnable runnableGetAllAccessory = new Runnable(){
		// Reloads accList and re-requests every fan's data, then schedules itself again. Only
		// removeCallbacks in onResume or onStop ends the chain.
		public void run(){
			setListrner();
			handler.postDelayed(runnableGetAllAccessory, 3000);
		}
	};
	Runnable rUIAdapter = new Runnable() {

		@Override
		public void run() {
			fanDeviceListAdapter.notifyDataSetChanged();		
			
		}
	};
	/**
	 * Only entries already in accList are updated; received accessories with no matching entry are
	 * ignored. Outside edit mode, the final UIRefresh also clears any selection keys.
	 */
	@Override
	public void receiveAccessoryAll(final String uid, final int paringStatus,
			final int amount, final Accessory[] accessorys, boolean isLastCMD) {

		

		if (accessorys != null) {
			boolean isExist = false;
			Accessory accessory = null;
			for (int i = 0; i < accList.size(); i++) {
				isExist = false;
				accessory = null;
				for (int j = 0; j < accessorys.length; j++) {
					Log.d(TAG, " item " + accList.get(i).getUID() + " rev " + accessorys[j].getUID());
					// Matching is by gateway UID and AID; a matched entry is replaced in place
					// by the received accessory.
					if (accList.get(i).getUID().equals(accessorys[j].getUID())
							&& accList.get(i).getAID() == accessorys[j].getAID()) {
						isExist = true;
						accessory = accessorys[j];
						break;
					}
				}

				if (isExist) {
					if (accessory != null) {
						accList.set(i, accessory);
					}
				}
			}
			
			// The status getters declare NoSuchMethodException, hence the try around the debug
			// log.
			for(Accessory acc:accList)
			{
				try {
					Log.d(TAG," accList Fan "+acc.getFanOpenStatus()+"  light " + " "+acc.getLightOpenStatus()+" UID  "+acc.getUID());
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
						
			UIRefresh();
			

			

		}
	}

	TUTK_Gateway getGatewayByUID(String uid) {
		TUTK_Gateway mDevice = null;
		mDevice = AllDeviceList.getGatewayByUID(uid);
		return mDevice;
	}

	/**
	 * Rebuilds accList from the global FAN accessories, then for each one registers this activity
	 * on its gateway, hands over the control handle and sends cmd24. A gateway hosting several
	 * fans receives the request once per fan.
	 */
	protected void setListrner() {
		accList.clear();
		ArrayList<AccessoryType> type = new ArrayList<AccessoryType>();
		type.add(AccessoryType.FAN);
		accList = AllDeviceList.getAcclist(type);
		for (Accessory acc : accList) {
			TUTK_Gateway mDev = null;	    	
			mDev = AllDeviceList.getGatewayByUID(acc.getUID());
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;
			acc.setIotcHACtrl(mDev.mIotcHACtrl);
	    	mDev.cmd24GetAllAccessory(AccessoryType.FAN);
	    	
		}
	}
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
		
	}
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {		
		// The factory merges the raw data into accList and returns the list to show, which
		// replaces the field.
		accList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accList, amount,_N_DataInfo);
		
		UIRefresh();
		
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
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this,
					this.getString(R.string.ctxReportInfoTitle), this.getString(R.string.ctxReportInfo),
					"");
		}
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if (pushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this,
					this.getString(R.string.ctxReportInfoTitle), this.getString(R.string.ctxReportInfo),
					"");
		}
		
		
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
	}
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus,
			final int nIotcErrCode) {
		Glog.E("Orvane", "Light+++++++connectionStatusChanged,UID:" + strUid + "  ,devConnStatus:" + devConnStatus.getValue());

		// Stores the new state on the shared gateway object, which getView reads when it redraws
		// the rows.
		TUTK_Gateway device = getGatewayByUID(strUid);	
		device.mConnStatus = devConnStatus;
		fanDeviceListAdapter.notifyDataSetChanged();
	}
	@Override
	public void didCompleteReadData(String strUid, int sessionID,
			int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
			int sessionID, int channelIdx, int read_length, Object val) {
		
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
			short usPassResponse) {
		
	}


}
