/*
 * A screen for creating or editing one schedule: two TimePickers set the start and end times,
 * seven day toggles set the week values, and light and fan toggles set the type code. onCreate
 * reads the intent extras and either copies an entry from Schedule_Activity.mSchedule or starts a
 * blank ScheduleData. Only then does it call findView, which needs both the inflated layout and
 * mSchendu. findView binds the views, wires the listeners and paints the current state, and every
 * later picker or toggle change is written straight into mSchendu. Saving checks mSchendu and
 * returns its fields in a result Intent, while both back paths return result code 1 with no data.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.dev.ClassCode;

public class ScheduleSettingTimeActivity extends GiSherlockActivity implements View.OnClickListener{
    private TimePicker timePicker_schedule_time_star;
    private TimePicker timePicker_schedule_time_end;
    private TextView end_time_text;
    private TextView stat_time_text;
    private String schedule_time_star="0:0";
    private String schedule_time_end="0:0";
    private ClassCode mClassCode = ClassCode.UNKNOWN;
    private LinearLayout toggleBtn_weekly_Sun;
    private LinearLayout toggleBtn_weekly_Mon;
    private LinearLayout toggleBtn_weekly_Tue;
    private LinearLayout toggleBtn_weekly_Wed;
    private LinearLayout toggleBtn_weekly_Thu;
    private LinearLayout toggleBtn_weekly_Fri;
    private LinearLayout toggleBtn_weekly_Sat;
    private LinearLayout toggleBtn_type_fan;
    private LinearLayout toggleBtn_type_light;
    private boolean[] weekly_data = new boolean[7];
    private int[] weekly_data_n = new int[7];
    private String GCMDevUID;
    private String GCMDevMID;
    /**
     * The working schedule on this screen. The picker listeners and the toggles write into it, and
     * the save path reads it.
     */
    private ScheduleData mSchendu;
    /**
     * The position in Schedule_Activity.mSchedule when an existing entry is edited. It stays 0 for
     * a new entry.
     */
    private int  index;
    private ImageView sundey_img;
    private ImageView mondey_img;
    private ImageView tuesdey_img;
    private ImageView wednesdey_img;
    private ImageView thursdey_img;
    private ImageView fridey_img;
    private ImageView saturdey_img;
    private LinearLayout layout_fan;
    private ImageView fan_img;
    private ImageView light_img;
    /**
     * Must run after setContentView and after mSchendu is assigned, because it looks up views and
     * writes to mSchendu straight away.
     */
    private  void findView(){
        timePicker_schedule_time_star = (TimePicker)findViewById(R.id.stat_time);
        timePicker_schedule_time_end = (TimePicker)findViewById(R.id.end_time);
        stat_time_text = (TextView) findViewById(R.id.stat_time_text);
        end_time_text = (TextView) findViewById(R.id.end_time_text);

        toggleBtn_weekly_Sun = (LinearLayout) findViewById(R.id.sunday);
        toggleBtn_weekly_Mon = (LinearLayout) findViewById(R.id.monday);
        toggleBtn_weekly_Tue = (LinearLayout) findViewById(R.id.tuseday);
        toggleBtn_weekly_Wed = (LinearLayout) findViewById(R.id.wednesday);
        toggleBtn_weekly_Thu = (LinearLayout) findViewById(R.id.thursday);
        toggleBtn_weekly_Fri = (LinearLayout) findViewById(R.id.friday);
        toggleBtn_weekly_Sat = (LinearLayout) findViewById(R.id.saturday);

        toggleBtn_type_fan = (LinearLayout) findViewById(R.id.linearlayout_fan);
        toggleBtn_type_light = (LinearLayout) findViewById(R.id.linearlayout_light);
        layout_fan = (LinearLayout) findViewById(R.id.layout_fan);
            layout_fan.setVisibility(View.GONE);
            // The type is forced to 3 before the display switch at the end of this method reads
            // it. So the screen always opens with both the light and fan images shown, which
            // replaces any type copied in onCreate.
            mSchendu.setSchedule_Type(3);

        sundey_img = (ImageView) findViewById(R.id.sundey_img);
        mondey_img = (ImageView) findViewById(R.id.mondey_img);
        tuesdey_img = (ImageView) findViewById(R.id.tusedey_img);
        wednesdey_img = (ImageView) findViewById(R.id.wednesdey_img);
        thursdey_img = (ImageView) findViewById(R.id.thursdey_img);
        fridey_img = (ImageView) findViewById(R.id.fridey_img);
        saturdey_img = (ImageView) findViewById(R.id.saturdey_img);
        fan_img = (ImageView) findViewById(R.id.fan_img);
        light_img = (ImageView) findViewById(R.id.light_img);

        // The schedule keeps the 24-hour value and the label shows a 12-hour form. Hours 12-23
        // get PM and 0-11 get AM, with hours 0 and 12 shown as 12: 13:05 shows "1:05PM", 9:07
        // shows "9:07AM".
        timePicker_schedule_time_star.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int hour, int min) {
                // Each change on the picker updates both the label and mSchendu, so the saved
                // start is whatever the picker last showed.
                String str = "";
                if (hour >= 12) {
                    str += ((hour + 11) % 12 + 1)+":";
                    if (min < 10) {
                        str += "0";
                    }
                    str += min + "PM";

                } else {
                    str += ((hour + 11) % 12 + 1) + ":";

                    if (min < 10) {
                        str += "0";
                    }
                    str += min + "AM";
                }
                stat_time_text.setText(str);
                // The hour stored here is 0-23, the same value the save check turns into minutes.
                mSchendu.setSchedule_Stat_Hour(hour);
                mSchendu.setSchedule_Stat_Minute(min);
            }
        });
        // Uses the same formatting as the start listener, but fills the end label and the end
        // fields.
        timePicker_schedule_time_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int hour, int min) {
                String str = "";
                if (hour >= 12) {
                    str += ((hour + 11) % 12 + 1)+":";
                    if (min < 10) {
                        str += "0";
                    }
                    str += min + "PM";

                } else {
                    str += ((hour + 11) % 12 + 1) + ":";

                    if (min < 10) {
                        str += "0";
                    }
                    str += min + "AM";
                }
                end_time_text.setText(str);
                mSchendu.setSchedule_end_Hour(hour);
                mSchendu.setSchedule_end_Minute(min);
            }
        });
        // Tapping the label opens its picker and hides the other one; tapping it again while open
        // just hides it.
        stat_time_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(timePicker_schedule_time_star.getVisibility() != View.VISIBLE){
                    timePicker_schedule_time_star.setVisibility(View.VISIBLE);
                    timePicker_schedule_time_end.setVisibility(View.GONE);
                    // A stored 0:00 counts as unset. On opening, the picker's current time is
                    // copied into the label and mSchendu, so a picker showing 14:30 makes the
                    // start 14:30 without any drag. A real midnight start is treated the same way.
                    if(mSchendu.getSchedule_Stat_Hour() == 0 && mSchendu.getSchedule_Stat_Minute() == 0){
                        int iHour = timePicker_schedule_time_star.getCurrentHour();
                        int iMin = timePicker_schedule_time_star.getCurrentMinute();
                        String str = "";
                        if (iHour >= 12) {
                            str += ((iHour + 11) % 12 + 1)+":";
                            if (iMin < 10) {
                                str += "0";
                            }
                            str += iMin + "PM";

                        } else {
                            str += ((iHour + 11) % 12 + 1) + ":";

                            if (iMin < 10) {
                                str += "0";
                            }
                            str += iMin + "AM";
                        }
                        stat_time_text.setText(str);
                        mSchendu.setSchedule_Stat_Hour(iHour);
                        mSchendu.setSchedule_Stat_Minute(iMin);

                    }
                }else{
                    timePicker_schedule_time_star.setVisibility(View.GONE);
                }
            }
        });
        end_time_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(timePicker_schedule_time_end.getVisibility() != View.VISIBLE){
                    timePicker_schedule_time_end.setVisibility(View.VISIBLE);
                    timePicker_schedule_time_star.setVisibility(View.GONE);
                    // Same as the start label: an end of 0:00 takes the end picker's current time
                    // when the picker is opened.
                    if(mSchendu.getSchedule_end_Hour() == 0 && mSchendu.getSchedule_end_Minute() == 0){
                        int iHour = timePicker_schedule_time_end.getCurrentHour();
                        int iMin = timePicker_schedule_time_end.getCurrentMinute();
                        String str = "";
                        if (iHour >= 12) {
                            str += ((iHour + 11) % 12 + 1)+":";
                            if (iMin < 10) {
                                str += "0";
                            }
                            str += iMin + "PM";

                        } else {
                            str += ((iHour + 11) % 12 + 1) + ":";

                            if (iMin < 10) {
                                str += "0";
                            }
                            str += iMin + "AM";
                        }
                        end_time_text.setText(str);
                        mSchendu.setSchedule_end_Hour(iHour);
                        mSchendu.setSchedule_end_Minute(iMin);
                    }
                }else{
                    timePicker_schedule_time_end.setVisibility(View.GONE);
                }
            }
        });


        // The activity itself handles the day and type taps, in onClick, picking the case by view
        // id.
        toggleBtn_weekly_Sun.setOnClickListener(this);
        toggleBtn_weekly_Mon.setOnClickListener(this);
        toggleBtn_weekly_Tue.setOnClickListener(this);
        toggleBtn_weekly_Wed.setOnClickListener(this);
        toggleBtn_weekly_Thu.setOnClickListener(this);
        toggleBtn_weekly_Fri.setOnClickListener(this);
        toggleBtn_weekly_Sat.setOnClickListener(this);

        toggleBtn_type_fan.setOnClickListener(this);
        toggleBtn_type_light.setOnClickListener(this);
        // Paints the stored start and end times, the chosen days and the type onto the labels and
        // check images.
        if(mSchendu !=null){
            String str = "";
            // Uses the same 12-hour labelling as the picker listeners, so a stored 0:00, as on a
            // new entry, shows as 12:00AM.
            if (mSchendu.getSchedule_Stat_Hour() >= 12) {
                str += ((mSchendu.getSchedule_Stat_Hour() + 11) % 12 + 1)+":";
                if (mSchendu.getSchedule_Stat_Minute() < 10) {
                    str += "0";
                }
                str += mSchendu.getSchedule_Stat_Minute() + "PM";

            } else {
                str += ((mSchendu.getSchedule_Stat_Hour() + 11) % 12 + 1) + ":";

                if (mSchendu.getSchedule_Stat_Minute() < 10) {
                    str += "0";
                }
                str += mSchendu.getSchedule_Stat_Minute() + "AM";
            }
            stat_time_text.setText(str);

            String str1 = "";
            if (mSchendu.getSchedule_end_Hour() >= 12) {
                str1 += ((mSchendu.getSchedule_end_Hour() + 11) % 12 + 1)+":";
                if (mSchendu.getSchedule_end_Minute() < 10) {
                    str1 += "0";
                }
                str1 += mSchendu.getSchedule_end_Minute() + "PM";

            } else {
                str1 += ((mSchendu.getSchedule_end_Hour() + 11) % 12 + 1) + ":";

                if (mSchendu.getSchedule_end_Minute() < 10) {
                    str1 += "0";
                }
                str1 += mSchendu.getSchedule_end_Minute() + "AM";
            }
            end_time_text.setText(str1);

            // each day is stored as its own bit value; the binary digits read as decimal identify the day
            for (int  i = 0;i<mSchendu.getSchedule_Week().length;i++){
                String weekStr = Integer.toBinaryString(mSchendu.getSchedule_Week()[i]);
                switch (Integer.parseInt(weekStr, 10)) {
                    case 1:
                        sundey_img.setVisibility(View.VISIBLE);
                        break;
                    case 10:
                        mondey_img.setVisibility(View.VISIBLE);
                        break;
                    case 100:
                        tuesdey_img.setVisibility(View.VISIBLE);
                        break;
                    case 1000:
                        wednesdey_img.setVisibility(View.VISIBLE);
                        break;
                    case 10000:
                        thursdey_img.setVisibility(View.VISIBLE);
                        break;
                    case 100000:
                        fridey_img.setVisibility(View.VISIBLE);
                        break;
                    case 1000000:
                        saturdey_img.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            // Because the type was set to 3 earlier in this method, this switch shows both images.
            // The other codes map light to 1 and fan to 2, with 0 for neither.
            switch (mSchendu.getSchedule_Type()) {
                case 0:
                    light_img.setVisibility(View.GONE);
                    fan_img.setVisibility(View.GONE);
                    break;
                case 1:
                    light_img.setVisibility(View.VISIBLE);
                    fan_img.setVisibility(View.GONE);
                    break;
                case 2:
                    light_img.setVisibility(View.GONE);
                    fan_img.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    light_img.setVisibility(View.VISIBLE);
                    fan_img.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRightButton(true, this, this.getResources().getText(R.string.save).toString());
        showLeftImageButton(true, this,R.drawable.btn_back_n);
        title.setText("Schedule");
        // The content view must be set before findView looks up the views.
        this.setContentView(R.layout.activity_schedule_sting);
        Bundle bundle = this.getIntent().getExtras();
        GCMDevMID = bundle.getString("dev_uid");
        mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
        // With "index", the entry at that position in Schedule_Activity.mSchedule is edited.
        // Without it, a fresh ScheduleData with all-zero times and days is filled in.
        if(bundle.containsKey("index")){
            index = bundle.getInt("index");
            // The constructor copies the plain fields but shares the entry's week array reference.
            // So the day toggles on this screen write into that list entry's array directly.
            Schedule_Activity.ScheduleData s = Schedule_Activity.mSchedule.get(index);
            mSchendu = new ScheduleData(s.Schedule_MID, s.Schedule_Type, s.Schedule_Week, s.Schedule_Stat_Hour, s.Schedule_Stat_Minute, s.Schedule_end_Hour, s.Schedule_end_Minute, s.Schedule_UID);
        }else{
            // A new entry starts with UID null, MID 0, both times at 0:00, all seven days at 0 and
            // on/off at 1.
            mSchendu = new ScheduleData();
        }

        // Runs last because it writes to mSchendu and needs the views from setContentView.
        this.findView();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                setResult(1);
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txt_bar_right:
                // Times become minutes since midnight for the comparison. 8:30 gives 510 and 17:00
                // gives 1020, so a 8:30 to 17:00 schedule passes. Equal times, or an end after
                // midnight such as 22:00 to 1:00 (1320 to 60), are rejected.
                int State = mSchendu.getSchedule_Stat_Hour() * 60 + mSchendu.getSchedule_Stat_Minute();
                int End = mSchendu.getSchedule_end_Hour() * 60 + mSchendu.getSchedule_end_Minute();
                if(End > State) {
                    int Week = 0;
                    // A chosen day holds 1 to 64 and an unchosen one holds 0, so a positive sum
                    // means at least one day is chosen. All seven days give 127.
                    for (int i = 0; i < mSchendu.getSchedule_Week().length; i++) {
                        Week+=mSchendu.getSchedule_Week()[i];
                    }
                    if(Week > 0){
                        // Type 0 means neither light nor fan is chosen, so saving stops here with
                        // the screen still open.
                        if (mSchendu.getSchedule_Type() < 1){
                            Toast.makeText(this, "Choose type", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent();
                        Bundle budle = new Bundle();
                        // The caller gets the MID, both times, the type and the week array of bit
                        // values under these keys. The UID and name are not included.
                        budle.putInt("MID", mSchendu.getSchedule_MID());
                        budle.putInt("StatHour", mSchendu.getSchedule_Stat_Hour());
                        budle.putInt("StatMinute", mSchendu.getSchedule_Stat_Minute());
                        budle.putInt("endHour", mSchendu.getSchedule_end_Hour());
                        budle.putInt("endMinute", mSchendu.getSchedule_end_Minute());
                        budle.putInt("type", mSchendu.getSchedule_Type());
                        budle.putIntArray("WeekDay", mSchendu.getSchedule_Week());
                        intent.putExtras(budle);
                        // RESULT_OK is set only after all three checks pass. Any failed check
                        // shows a toast and leaves the screen open.
                        ScheduleSettingTimeActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Toast.makeText(this, "Choose a week day", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "Cannot set schedoule, end time must be greater than start time", Toast.LENGTH_SHORT).show();
                }

                break;

            // Light and fan act as two bits of the type, light 1 and fan 2. Turning the fan on
            // while the light is on gives 3; turning it off while the light stays on gives 1;
            // turning it off with the light off gives 0.
            case R.id.linearlayout_fan:
                if(fan_img.getVisibility() != View.VISIBLE){
                    fan_img.setVisibility(View.VISIBLE);
                    if(light_img.getVisibility() == View.VISIBLE){
                        mSchendu.setSchedule_Type(3);
                    }else{
                        mSchendu.setSchedule_Type(2);
                    }
                }
                else{
                    fan_img.setVisibility(View.GONE);
                    if(light_img.getVisibility() == View.VISIBLE){
                        mSchendu.setSchedule_Type(1);
                    }else{
                        mSchendu.setSchedule_Type(0);
                    }
                }
                break;

            // Mirrors the fan case: the light on with the fan off gives 1, and the light off with
            // the fan still on gives 2.
            case R.id.linearlayout_light:
                if(light_img.getVisibility() != View.VISIBLE){
                    light_img.setVisibility(View.VISIBLE);
                    if(fan_img.getVisibility() == View.VISIBLE){
                        mSchendu.setSchedule_Type(3);
                    }else{
                        mSchendu.setSchedule_Type(1);
                    }
                }
                else{
                    light_img.setVisibility(View.GONE);
                    if(fan_img.getVisibility() == View.VISIBLE){
                        mSchendu.setSchedule_Type(2);
                    }else{
                        mSchendu.setSchedule_Type(0);
                    }
                }
                break;

            // Each day toggle flips its check image and writes 1 << index into its slot, or 0 when
            // cleared. Monday is index 1 with 0x0002 and Saturday is index 6 with 0x0040. The
            // image visibility holds the toggle state, so it has to stay in step with the array.
            case R.id.monday:
                if(mondey_img.getVisibility() != View.VISIBLE){
                    mondey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[1] = 0x0002;
                }
                else{
                    mondey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[1] = 0x0000;
                }
                break;

            case R.id.tuseday:
                if(tuesdey_img.getVisibility() != View.VISIBLE){
                    tuesdey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[2] = 0x0004;
                }
                else{
                    tuesdey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[2] = 0x0000;
                }
                break;

            case R.id.wednesday:
                if(wednesdey_img.getVisibility() != View.VISIBLE){
                    wednesdey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[3] = 0x0008;
                }
                else{
                    wednesdey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[3] = 0x0000;
                }
                break;

            case R.id.thursday:
                if(thursdey_img.getVisibility() != View.VISIBLE){
                    thursdey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[4] = 0x0010;
                }
                else{
                    thursdey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[4] = 0x0000;
                }
                break;

            case R.id.friday:
                if(fridey_img.getVisibility() != View.VISIBLE){
                    fridey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[5] = 0x0020;
                }
                else{
                    fridey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[5] = 0x0000;
                }
                break;

            case R.id.saturday:
                if(saturdey_img.getVisibility() != View.VISIBLE){
                    saturdey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[6] = 0x0040;
                }
                else{
                    saturdey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[6] = 0x0000;
                }
                break;

            // Sunday is index 0, so its chosen value is 1, the lowest bit.
            case R.id.sunday:
                if(sundey_img.getVisibility() != View.VISIBLE){
                    sundey_img.setVisibility(View.VISIBLE);
                    mSchendu.getSchedule_Week()[0] = 0x0001;
                }
                else{
                    sundey_img.setVisibility(View.GONE);
                    mSchendu.getSchedule_Week()[0] = 0x0000;
                }
                break;

            // The left bar button does the same as the back key: result code 1 with no data, then
            // the screen ends.
            case R.id.imgbtn_bar_left:
                setResult(1);
                finish();
                break;
            default:
                break;
        }

    }


}
