/*
 * Shows a week grid of time blocks for one light or plug accessory behind a gateway, and lets the
 * user edit them. On creation it reads the device UID, class code and accessory ID from the
 * intent, makes itself the gateway's sensor listener and asks the accessory for its data. The
 * reply arrives in receive_27_28_Only_N_DataInfo, which merges it into AllDeviceList and calls
 * UpScheuduleDate. UpScheuduleDate rebuilds the static mSchedule list from the accessory's
 * schedule rows and draws one block per schedule per chosen day. The Edit button's result sends
 * the whole list back to the device. A tapped block's result first replaces that entry in
 * mSchedule, then sendDayangSchedule writes the list back in the same row layout.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

public class Schedule_Activity extends GiSherlockActivity implements OnClickListener, IRegisterGatewaySensorListener
{
	private View mBarView;
	/**
	 * Request codes for the two child screens: SCHEDULE_IO for the Edit button, SCHEDULE_TWO for a
	 * tapped block; onActivityResult switches on them.
	 */
	public static final int SCHEDULE_IO = 1;
	public static final int SCHEDULE_TWO = 2;
	private ImageView imgApple2;
	private LinearLayout mLinearLayout;
	private RelativeLayout layout;
	String GCMDevUID;
	int CurrentAID;
	int CurrentAccType;
	Accessory CurrentAccessory;
	/**
	 * Static, so it is shared beyond this instance; UpScheuduleDate clears and refills it, and the
	 * index given to the block editor is a position in this list.
	 */
	public static List<ScheduleData> mSchedule = new ArrayList<ScheduleData>();
	/**
	 * Pixels per dp, used to turn minutes into pixels so that one minute of schedule is one dp of
	 * height.
	 */
	float density;
	ClassCode classcode;
	private ImageButton bar_left_text_btn;
	private TextView txtActionBarRight;

	int mScreenHeight, mScreenWidth;
	final int MaxNumder = 1440;
	/**
	 * Stays null unless the class code is a light or plug, which is why onRestart and onDestroy
	 * test it.
	 */
	TUTK_Gateway mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showRightButton(true, this, "Edit");
		showLeftImageButton(true, this, R.drawable.btn_back_n);
		title.setText("Schedule");
		setContentView(R.layout.activity_schedule);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		density = getResources().getDisplayMetrics().density;
		layout = (RelativeLayout) findViewById(R.id.schedule_relative);

		// Hidden again by UpScheuduleDate once the schedule rows have been read.
		showProgressDialog(true);
		if (getIntent() != null)
		{
			Bundle bundle = getIntent().getExtras();
			GCMDevUID = bundle.getString("dev_uid");
			classcode = ClassCode.map(bundle.getShort("dev_classcode"));
			CurrentAID = bundle.getInt("AID");

			Log.d("getIntent", " dev_uid = " + GCMDevUID + " dev_classcode = " + classcode + " AID = " + CurrentAID);

			// Only light and plug class codes send a query here; for any other code nothing is
			// requested and mDevice stays null.
			switch (classcode)
			{
			case TUTK_Light:
			case Light_1_Dayang:
			case Light_2_Dayang:
			case TUTK_Plug:
			case Plug_1_Dayang:
			case Plug_2_Dayang:
				mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);
				// Taking the gateway's delegate makes the CMD27 reply arrive in this activity's
				// receive_27_28_Only_N_DataInfo.
				mDevice.delegate_Gateway_Sensor = this;
				CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
				// The accessory sends through the gateway's control object, so this must be set
				// before sendCMD27QueryFunction.
				CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
				try
				{
					CurrentAccessory.sendCMD27QueryFunction();
				}
				catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				}
				this.showProgressDialog(true, 30000);
				break;
			default:
				break;

			}

		}

	}

	@Override
	protected void onRestart()
	{
		// Redraws from the accessory's current data each time the screen returns to the
		// foreground. A light or plug takes the gateway's replies back from the schedule list and
		// is asked again, as in onCreate; the reply redraws with what the list saved.
		UpScheuduleDate();
		if (mDevice != null)
		{
			mDevice.delegate_Gateway_Sensor = this;
			CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
			try
			{
				CurrentAccessory.sendCMD27QueryFunction();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if this screen still owns the delegate, so a screen that registered later
		// keeps its own.
		if (mDevice != null && mDevice.delegate_Gateway_Sensor == this)
		{
			mDevice.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back closes the screen with a slide-out animation; the event is still passed on to
			// the superclass below.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the accessory's schedule rows into mSchedule, then clears the grid and adds one sized
	 * and placed block per schedule for each chosen day.
	 */
	private void UpScheuduleDate()
	{
		mSchedule.clear();
		// Looked up again because receive_27_28_Only_N_DataInfo replaces
		// AllDeviceList.mAccessoryList with the merged result, so the earlier reference may be
		// stale.
		CurrentAccessory = AllDeviceList.getAccByUIDAID(GCMDevUID, CurrentAID);
		List<int[]> list = new ArrayList<int[]>();
		try
		{
			// Each row is [MID, week bitmask, start hour, start minute, end hour, end minute];
			// sendDayangSchedule writes the same layout.
			list = CurrentAccessory.getFanScheduleData();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		ScheduleData schedu;
		for (int[] data : list)
		{
			// Walks the binary digits from the lowest bit, and slot j gets 1<<j when bit j is set.
			// Example: mask 5 is "101", giving week {1,0,4,0,0,0,0}. The seven slots only cover
			// masks of up to seven bits.
			String temp = Integer.toBinaryString(data[1]);
			int[] week = new int[7];
			int j = 0;
			for (int i = temp.length(); i > 0; i--)
			{
				String index = temp.substring(i - 1, i);
				week[j] = toIntBinary(Integer.parseInt(index), j);
				Log.d("week", week[j] + "  --  " + index + "  --  " + temp);
				j++;
			}
			Log.d("week", week.toString());
			schedu = new ScheduleData(data[2], data[3], data[4], data[5], week, GCMDevUID, data[0]);
			mSchedule.add(schedu);
		}
		showProgressDialog(false);

		layout.removeAllViews();
		layout.requestLayout();
		for (ScheduleData sd : mSchedule)
		{
			// Minutes since midnight. Example: 08:30 to 10:00 gives 510 and 600, so the block is
			// 90 minutes tall.
			int statTime = sd.Schedule_Stat_Hour * 60 + sd.Schedule_Stat_Minute;
			int endTime = sd.Schedule_end_Hour * 60 + sd.Schedule_end_Minute;
			int mHeight = endTime - statTime;

			for (int j = 0; j < sd.Schedule_Week.length; j++)
			{
				int week = sd.Schedule_Week[j];
				if (week != 0)
				{
					mBarView = View.inflate(this, R.layout.image_itm, null);
					imgApple2 = (ImageView) mBarView.findViewById(R.id.img_schedule);
					ViewGroup.LayoutParams para = imgApple2.getLayoutParams();
					// Height is minutes times density, and each column is an eighth of the screen
					// width less 3 px for a gap.
					para.height = (int) (mHeight * density);
					para.width = (mScreenWidth / 8) - 3;

					imgApple2.setLayoutParams(para);
					imgApple2.setScaleType(ScaleType.FIT_XY);
					imgApple2.setImageResource(R.drawable.btn_bg_s);
					// The tag carries the schedule's MID; the tap handler uses the captured
					// ScheduleData instead.
					imgApple2.setTag(sd.Schedule_MID);
					// indexOf matches by UID and MID through ScheduleData.equals, so the first
					// entry with that pair gives the index.
					showUserInfo(imgApple2, sd, mSchedule.indexOf(sd));
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// Column comes from the day's bit: Monday (2) maps to column 2, so its left
					// edge is 2/8 of the width; column 0 is never used for a block.
					lp1.leftMargin = mScreenWidth / 8 * toBinary(week);
					// Top edge is the start minute in dp, so a 510-minute start sits 510 dp down
					// the grid.
					lp1.topMargin = (int) (statTime * density);

					// 把组件添加到布局中
					layout.addView(mBarView, lp1);
					layout.requestLayout();

					Log.d("123", statTime + "  " + endTime + "  " + mHeight + "  " + week + "  " + toBinary(week));
					
				}
			}
		}

	}

	/**
	 * Tapping a block opens the time editor for that schedule and expects a SCHEDULE_TWO result
	 * carrying the same MID.
	 */
	private void showUserInfo(final ImageView image, final ScheduleData toUser, final int index)
	{
		image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putString("dev_uid", GCMDevUID);
				bundle.putInt("MID", toUser.Schedule_MID);
				intent.putExtras(bundle);
				intent = intent.setClass(Schedule_Activity.this, ScheduleSettingTimeActivity.class);
				Schedule_Activity.this.startActivityForResult(intent, SCHEDULE_TWO);

			}
		});
	}

	/**
	 * Reads the value's binary digits as a decimal number and maps single-bit values to grid
	 * columns. Example: 8 is "1000", read as 1000, giving column 4. Zero or a value with several
	 * bits set returns 0.
	 */
	private int toBinary(int numder)
	{
		int index = 0;
		switch (Integer.parseInt(Integer.toBinaryString(numder), 10))
		{
		case 1:
			index = 1;
			break;
		case 10:
			index = 2;
			break;
		case 100:
			index = 3;
			break;
		case 1000:
			index = 4;
			break;
		case 10000:
			index = 5;
			break;
		case 100000:
			index = 6;
			break;
		case 1000000:
			index = 7;
			break;

		default:
			break;
		}
		return index;

	}

	/**
	 * Returns the bit value 1<<i for a set digit at position i from 0 to 6, and 0 for a clear
	 * digit or a position out of that range.
	 */
	private int toIntBinary(int numder, int i)
	{
		int index = 0;

		if (numder == 1)
		{
			switch (i)
			{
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

		}

		return index;

	}

	/**
	 * One on/off time window with its days, where Schedule_Week slot i holds 1<<i or 0 and Sunday
	 * is slot 0.
	 */
	public static class ScheduleData
	{
		public int Schedule_Type;
		public int Schedule_Index;
		public int Schedule_Stat_Hour = 0;
		public int Schedule_Stat_Minute = 0;
		public int Schedule_end_Hour = 0;
		public int Schedule_end_Minute = 0;
		public int[] Schedule_Week =
		{ 0, 0, 0, 0, 0, 0, 0 };
		public String Schedule_UID;
		public int Schedule_MID;

		public ScheduleData(int schedule_Stat_Hour, int schedule_Stat_Minute, int schedule_end_Hour,
				int schedule_end_Minute, int[] schedule_Week, String schedule_UID, int schedule_MID)
		{
			super();
			Schedule_Stat_Hour = schedule_Stat_Hour;
			Schedule_Stat_Minute = schedule_Stat_Minute;
			Schedule_end_Hour = schedule_end_Hour;
			Schedule_end_Minute = schedule_end_Minute;
			Schedule_Week = schedule_Week;
			Schedule_UID = schedule_UID;
			Schedule_MID = schedule_MID;

		}

		public ScheduleData()
		{
		}

		/**
		 * Two entries are equal when their UID and MID match, whatever their times or days.
		 * indexOf relies on this, and the cast assumes a ScheduleData argument.
		 */
		@Override
		public boolean equals(Object o)
		{
			ScheduleData obj = (ScheduleData) o;

			return this.Schedule_UID.equals(obj.Schedule_UID) && this.Schedule_MID == obj.Schedule_MID;
		}
	};

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType)
	{

	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD)
	{

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys)
	{

	}

	/**
	 * The gateway's reply to sendCMD27QueryFunction: its data is merged into the global accessory
	 * list, then the grid is rebuilt from it.
	 */
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD)
	{
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList,
				amount, _N_DataInfo);

		UpScheuduleDate();

	}

	@Override
	public void receive_30_Device_Report()
	{

	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aid)
	{

	}

	@Override
	public void receive_29_DevVer(String uid)
	{

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
	{

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.imgbtn_bar_left:
			this.finish();
			break;
		case R.id.txt_bar_right:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", GCMDevUID);
			// Passes the class code as its numeric value so the child can rebuild it with
			// ClassCode.map, as onCreate does.
			bundle.putShort("dev_classcode", (short) classcode.getValue());
			bundle.putInt("AID", CurrentAID);
			intent.putExtras(bundle);
			intent.setClass(this, ScheduleSettingActivity.class);
			startActivityForResult(intent, SCHEDULE_IO);
			break;
		}

	}

	/**
	 * Turns mSchedule back into rows in the layout UpScheuduleDate reads, stores them on the
	 * accessory, and sends them to the device.
	 */
	private void sendDayangSchedule()
	{

		List<int[]> index = new ArrayList<int[]>();
		for (ScheduleData sdd : mSchedule)
		{
			int schedule[] = new int[6];
			int Week = 0;
			for (int i = 0; i < sdd.Schedule_Week.length; i++)
			{
				// Each slot holds 0 or its own bit value, so the sum equals the bitmask:
				// {1,0,4,0,0,0,0} adds up to 5.
				Week += sdd.Schedule_Week[i];
			}
			schedule[0] = Math.abs(sdd.Schedule_MID);
			schedule[1] = Week;
			schedule[2] = sdd.Schedule_Stat_Hour;
			schedule[3] = sdd.Schedule_Stat_Minute;
			schedule[4] = sdd.Schedule_end_Hour;
			schedule[5] = sdd.Schedule_end_Minute;
			Log.d("week", "schedule = " + schedule[1]);
			index.add(schedule);
		}

		try
		{
			CurrentAccessory.setFanScheduleData(index);
			CurrentAccessory.sendFanSchedule();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * A tapped block's edit replaces that single entry in mSchedule before sending. The Edit
	 * button's result sends mSchedule as it stands.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		Bundle bundle;
		switch (requestCode)
		{
		case SCHEDULE_IO:
			switch (resultCode)
			{
			case RESULT_OK:
				sendDayangSchedule();
				break;
			default:
				break;
			}
			break;
		case SCHEDULE_TWO:
			switch (resultCode)
			{
			case RESULT_OK:
				bundle = data.getExtras();
				// The edited entry is rebuilt from the extras, and its UID and MID are what let
				// indexOf find the old one.
				ScheduleData schedule = new ScheduleData();
				schedule.Schedule_end_Hour = bundle.getInt("endHour");
				schedule.Schedule_end_Minute = bundle.getInt("endMinute");
				schedule.Schedule_Stat_Hour = bundle.getInt("StatHour");
				schedule.Schedule_Stat_Minute = bundle.getInt("StatMinute");
				schedule.Schedule_Week = bundle.getIntArray("WeekDay");
				schedule.Schedule_UID = GCMDevUID;
				schedule.Schedule_MID = bundle.getInt("MID");				
				// Removing and reinserting at the same index keeps the list order. When the
				// removal left the list empty, the entry is simply appended.
				int ind = mSchedule.indexOf(schedule);
				mSchedule.remove(ind);
				if (mSchedule.size() > 0)
				{
					mSchedule.add(ind, schedule);
				}
				else
				{
					mSchedule.add(schedule);
				}
				sendDayangSchedule();
				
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
