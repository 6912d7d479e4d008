/*
 * Screen for creating or editing one device schedule: a name, a start and end time picked on two
 * time pickers, and a set of weekdays chosen in SelectWeekActy. onCreate picks the schedule held
 * in mSchendu, either an entry of ScheduleSettingActivity.mSchedule or a new one, and every picker
 * change, weekday result and save reads or writes that one object. Saving checks the times and
 * days, writes the schedule to the local database through DatabaseManager, and returns its fields
 * to the caller as RESULT_OK extras. The back button returns RESULT_FIRST_USER with no data.
 */
package com.tutk.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

public class ScheduleSettingTimeActivity_New extends GiSherlockActivity{
	private LinearLayout layout_setDay;
	private EditText editName;
	private TimePicker timePicker_schedule_time_star ,
					   timePicker_schedule_time_end;
	private TextView textDay,
					 stat_time_text,
					 end_time_text;
					 
					 
	private String GCMDevUID;
	/**
	 * -1 means a new schedule; otherwise it holds the position passed as "index", which is handed
	 * on to SelectWeekActy.
	 */
	private int indexNum = -1;
	/**
	 * The schedule being edited; the pickers, the weekday result and seveData all work on this one
	 * object.
	 */
	private ScheduleData mSchendu;
	/**
	 * Request code used when starting SelectWeekActy; onActivityResult only handles this code.
	 */
	private final int REQUEST_CODE_Schedule_ADD = 0;
	/**
	 * Created on first use in saveSQL.
	 */
	private DatabaseManager	mDatabaseManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		showRightButton(true, mOnClickListener, getResources().getText(
				R.string.save).toString());
		showLeftImageButton(true, mOnClickListener, R.drawable.btn_back_n);
		title.setText("Schedule");
		setContentView(R.layout.acty_schedule_new);
		Bundle bundle =	getIntent().getExtras();
		GCMDevUID = bundle.getString("dev_uid");
		// With an "index" extra the screen edits the schedule at that position in
		// ScheduleSettingActivity.mSchedule; without it a new schedule is built for the device in
		// "dev_uid".
		if(bundle.containsKey("index")){
			this.indexNum = bundle.getInt("index");
			mSchendu = ScheduleSettingActivity.mSchedule.get(indexNum);
		}else{
			mSchendu =  new ScheduleData();
			mSchendu.setSchedule_UID(GCMDevUID);
			// A new schedule is stored under MID 0, which no device schedule has; ScheduleSettingActivity
			// then moves that row to the next free MID.
			int mID = 0;
			mSchendu.setSchedule_MID(mID);
			// Type 3 lets a new schedule pass the type check in seveData, which rejects types
			// below 1.
			mSchendu.Schedule_Type = 3;
		}
		// findView runs after mSchendu is set because it fills the labels and the name field from
		// it.
		findView();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.imgbtn_bar_left:
				// RESULT_FIRST_USER with no intent tells the caller nothing was saved, unlike the
				// RESULT_OK sent by seveData.
				ScheduleSettingTimeActivity_New.this.setResult(RESULT_FIRST_USER);
				finish();
				break;
			case R.id.txt_bar_right:
				seveData();
				break;
			case R.id.stat_time_text:
				startTime();
				break;
			case R.id.end_time_text:
				endTime();
				break;	
			case R.id.layout_setDay:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The index is forwarded only when editing, so SelectWeekActy sees the same
				// new-or-edit state as this screen.
				if (ScheduleSettingTimeActivity_New.this.indexNum != -1) {
					bundle.putInt(
						"index",
						ScheduleSettingTimeActivity_New.this.indexNum);
				}
				bundle.putString(
					"dev_uid",
					ScheduleSettingTimeActivity_New.this.GCMDevUID);
				intent.putExtras(bundle);
				// SelectWeekActy edits the days of ScheduleSettingActy.mSchendu.
				ScheduleSettingActy.mSchendu = mSchendu;
				intent.setClass(ScheduleSettingTimeActivity_New.this,SelectWeekActy.class);
				// The chosen days come back in onActivityResult under "WeekDay".
				startActivityForResult(intent, REQUEST_CODE_Schedule_ADD);
				break;	
			}
		}
	};
	
	private void findView() {
		
		layout_setDay =(LinearLayout)findViewById(R.id.layout_setDay);
		layout_setDay.setOnClickListener(mOnClickListener);
		textDay =(TextView)findViewById(R.id.textDay);
		stat_time_text =(TextView)findViewById(R.id.stat_time_text);
		end_time_text =(TextView)findViewById(R.id.end_time_text);
		
		stat_time_text.setOnClickListener(mOnClickListener);
		end_time_text.setOnClickListener(mOnClickListener);
		editName = (EditText) findViewById(R.id.editName);
		timePicker_schedule_time_star = (TimePicker)findViewById(R.id.stat_time);
		timePicker_schedule_time_end = (TimePicker)findViewById(R.id.end_time);
		// Each change on a picker updates its label and writes the 24-hour values into mSchendu at
		// once, so seveData never has to read the pickers.
		timePicker_schedule_time_star.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String Time = "";
				if(hourOfDay >= 12){
					// (hour + 11) % 12 + 1 maps 24-hour to 12-hour: 0 gives 12, 12 gives 12, 13
					// gives 1; minutes under 10 get a leading zero, so 13:05 shows as "1:05PM".
					Time = Time +((hourOfDay + 11) % 12 + 1) +":";
					if(minute < 10){
						Time = Time +'0';
					}
					Time = Time + minute +"PM";
				}else{
					Time = Time + ((hourOfDay + 11) % 12 + 1) + ":";
					if(minute < 10){
						Time = Time +'0';
					}
					Time = Time + minute +"AM";
				}
				stat_time_text.setText(Time);
				mSchendu.Schedule_Stat_Hour = hourOfDay;
				mSchendu.Schedule_Stat_Minute = minute;
			}
		});
		timePicker_schedule_time_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				String Time = "";
				if(hourOfDay >= 12){
					Time = Time +((hourOfDay + 11) % 12 + 1) +":";
					if(minute < 10){
						Time = Time +'0';
					}
					Time = Time + minute +"PM";
				}else{
					Time = Time + ((hourOfDay + 11) % 12 + 1) + ":";
					if(minute < 10){
						Time = Time +'0';
					}
					Time = Time + minute +"AM";
				}
				end_time_text.setText(Time);
				mSchendu.Schedule_end_Hour = hourOfDay;
				mSchendu.Schedule_end_Minute = minute;
			}
		});
		// Shows the stored times in the same h:mmAM/PM form the picker listeners use, then the
		// name and the weekday names.
		if(mSchendu != null){
			String Time = "";
			if(mSchendu.Schedule_Stat_Hour >= 12){
				Time = Time +((mSchendu.Schedule_Stat_Hour + 11) % 12 + 1) +":";
				if(mSchendu.Schedule_Stat_Minute < 10){
					Time = Time +'0';
				}
				Time = Time + mSchendu.Schedule_Stat_Minute +"PM";
			}else{
				Time = Time + ((mSchendu.Schedule_Stat_Hour + 11) % 12 + 1) + ":";
				if(mSchendu.Schedule_Stat_Minute < 10){
					Time = Time +'0';
				}
				Time = Time + mSchendu.Schedule_Stat_Minute +"AM";
			}
			stat_time_text.setText(Time);
			String Time2 = "";
			if(mSchendu.Schedule_end_Hour >= 12){
				Time2 = Time2 +((mSchendu.Schedule_end_Hour + 11) % 12 + 1) +":";
				if(mSchendu.Schedule_end_Minute < 10){
					Time2 = Time2 +'0';
				}
				Time2 = Time2 + mSchendu.Schedule_end_Minute +"PM";
			}else{
				Time2 = Time2 + ((mSchendu.Schedule_end_Hour + 11) % 12 + 1) + ":";
				if(mSchendu.Schedule_end_Minute < 10){
					Time2 = Time2 +'0';
				}
				Time2 = Time2 + mSchendu.Schedule_end_Minute +"AM";
			}
			end_time_text.setText(Time2);
			
			editName.setText(mSchendu.Schedule_name);
			String DayTime = "";
			// Weekday names are joined with no separator; entries that are zero or have more than
			// one bit set add nothing.
			for(int i = 0 ; i < mSchendu.Schedule_Week.length ; i++){
				DayTime = DayTime +toBinary(mSchendu.Schedule_Week[i]);
			}
			textDay.setText(DayTime);
		}
	}
	
	// Maps a single-bit weekday flag (bit 0 = Sunday) to the weekday's name.
	private String toBinary(int number) {
        String Day = "";
		// The binary digits are read back as a decimal number so the switch can match them: 4
		// becomes "100", then 100, which selects Tuesday.
		String str_bin = Integer.toBinaryString(number);
        int bin = Integer.parseInt(str_bin, 10);
        switch (bin) {
        case 1:
        	Day = Day + getString(R.string.weekly_Sun);
            break;
        case 10:
        	Day = Day + getString(R.string.weekly_Mon);
        	break;
        case 100:
        	Day = Day + getString(R.string.weekly_Tue);
        	break;
        case 1000:
        	Day = Day + getString(R.string.weekly_Wed);
        	break;
        case 10000:
        	Day = Day + getString(R.string.weekly_Thu);
        	break;
        case 100000:
        	Day = Day + getString(R.string.weekly_Fri);
        	break;
        case 1000000:
        	Day = Day + getString(R.string.weekly_Sat);
        	break;
        default:
            break;
        }
        return Day;
    }
	
	/**
	 * Toggles the start picker. Opening it hides the end picker and highlights the start label in
	 * blue; closing it only hides it and turns the label black.
	 */
	private void startTime(){
		if(timePicker_schedule_time_star.getVisibility() != View.VISIBLE){
			timePicker_schedule_time_star.setVisibility(View.VISIBLE);
			stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.bg_color_login_line_blue));
			end_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
			timePicker_schedule_time_end.setVisibility(View.GONE);
			// A start of 0:00 is taken as not set yet: the picker's current time is copied into
			// mSchendu and the label, since making the picker visible fires no change event.
			if(mSchendu.Schedule_Stat_Hour == 0 && mSchendu.Schedule_Stat_Minute == 0){
				int iHour = timePicker_schedule_time_star.getCurrentHour();
				int iMin =timePicker_schedule_time_star.getCurrentMinute();
				String Time = "";
				if(iHour >= 12){
					Time = Time +((iHour + 11) % 12 + 1) +":";
					if(iMin < 10){
						Time = Time +'0';
					}
					Time = Time + iMin +"PM";
				}else{
					Time = Time + ((iHour + 11) % 12 + 1) + ":";
					if(iMin < 10){
						Time = Time +'0';
					}
					Time = Time + iMin +"AM";
				}
				stat_time_text.setText(Time);
				mSchendu.Schedule_Stat_Hour = iHour;
				mSchendu.Schedule_Stat_Minute = iMin;
			}
		}else{
			timePicker_schedule_time_star.setVisibility(View.GONE);
			stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
		}
	}
	
	/**
	 * Same toggle as startTime, for the end picker and the end fields of mSchendu.
	 */
	private void endTime(){
		if(timePicker_schedule_time_end.getVisibility() != View.VISIBLE){
			timePicker_schedule_time_end.setVisibility(View.VISIBLE);
			timePicker_schedule_time_star.setVisibility(View.GONE);
			stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
			end_time_text.setTextColor(ContextCompat.getColor(this, R.color.bg_color_login_line_blue));
			if(mSchendu.Schedule_end_Hour == 0 && mSchendu.Schedule_end_Minute == 0){
				int iHour = timePicker_schedule_time_end.getCurrentHour();
				int iMin =timePicker_schedule_time_end.getCurrentMinute();
				String Time = "";
				if(iHour >= 12){
					Time = Time +((iHour + 11) % 12 + 1) +":";
					if(iMin < 10){
						Time = Time +'0';
					}
					Time = Time + iMin +"PM";
				}else{
					Time = Time + ((iHour + 11) % 12 + 1) + ":";
					if(iMin < 10){
						Time = Time +'0';
					}
					Time = Time + iMin +"AM";
				}
				end_time_text.setText(Time);
				mSchendu.Schedule_end_Hour = iHour;
				mSchendu.Schedule_end_Minute = iMin;
			}
		}else{
			timePicker_schedule_time_end.setVisibility(View.GONE);
			end_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
		}
	}
	
	/**
	 * Writes mSch to the local database keyed by its UID and MID: inserts a new row when none
	 * matches, otherwise copies every field onto the stored row and updates it.
	 */
	private void saveSQL(ScheduleData mSch){
		if (mDatabaseManager == null)
			mDatabaseManager = new DatabaseManager(this);
			// Only the DatabaseManager creation above depends on the null check; the lookup and
			// write below always run despite the indentation.
			Glog.E("toco","saveSQL------"+mSch.getSchedule_MID());
			ScheduleData mScheduleData = mDatabaseManager.getScheduleDataByUidAndMid(mSch.getSchedule_UID(),mSch.getSchedule_MID());
			if (mScheduleData == null) {
				Glog.E("toco","saveSQL------mScheduleData==null");
				mScheduleData = new ScheduleData();
				// The week is passed across in its string form; the same field list is copied in
				// both branches, so a new field must be added to both.
				mScheduleData.setIntSchedule_Week(mSch.getStringSchedule_Week());
				mScheduleData.setSchedule_end_Hour(mSch.getSchedule_end_Hour());
				mScheduleData.setSchedule_end_Minute(mSch.getSchedule_end_Minute());
				mScheduleData.setSchedule_MID(mSch.getSchedule_MID());
				mScheduleData.setSchedule_name(mSch.getSchedule_name());
				mScheduleData.setSchedule_UID(mSch.getSchedule_UID());
				mScheduleData.setSchedule_Type(mSch.getSchedule_Type());
				mScheduleData.setSchedule_onoff(mSch.getSchedule_onoff());
				mScheduleData.setSchedule_Stat_Hour(mSch.getSchedule_Stat_Hour());
				mScheduleData.setSchedule_Stat_Minute(mSch.getSchedule_Stat_Minute());
				mDatabaseManager.addDeviceSchedule(mScheduleData);
			} else {
				Glog.E("toco","saveSQL------mScheduleData!=null");
				mScheduleData.setIntSchedule_Week(mSch.getStringSchedule_Week());
				mScheduleData.setSchedule_end_Hour(mSch.getSchedule_end_Hour());
				mScheduleData.setSchedule_end_Minute(mSch.getSchedule_end_Minute());
				mScheduleData.setSchedule_MID(mSch.getSchedule_MID());
				mScheduleData.setSchedule_name(mSch.getSchedule_name());
				mScheduleData.setSchedule_UID(mSch.getSchedule_UID());
				mScheduleData.setSchedule_Type(mSch.getSchedule_Type());
				mScheduleData.setSchedule_onoff(mSch.getSchedule_onoff());
				mScheduleData.setSchedule_Stat_Hour(mSch.getSchedule_Stat_Hour());
				mScheduleData.setSchedule_Stat_Minute(mSch.getSchedule_Stat_Minute());
				
				mDatabaseManager.updateDeviceSchedule(mScheduleData.getSchedule_UID(),
						mScheduleData.getSchedule_MID(), mScheduleData);
			}
	}
	
	/**
	 * Checks run in order: end after start, at least one weekday, a type of 1 or more; each
	 * failure shows a toast and keeps the screen open.
	 */
	private void seveData(){
		// Times become minutes since midnight for the comparison: 9:30 is 570 and 17:00 is 1020,
		// so that pair passes, while equal times fail.
		int Schedule_Stat_Time = (mSchendu.Schedule_Stat_Hour*60) + mSchendu.Schedule_Stat_Minute;
		int Schedule_end_Time =(mSchendu.Schedule_end_Hour*60) + mSchendu.Schedule_end_Minute;
		// The name is read from the field here, trimmed, because nothing else copies it into
		// mSchendu.
		mSchendu.setSchedule_name(editName.getText().toString().trim());
		if(Schedule_end_Time > Schedule_Stat_Time){
			int howDay = 0;
			// Days count as chosen when the week entries sum above zero.
			for(int i = 0 ; i < mSchendu.Schedule_Week.length ; i++){
				howDay = howDay +mSchendu.Schedule_Week[i];
			}
			if(howDay > 0){
				if(mSchendu.Schedule_Type <1){
					Toast.makeText(this, "Choose type", Toast.LENGTH_SHORT).show();
				}else{
					// The database write happens before the result is built, so the caller
					// receives the same MID that was stored; a new schedule still carries MID 0 at
					// this point.
					saveSQL(mSchendu);
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("Name",mSchendu.Schedule_name);
					mBundle.putString("Uid",mSchendu.getSchedule_UID());
					mBundle.putInt("MID",mSchendu.Schedule_MID);
					mBundle.putInt("StatHour",mSchendu.Schedule_Stat_Hour);
					mBundle.putInt("StatMinute",mSchendu.Schedule_Stat_Minute);
					mBundle.putInt("endHour",mSchendu.Schedule_end_Hour);
					mBundle.putInt("endMinute",mSchendu.Schedule_end_Minute);
					mBundle.putInt("type",mSchendu.Schedule_Type);
					mBundle.putIntArray("WeekDay", mSchendu.Schedule_Week);
					intent.putExtras(mBundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			}else{
				Toast.makeText(this, "Choose a week day", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "Cannot set schedoule, end time must be greater than start time", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no intent or no extras leave the week unchanged.
		if (data != null && data.getExtras() != null) {
			Bundle mBundle = data.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_Schedule_ADD:
				// The returned array replaces the whole week, and the label is rebuilt from it the
				// same way findView does.
				mSchendu.Schedule_Week = mBundle.getIntArray("WeekDay");
				String Time = "";
				for(int i =0 ; i < mSchendu.Schedule_Week.length ; i++){
					Time = Time + toBinary(mSchendu.Schedule_Week[i]);
				}
				textDay.setText(Time);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
