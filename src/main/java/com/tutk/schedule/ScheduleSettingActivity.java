/*
 * Lists the timed schedules of one accessory on a gateway, and lets the user add, edit, delete and
 * switch them on or off. On launch it resolves the gateway and accessory from the UID and AID in
 * the intent extras, registers itself as the gateway's sensor listener and asks for all
 * accessories of that type. The reply, in receiveAccessoryAll, rebuilds the static mSchedule list
 * from the accessory's schedule arrays and merges each entry with the local database. Edits come
 * back from ScheduleSettingTimeActivity_New through onActivityResult. sendSchedule then pushes the
 * whole list to the accessory in three timed sends: schedules, a clock sync, and on/off states.
 */
package com.tutk.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.ShSwitchView;
import com.tutk.widget.dialog.Dialog_Add_Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScheduleSettingActivity extends GiSherlockActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IRegisterGatewaySensorListener {
	private final static String TAG = "Schedule_Setting"; 
	private Button add_time;
	private boolean isEditMode = false;
	/**
	 * Static, so it outlives this activity and is shared by every instance. onCreate clears it
	 * only on a fresh start, so a recreated screen keeps its rows until the next device reply
	 * rebuilds them.
	 */
	public static List<ScheduleData> mSchedule = new ArrayList<ScheduleData>();
	private String GCMDevUID;
	/**
	 * Set from AllDeviceList at launch and replaced by the matching object in each accessory
	 * reply. The delayed sends read this field when they run, not when they are posted.
	 */
	Accessory CurrentAccessory;
	
	int CurrentAID;//aid

	/**
	 * Runs the staggered sends posted by sendSchedule on the thread that created the activity.
	 */
	private Handler mHandler = new Handler();
	private ListView lstSchedule_Result;
	Schedule_SearchResultListAdapter adapter;
	
	/**
	 * Resolved from the launch UID. While this screen is open it is the gateway's sensor listener.
	 */
	TUTK_Gateway mDevice = null;
	/**
	 * Created lazily by every method that touches the database, so it stays null until first use.
	 */
	DatabaseManager mDatabaseManager = null;
	/**
	 * Request codes that tell onActivityResult whether the editor returned a new schedule or a
	 * changed one.
	 */
	private static final int REQUEST_CODE_Schedule_ADD = 0;
	private static final int REQUEST_CODE_Schedule_EDIT = 1;
	

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showRightButton(true, this, "Edit");
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Schedule");
		
		setContentView(R.layout.activity_schedule_setting_layout_list);
		// A null state means a fresh launch, so rows left in the static list by an earlier screen
		// are dropped.
		if (savedInstanceState == null) mSchedule.clear();

		lstSchedule_Result = (ListView) findViewById(R.id.activity_schedule_List);

		// The adapter is built after the clear, because its constructor seeds the switch map from
		// the current list.
		adapter = new Schedule_SearchResultListAdapter(getLayoutInflater());
		lstSchedule_Result.setAdapter(adapter);
		lstSchedule_Result.setOnItemClickListener(this);
	
		add_time = (Button) findViewById(R.id.add_time);
		add_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putString("dev_uid", GCMDevUID);
				// mClassCode is filled from the launch extras further down. This handler only
				// reads it when the button is tapped.
				bundle.putShort("dev_classcode",(short) mClassCode.getValue());				
				
				intent.putExtras(bundle);
				intent.setClass(ScheduleSettingActivity.this, ScheduleSettingTimeActivity_New.class);
				ScheduleSettingActivity.this.startActivityForResult(intent, REQUEST_CODE_Schedule_ADD);
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
		// With no extras, no device is resolved and no request is sent, so the list keeps whatever
		// the static field holds.
		if(bundle!=null){
			GCMDevUID = bundle.getString("dev_uid");
			CurrentAID = bundle.getInt("AID");
			
			mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
			mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);
			// Routes the gateway's replies, including receiveAccessoryAll, to this activity.
			// onDestroy undoes this.
			mDevice.delegate_Gateway_Sensor = this;
			
			CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
			// The accessory needs the gateway's control handle before it can send anything.
			CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
			// Asks for every accessory of this accessory's type. The answer arrives asynchronously
			// in receiveAccessoryAll.
			mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
			
			// The progress dialog stays up for at most 30 seconds, or until the reply dismisses
			// it.
			showProgressDialog(true, 30 * 1000L);
		}
	}
	
	/**
	 * Rebuilds mSchedule from the accessory's schedule arrays. Each array is laid out as in
	 * sendSchedule: MID, type, week mask, start hour, start minute, end hour, end minute. The
	 * matching on/off state is taken from a separate list of [MID, state] pairs. Each entry is
	 * then inserted into the database or merged into the stored record, and the stored record is
	 * what the list keeps.
	 */
	private void UpScheuduleDate(){
		mSchedule.clear();
		
		List<int[]> switch_list = new ArrayList<int[]>();
		List<int[]> ScheduleOpenStatusList = new ArrayList<int[]>();
		// If either getter throws, the lists stay empty and mSchedule ends up empty.
		try {
			switch_list = CurrentAccessory.getFragranceScheduleData();
			ScheduleOpenStatusList = CurrentAccessory.getFragranceScheduleOpenStatus();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		for (int[] mint_list : switch_list) {
			// Splits the week mask into one value per day, reading bits from the lowest up. Mask 5
			// is "101", which gives weekInt [1,0,4,0,0,0,0]. sendSchedule sums these values back
			// to 5.
			String weekStr = Integer.toBinaryString(mint_list[2]);
			int[] weekInt = new int[7];
			
			int j = 0;
			for(int i = weekStr.length(); i > 0; i--) {
				String indexStr =weekStr.substring(i-1, i);
				weekInt[j] = toIntBinary(Integer.parseInt(indexStr),j);
				Log.d("week", weekInt[j]+"  --  "+indexStr+"  --  "+weekStr);
				j++;
            }
			
			Log.d("week", weekInt.toString());
			ScheduleData schedule = new ScheduleData(mint_list[0], mint_list[1], weekInt, mint_list[3], mint_list[4], mint_list[5], mint_list[6], GCMDevUID);
			// Takes the state of the first pair with the same MID and removes that pair, so later
			// schedules scan a shorter list. A schedule with no pair keeps the state the
			// constructor gave it.
			for (int i=0;i<ScheduleOpenStatusList.size();i++) {
				if(schedule.Schedule_MID==ScheduleOpenStatusList.get(i)[0]){
					schedule.Schedule_onoff=ScheduleOpenStatusList.get(i)[1];
					ScheduleOpenStatusList.remove(i);
					break;
				}
			}
			
			if(mDatabaseManager==null){
				mDatabaseManager = new DatabaseManager(ScheduleSettingActivity.this);
			}
			ScheduleData mScheduleData =mDatabaseManager.getScheduleDataByUidAndMid(schedule.getSchedule_UID(),schedule.getSchedule_MID());
			
			// Not stored yet, so the device's version is inserted as it is.
			if(mScheduleData==null){
				Glog.E("toco", "UpScheuduleDate------mScheduleData==null");
				mScheduleData=schedule;
				
				mDatabaseManager.addDeviceSchedule(schedule);
			}else{
				Glog.E("toco", "UpScheuduleDate------mScheduleData!=null");
				mScheduleData.setIntSchedule_Week(schedule.getStringSchedule_Week());
				mScheduleData.setSchedule_end_Hour(schedule.getSchedule_end_Hour());
				mScheduleData.setSchedule_end_Minute(schedule.getSchedule_end_Minute());
				mScheduleData.setSchedule_MID(schedule.getSchedule_MID());
				mScheduleData.setSchedule_UID(schedule.getSchedule_UID());
				mScheduleData.setSchedule_Type(schedule.getSchedule_Type());
				mScheduleData.setSchedule_onoff(schedule.getSchedule_onoff());
				mScheduleData.setSchedule_Stat_Hour(schedule.getSchedule_Stat_Hour());
				mScheduleData.setSchedule_Stat_Minute(schedule.getSchedule_Stat_Minute());
				
				mDatabaseManager.updateDeviceSchedule(mScheduleData.getSchedule_UID(),mScheduleData.getSchedule_MID(),mScheduleData);
			}
			Glog.E("toco", "UpScheuduleDate------schedule.Schedule_MID:"+schedule.Schedule_MID);
			// The stored record is added, so rows show the locally saved name.
			mSchedule.add(mScheduleData);
		}
		// The button is hidden even when no schedules came back. An empty list then shows the
		// adapter's add row instead.
		add_time.setVisibility(View.GONE);
		Glog.E("toco", "UpScheuduleDate------mSchedule.size():"+mSchedule.size());
		showProgressDialog(false);
	}
	/**
	 * Returns the day bit value 2^i when numder is 1 and i is 0 to 6, and 0 otherwise. For example
	 * (1,3) gives 8, and (0,3) gives 0.
	 */
	private int toIntBinary(int numder,int i){
		int index = 0;
			switch (numder) {
			case 1:
				switch (i) {
				case 0:
					index = 1;
					break;
				case 1:
					index = 2;
					break;
				case 2:
					index = 4;
					break;
				case 3:
					index = 8;
					break;
				case 4:
					index = 16;
					break;
				case 5:
					index = 32;
					break;
				case 6:
					index = 64;
					break;
					
				default:
					break;
				}
				break;
			default:
				break;
			}
		return index;
	}
	
	
	
	/**
	 * This screen uses only receiveAccessoryAll. The other listener callbacks do nothing here.
	 */
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
		
	}
	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] accessorys, boolean isLastCMD) {
		// The dialog is dismissed before the null check, so an empty reply still clears the
		// spinner.
		dismissProgressDialog();
		if (accessorys!=null) {
			// The reply holds every accessory of the type; the one with this screen's AID is used.
			// It is a new object, so the control handle is attached again before any send.
			for (Accessory acc : accessorys)
				if (acc.getAID() == CurrentAID)
					CurrentAccessory = acc;
			CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
			
			// The list is rebuilt before sync, so the switch map is refilled from the new entries.
			UpScheuduleDate();
			adapter.sync();
		}
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] accessorys) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int cmd,
			byte[] _N_DataInfo, boolean isLastCMD) {
	}
	@Override
	public void receive_30_Device_Report() {
	}

	@Override
	public void receiveDeleteAccessory(String uid, int cmd, int[] AID_List) {
		
	}	
	@Override
	public void receive_29_DevVer(String uid) {
		
	}
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushdData) {
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushdData) {
	}


	@Override
	protected void onDestroy() {
		// Clears the listener only if this activity still holds it, so a screen that registered
		// later keeps its callbacks.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) {
			mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows open the editor only in edit mode. Outside it, each row is driven by its switch.
		if (isEditMode) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			bundle.putInt("index", position);
			bundle.putString("dev_uid", GCMDevUID);
			// The editor gets the MID, and returns it with the Uid in its result for the database
			// lookup.
			bundle.putInt("MID", mSchedule.get(position).Schedule_MID);
			
			intent.putExtras(bundle);
			intent.setClass(ScheduleSettingActivity.this, ScheduleSettingTimeActivity_New.class);
			ScheduleSettingActivity.this.startActivityForResult(intent, REQUEST_CODE_Schedule_EDIT);		
		}
	}

	/**
	 * Set from the launch extras. Passed to the editor when adding a schedule.
	 */
	private ClassCode mClassCode = null;
	
	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.imgbtn_bar_left:
			finish();
			break;
		case R.id.txt_bar_right:
			// Edit mode can only be entered when there is at least one schedule to edit.
			if(!mSchedule.isEmpty()){
				isEditMode = !isEditMode;
				UIRefresh();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data or no extras is ignored for both request codes.
		if (data != null) {
			if(data.getExtras()!=null){
				Bundle bundle = data.getExtras();
				switch (requestCode) {
				case REQUEST_CODE_Schedule_ADD:
					switch (resultCode) {
					case RESULT_OK:
						int Mid = bundle.getInt("MID");
						String uid = bundle.getString("Uid");
						
						if(mDatabaseManager==null){
							mDatabaseManager = new DatabaseManager(ScheduleSettingActivity.this);
						}
						// Looks up a stored record by the Uid and MID the editor returned.
						ScheduleData schedule =mDatabaseManager.getScheduleDataByUidAndMid(uid,Mid);
						
						// Nothing stored: the schedule is built from the editor's extras, gets the
						// lowest free MID, starts switched on, and belongs to this screen's
						// device.
						if(schedule==null){
							schedule = new ScheduleData();
							schedule.Schedule_name = bundle.getString("Name");
							schedule.Schedule_MID = getScheduleMid();
							schedule.Schedule_Type = bundle.getInt("type");
							schedule.Schedule_Stat_Hour = bundle.getInt("StatHour");
							schedule.Schedule_Stat_Minute = bundle.getInt("StatMinute");
							schedule.Schedule_end_Hour = bundle.getInt("endHour");
							schedule.Schedule_end_Minute = bundle.getInt("endMinute");
							schedule.Schedule_Week = bundle.getIntArray("WeekDay");
							schedule.Schedule_onoff =1;
							schedule.Schedule_UID = GCMDevUID;
							Glog.E("toco", "--REQUEST_CODE_Schedule_ADD--schedule==null---");
						}else{
							Glog.E("toco", "--REQUEST_CODE_Schedule_ADD--schedule!=null---size():"+mSchedule.size());
							Glog.E("toco", "--REQUEST_CODE_Schedule_ADD--schedule!=null---getScheduleMid():"+getScheduleMid());
							// A stored record is given the lowest free MID and switched on. The
							// database row is updated under the old Uid and MID.
							schedule.setSchedule_MID(getScheduleMid());
							schedule.setSchedule_onoff(1);
							mDatabaseManager.updateDeviceSchedule(uid,Mid,schedule);
						}
						
						mSchedule.add(schedule);
						
						// The full list, including the new entry, is sent to the accessory before
						// the rows are redrawn.
						sendSchedule();
						adapter.sync();
					// RESULT_OK falls through to here and stops, so both outcomes leave this
					// switch in the same place.
					case RESULT_CANCELED:
						break;
					default:
						break;
					}
					break;
					
				case REQUEST_CODE_Schedule_EDIT:
					switch (resultCode) {
					case RESULT_OK:
						int Mid = bundle.getInt("MID");
						String uid = bundle.getString("Uid");
						
						if(mDatabaseManager==null){
							mDatabaseManager = new DatabaseManager(ScheduleSettingActivity.this);
						}
						ScheduleData schedule =mDatabaseManager.getScheduleDataByUidAndMid(uid,Mid);
						
						// Nothing stored: the schedule is rebuilt from the extras and keeps the
						// MID the editor returned.
						if(schedule==null){
							schedule = new ScheduleData();
							schedule.Schedule_name = bundle.getString("Name");
							schedule.Schedule_MID = bundle.getInt("MID");
							schedule.Schedule_Type = bundle.getInt("type");
							schedule.Schedule_Stat_Hour = bundle.getInt("StatHour");
							schedule.Schedule_Stat_Minute = bundle.getInt("StatMinute");
							schedule.Schedule_end_Hour = bundle.getInt("endHour");
							schedule.Schedule_end_Minute = bundle.getInt("endMinute");
							schedule.Schedule_Week = bundle.getIntArray("WeekDay");
							schedule.Schedule_onoff =1;
							schedule.Schedule_UID = GCMDevUID;
							Glog.E("toco", "--REQUEST_CODE_Schedule_EDIT--schedule==null---");
						}else{
							Glog.E("toco", "--REQUEST_CODE_Schedule_EDIT--schedule!=null---");
						}
						
						// The position comes from indexOf, so it depends on how ScheduleData
						// defines equality. The entry is replaced at that position so the list
						// order is kept.
						int index =mSchedule.indexOf(schedule);
						Glog.E("toco", "--REQUEST_CODE_Schedule_EDIT--index:---"+index);
						// An empty list just takes the edited schedule as its only entry.
						if(mSchedule.size()>0){
							mSchedule.remove(index);
							mSchedule.add(index,schedule);
						}else{
							mSchedule.add(schedule);
						}
						Glog.E("toco", "--REQUEST_CODE_Schedule_EDIT--size:---"+mSchedule.size());
						
						sendSchedule();
						adapter.sync();
					case RESULT_CANCELED:
						break;
					default:
						break;
					}
					break;
					
				default:
					break;
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns the smallest MID from 1 upward that no entry in mSchedule uses. For example, MIDs
	 * [1,2,4] give 3 and [2,1] give 3. The result does not depend on list order.
	 */
	private int getScheduleMid(){
		int mid=1;
		boolean used=true;
		// After each clash the scan starts again from the top with mid raised by one. This is why
		// a late clash is still checked against earlier entries.
		while(used){
			used=false;
			for (ScheduleData scheduleData : mSchedule) {
				if(mid==scheduleData.Schedule_MID){
					mid+=1;
					used=true;
					break;
				}
			}
		}
		return mid;
	}
	
	
	/**
	 * The right button reads OK in edit mode and Edit otherwise. sync redraws the rows so they
	 * show the matching controls.
	 */
	private void UIRefresh() {
		if (isEditMode) {
			showRightButton(true, this, "OK");
		} else {
			showRightButton(true, this, "Edit");
		}
		
		adapter.sync();
	}
	
	/**
	 * Converts every entry of mSchedule into a seven-int record and a [MID, on/off] pair, then
	 * sends them in three steps. First the records go immediately. After 500 ms the phone's
	 * current weekday, hour and minute follow, and after 1200 ms the on/off pairs. Both lists are
	 * built before any send, so later changes to mSchedule do not alter what the delayed steps
	 * send.
	 */
	private void sendSchedule(){
		List<int[]> switch_list = new ArrayList<int[]>();
		List<int[]> ScheduleOpenStatusList = new ArrayList<int[]>();
		//temp=[Schedule_MID,Schedule_Type,WeekDay,StatHour,Stat_Minute,end_Hour,end_Minute];
		for (ScheduleData sdd : mSchedule) {
			int [] temp = new int[7];
			int [] OpenStatusTemp = new int[2];
			int Week=0;
			// Summing the per-day values rebuilds the mask only because each slot holds 0 or its
			// own distinct bit. For example [1,0,4,0,0,0,0] gives 5.
			for (int i = 0; i < sdd.Schedule_Week.length; i++) {
				Week=Week+sdd.Schedule_Week[i];
			}
			
			int n=0;
			// The MID is sent as its absolute value, both here and in the on/off pair below.
			temp[n++]=Math.abs(sdd.Schedule_MID);
			temp[n++]=sdd.Schedule_Type;
			temp[n++]=Week;
			temp[n++]=sdd.Schedule_Stat_Hour;
			temp[n++]=sdd.Schedule_Stat_Minute;
			temp[n++]=sdd.Schedule_end_Hour;
			temp[n++]=sdd.Schedule_end_Minute;
			switch_list.add(temp);
			
			n=0;
			OpenStatusTemp[n++]=Math.abs(sdd.Schedule_MID);
			OpenStatusTemp[n++]=sdd.Schedule_onoff;
			ScheduleOpenStatusList.add(OpenStatusTemp);
		}
		try {
			// If this throws, neither delayed send is scheduled.
			CurrentAccessory.setFragranceScheduleData(switch_list);
			CurrentAccessory.sendFragranceSchedule();
			
			final List<int[]> mScheduleOpenStatusList = ScheduleOpenStatusList; 
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The clock sync uses the phone's local time. Time.weekDay counts from 0 for
					// Sunday.
					Time t = new Time();
					t.setToNow();
					int hour = t.hour;
					int minute = t.minute;
					int weekDay = t.weekDay;
					try {
						CurrentAccessory.sendFragranceScheduleSync(weekDay,hour,minute);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}, 500);
			
			// Posted 700 ms after the clock sync, so the three sends reach the accessory spaced
			// apart.
			mHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				try {
						CurrentAccessory.setFragranceScheduleOpenStatus(mScheduleOpenStatusList);
						CurrentAccessory.sendFragranceScheduleOpenStatus();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
    			}
    		}, 500+700);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a single schedule's on/off change. It starts from the accessory's current state list
	 * and changes the first pair with a matching MID in place. A new pair is added only when that
	 * list is empty, so a MID missing from a non-empty list is sent unchanged.
	 */
	public void setFanScheduleOpenStatus(int mid,int onoff){
		List<int[]> indexOpenStatus = new ArrayList<int[]>();
		try {
			indexOpenStatus = CurrentAccessory.getFragranceScheduleOpenStatus();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		if(!indexOpenStatus.isEmpty()) {
			for (int[] index : indexOpenStatus) {
				if (index[0]==mid) {
					index[1]=onoff;
					break;
				}
			}
		} else {
			indexOpenStatus.add(new int[] {mid,onoff});
		}
		
		try {
			// The control handle is attached again before sending, as in the other send paths.
			CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
			CurrentAccessory.setFragranceScheduleOpenStatus(indexOpenStatus);
			CurrentAccessory.sendFragranceScheduleOpenStatus();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/*刪除鬧鐘*/
	private void deleteDialog(final int position){
		// Reuses the add-device dialog: the first button shows the prompt and the schedule's name,
		// and the second acts as OK.
		final Dialog_Add_Device dialog_add_device2 = new Dialog_Add_Device(this);
		dialog_add_device2.show();
		
		final Button btn_qrcode2 = (Button) dialog_add_device2.findViewById(R.id.btn_QRCode);
		final Button btn_lanserch2 = (Button) dialog_add_device2.findViewById(R.id.btn_lanserch);
		final Button btn_cancel2 = (Button) dialog_add_device2.findViewById(R.id.btn_cancel);

		btn_qrcode2.setText(getString(R.string.control_text_6)+mSchedule.get(position).getSchedule_name());
		btn_lanserch2.setText(getString(R.string.ok));
		
		btn_lanserch2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_add_device2.dismiss();
				
				// The entry's times and state are zeroed and the whole list is sent while it is
				// still there, so the accessory gets the cleared record. Only then is the entry
				// removed from the database and the list.
				mSchedule.get(position).Schedule_Stat_Hour=0;
				mSchedule.get(position).Schedule_Stat_Minute=0;
				mSchedule.get(position).Schedule_end_Hour=0;
				mSchedule.get(position).Schedule_end_Minute=0;
				mSchedule.get(position).Schedule_onoff=0;
				sendSchedule();
				
				deleteSchedule(mSchedule.get(position));
				
				mSchedule.remove(position);		
				
				// The delete icon shows only in edit mode, so toggling here leaves edit mode when
				// the last schedule goes.
				if(mSchedule.isEmpty()){
					add_time.setVisibility(View.VISIBLE);
					isEditMode = !isEditMode;
				}
				UIRefresh();
				
			}
		});
		
		btn_cancel2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_add_device2.dismiss();
			}
		});
	}

	/*刪除鬧鐘*/
	private void deleteSchedule(ScheduleData mScheduleData) {
		if(mDatabaseManager==null){
			mDatabaseManager = new DatabaseManager(ScheduleSettingActivity.this);
		}
		mDatabaseManager.deleteDeviceScheduleByUidAndMID(mScheduleData.getSchedule_UID(),mScheduleData.getSchedule_MID());
	}
	
	
	/**
	 * Renders mSchedule, or a single add row when the list is empty. mSelectedMap holds each
	 * schedule's switch state, keyed by its MID as a string.
	 */
	private class Schedule_SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private Map<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();    

		public Schedule_SearchResultListAdapter(LayoutInflater pLayoutInflater) {
			mInflater = pLayoutInflater;
			setSelectData();
		}
		
		/**
		 * Adds or overwrites an entry per schedule with state 1 meaning on. It never removes keys,
		 * so MIDs of deleted schedules stay in the map.
		 */
		private void setSelectData() {
			for (ScheduleData scheduleData : mSchedule) {
				boolean isOn = false;
				if (scheduleData.Schedule_onoff==1) {
					isOn = true;
				}
				mSelectedMap.put(String.valueOf(scheduleData.Schedule_MID), isOn);
			}
		}
		
		/**
		 * Refreshes the switch states from the list and redraws every row.
		 */
		public void sync() {
			setSelectData();
			notifyDataSetChanged();
		}
		
		//控制設備鬧鐘開關
		public void setScheduleIsOnOff(int mid,int onoff) {
			// Updates only the first schedule with this MID and sends nothing by itself.
			for (ScheduleData scheduleData : mSchedule) {
				if(mid==scheduleData.Schedule_MID){
					scheduleData.Schedule_onoff=onoff;
					break;
				}
			}
		}
		
		/**
		 * Fades in over 200 ms after a 500 ms delay. The next method is the matching fade-out.
		 */
		private Animation getAlphaInAnimation() {
	        final AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
	        alphaIn.setDuration(200);
	        alphaIn.setStartOffset(500);
	        
	        return alphaIn;
	    }
	    
	    private Animation getAlphaOutAnimation() {
	        final AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
	        alphaOut.setDuration(200);
	        alphaOut.setStartOffset(500);
	        
	        return alphaOut;
	    }

		@Override
		public int getCount() {
			// An empty list still reports one row, so the add row is shown.
			if (mSchedule.size() == 0) {
				return 1;
			}
			
			return mSchedule.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the add row: with an empty list, position 0 equals the size.
			if (position == mSchedule.size()) {
				return null;
			}
			
			return mSchedule.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
			View curView = convertView;
			
			// --------------------------------------------------------------- 沒有鬧鐘
			if (mSchedule.size() == 0) {
				// The add row is inflated again on each call, and its tap opens the editor with
				// the add request code.
				curView = mInflater.inflate(R.layout.device_schedule_result_itm_addbtn, parent, false);
				FrameLayout schedule_add = (FrameLayout)curView.findViewById(R.id.schedule_add);
				schedule_add.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						
						bundle.putString("dev_uid", GCMDevUID);
						bundle.putShort("dev_classcode",(short) mClassCode.getValue());				
						
						intent.putExtras(bundle);
						intent.setClass(ScheduleSettingActivity.this, ScheduleSettingTimeActivity_New.class);
						ScheduleSettingActivity.this.startActivityForResult(intent, REQUEST_CODE_Schedule_ADD);
					}
				});
			} else {
				final ScheduleData scheduleData = mSchedule.get(position);
				
				String schedule_time="";
				// ------------------------------------------------------------ 鬧鐘時間
				if (scheduleData.Schedule_Stat_Hour >= 12) {
					// (h + 11) % 12 + 1 turns 24-hour hours into 12-hour ones: 0 gives 12, 12
					// gives 12, and 13 gives 1. So 13:05 shows as "1:05PM" and 0:30 as "12:30AM".
					schedule_time = schedule_time + ((scheduleData.Schedule_Stat_Hour + 11) % 12 + 1) 	+ ":";
					
					if (scheduleData.Schedule_Stat_Minute < 10) {
						schedule_time = schedule_time + "0";
					}
					
					schedule_time = schedule_time + scheduleData.Schedule_Stat_Minute + "PM";
				} else {
					schedule_time = schedule_time + ((scheduleData.Schedule_Stat_Hour + 11) % 12 + 1) + ":";
					
					if (scheduleData.Schedule_Stat_Minute < 10) {
						schedule_time = schedule_time + "0";
					}
					
					schedule_time = schedule_time + scheduleData.Schedule_Stat_Minute + "AM";
				}
				
				schedule_time = schedule_time + " - ";
				
				if (scheduleData.Schedule_end_Hour >= 12) {
					schedule_time = schedule_time + ((scheduleData.Schedule_end_Hour + 11) % 12 + 1) + ":";
					
					if (scheduleData.Schedule_end_Minute < 10) {
						schedule_time = schedule_time + "0";
					}
					
					schedule_time = schedule_time + scheduleData.Schedule_end_Minute + "PM";
				} else {
					schedule_time = schedule_time + ((scheduleData.Schedule_end_Hour + 11) % 12 + 1) + ":";
					
					if (scheduleData.Schedule_end_Minute < 10) {
						schedule_time = schedule_time + "0";
					}
					
					schedule_time = schedule_time + scheduleData.Schedule_end_Minute + "AM";
				}
				ViewHolder holder;
				
				// Row 0 is always inflated fresh, and so is any row given a recycled add-row
				// layout, which has no ViewHolder tag.
				if (position == 0) {
					curView = mInflater.inflate(R.layout.device_schedule_result_itm, parent, false);

					holder = new ViewHolder();
					
					holder.txt_schedule_name = (TextView) curView.findViewById(R.id.txt_schedule_name);
					holder.txt_schedule_time = (TextView) curView.findViewById(R.id.txt_schedule_time);
					holder.txt_schedule_onoff_week = (TextView) curView.findViewById(R.id.txt_schedule_onoff_week);
					holder.txt_schedule_dev_type = (TextView) curView.findViewById(R.id.txt_schedule_dev_type);
					holder.imageView_schedule_del = (ImageView) curView.findViewById(R.id.imageView_schedule_del);				
					holder.img_schedule_edit =	(ImageView) curView.findViewById(R.id.img_schedule_edit);
					holder.lay_schedule_body = (LinearLayout) curView.findViewById(R.id.lay_schedule_body);
					holder.switch_schedule_onoff = (ShSwitchView) curView.findViewById(R.id.switch_schedule_onoff);

					curView.setTag(holder);
				} else {
					if (curView == null || curView.getTag() == null) {
						curView = mInflater.inflate(R.layout.device_schedule_result_itm, parent, false);
	
						holder = new ViewHolder();
						
						holder.txt_schedule_name = (TextView) curView.findViewById(R.id.txt_schedule_name);
						holder.txt_schedule_time = (TextView) curView.findViewById(R.id.txt_schedule_time);
						holder.txt_schedule_onoff_week = (TextView) curView.findViewById(R.id.txt_schedule_onoff_week);
						holder.txt_schedule_dev_type = (TextView) curView.findViewById(R.id.txt_schedule_dev_type);
						holder.imageView_schedule_del = (ImageView) curView.findViewById(R.id.imageView_schedule_del);				
						holder.img_schedule_edit =	(ImageView) curView.findViewById(R.id.img_schedule_edit);
						holder.lay_schedule_body = (LinearLayout) curView.findViewById(R.id.lay_schedule_body);
						holder.switch_schedule_onoff = (ShSwitchView) curView.findViewById(R.id.switch_schedule_onoff);
	
						curView.setTag(holder);
					} else {
						holder = (ViewHolder) curView.getTag();
					}
				}
				
				// Edit mode swaps the switch for the delete and edit icons.
				if (isEditMode) {
					holder.imageView_schedule_del.setVisibility(View.VISIBLE);
					holder.switch_schedule_onoff.setVisibility(View.GONE);
					holder.img_schedule_edit.setVisibility(View.VISIBLE);
				} else {
					holder.imageView_schedule_del.setVisibility(View.GONE);
					holder.img_schedule_edit.setVisibility(View.GONE);
					holder.switch_schedule_onoff.setVisibility(View.VISIBLE);
				}
				
				holder.txt_schedule_name.setText(scheduleData.getSchedule_name());	// Name
				holder.txt_schedule_time.setText(schedule_time);	// Time
				String show_week="";
				// Adds the name of each day whose slot holds a single day bit. Zero slots add
				// nothing, so [1,0,4,0,0,0,0] shows the Sunday and Tuesday names.
				for (int i = 0; i < scheduleData.Schedule_Week.length; i++) {
					show_week=show_week+toBinary(scheduleData.Schedule_Week[i]);
				}
				holder.txt_schedule_onoff_week.setText("on "+show_week);
				holder.txt_schedule_dev_type.setVisibility(View.GONE);
				
				holder.imageView_schedule_del.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteDialog(position);
					}
				});
				
				try {
					// A MID missing from the map makes the unboxing throw. The exception is caught
					// and the switch keeps its current state.
					holder.switch_schedule_onoff.setOn(mSelectedMap.get(String.valueOf(scheduleData.Schedule_MID)));	
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				// The listener is set again on each bind, so a recycled row acts on the schedule
				// it currently shows.
				holder.switch_schedule_onoff.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
					@Override
					public void onSwitchStateChange(boolean isOn) {
						try {
							mSelectedMap.put(String.valueOf(scheduleData.Schedule_MID), isOn);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						
						// Switching on resends the full schedule set, on/off pairs included.
						// Switching off sends only this schedule's state through
						// setFanScheduleOpenStatus.
						if(isOn){
							setScheduleIsOnOff(scheduleData.Schedule_MID,1);
							sendSchedule();
						}else{
							setScheduleIsOnOff(scheduleData.Schedule_MID,0);
							setFanScheduleOpenStatus(scheduleData.Schedule_MID, 0);
						}
						notifyDataSetChanged();
					}
				});
			}
			
			return curView;
	    }
		
		/**
		 * Writes the value in binary, then reads those digits as a decimal number to pick a day.
		 * For example 4 is "100", which reads as 100 and names Tuesday. Values that are not a
		 * single bit from 1 to 64 give an empty string.
		 */
		private String toBinary(int numder) {
			String index = "";
			int temp=Integer.parseInt(Integer.toBinaryString(numder), 10);
		    	switch (temp) {
				case 1:
					index+=getString(R.string.weekly_Sun);
					break;
				case 10:
					index+=getString(R.string.weekly_Mon);
					break;
				case 100:
					index+=getString(R.string.weekly_Tue);
					break;
				case 1000:
					index+=getString(R.string.weekly_Wed);
					break;
				case 10000:
					index+=getString(R.string.weekly_Thu);
					break;
				case 100000:
					index+=getString(R.string.weekly_Fri);
					break;
				case 1000000:
					index+=getString(R.string.weekly_Sat);
					break;
				default:
					break;
				}
			return index ;
		}
		

		/**
		 * Caches a row's subviews as its tag, so recycled rows skip the lookups.
		 */
		public final class ViewHolder {
			public TextView txt_schedule_name;
			public TextView txt_schedule_time;
			public TextView txt_schedule_onoff_week;
			public TextView txt_schedule_dev_type;
			public ImageView imageView_schedule_del;
			public ImageView img_schedule_edit;
			public ShSwitchView switch_schedule_onoff;
			public LinearLayout lay_schedule_body;
		}
	}
	
}
