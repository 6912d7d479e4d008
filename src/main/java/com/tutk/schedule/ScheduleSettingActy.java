/*
 * Lets the user edit one schedule of one gateway accessory and send it to the device. onCreate
 * reads the gateway UID, accessory AID and class code from the intent, registers this activity as
 * the gateway's sensor listener and asks the gateway for every accessory of the current
 * accessory's type. receiveAccessoryAll takes the matching accessory and calls UpScheuduleDate,
 * which decodes the device's first schedule into the static mSchendu and merges it with the local
 * database row. The time pickers and the week-selection activity then edit mSchendu in place.
 * Saving checks the times and days, writes the database, and on a single worker thread sends the
 * schedule, a clock sync and the on/off status, arming a timeout that a
 * receive_27_28_Only_N_DataInfo reply cancels.
 */
package com.tutk.schedule;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleSettingActy extends GiSherlockActivity implements IRegisterGatewaySensorListener {

    /**
     * Schedule being edited, shared through a static field. It stays null until UpScheuduleDate
     * runs, and the time listeners, startTime, endTime, seveData, sendSchedule and
     * onActivityResult all read it without a null check, so they rely on the accessory reply
     * having arrived first.
     */
    public static ScheduleData mSchendu;
    /**
     * AID from the intent, used in receiveAccessoryAll to pick this screen's accessory out of the
     * gateway's reply.
     */
    int CurrentAID;
    private Accessory CurrentAccessory;
    private LinearLayout layout_setDay;
    private TextView textDay, stat_time_text, end_time_text;
    private TimePicker timePicker_schedule_time_star, timePicker_schedule_time_end;
    /**
     * Passed to the week picker as "index" only when it is not -1.
     */
    private int indexNum = -1;
    private String GCMDevUID;
    private ClassCode mClassCode = null;
    private TUTK_Gateway mDevice = null;
    /**
     * One worker thread, so the three sends and their pauses in sendSchedule run in order and off
     * the UI thread.
     */
    private ExecutorService singleThreadExecutor = null;
    /**
     * Written by the end-time listener from an hour-then-minute comparison; seveData makes its own
     * check in minutes and does not read this flag.
     */
    private boolean timeIsRight = true;

    /**
     * Lets onActivityResult recognise the result coming back from SelectWeekActy.
     */
    private final int REQUEST_CODE_Schedule_ADD = 0;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the week picker with the gateway UID; its "WeekDay" array comes back
                // through onActivityResult.
                case R.id.layout_setDay:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (indexNum != -1) {
                        bundle.putInt("index", indexNum);
                    }
                    bundle.putString("dev_uid", GCMDevUID);
                    intent.putExtras(bundle);
                    intent.setClass(ScheduleSettingActy.this, SelectWeekActy.class);
                    startActivityForResult(intent, REQUEST_CODE_Schedule_ADD);
                    break;
                case R.id.imgbtn_bar_left:
                    // Result code 1 goes back to the caller when the user leaves without saving.
                    setResult(1);
                    finish();
                    break;
                case R.id.txt_bar_right:
                    // The dialog is shown before validation. The time and day failures in seveData
                    // hide it again through mHandler. After a send, it is hidden by the device
                    // reply or by the timeout.
                    showProgressDialog(true);
                    seveData();
                    break;
                case R.id.stat_time_text:
                    startTime();
                    break;
                case R.id.end_time_text:
                    endTime();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRightButton(true, mOnClickListener, getResources().getText(R.string.save).toString());
        showLeftImageButton(true, mOnClickListener, R.drawable.btn_back_n);
        title.setText(getString(R.string.control_text_4));
        setContentView(R.layout.acty_schedule);
        // A fixed pool of one thread, so submitted sends never overlap.
        singleThreadExecutor = Executors.newFixedThreadPool(1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            GCMDevUID = bundle.getString("dev_uid");
            CurrentAID = bundle.getInt("AID");
            mClassCode = ClassCode.map(bundle.getShort("dev_classcode"));
            mDevice = AllDeviceList.getGatewayByUID(GCMDevUID);
            // The gateway reports back through this activity; onDestroy clears the delegate again.
            mDevice.delegate_Gateway_Sensor = this;
            CurrentAccessory = AllDeviceList
                    .getAccByUIDAID(GCMDevUID, CurrentAID);
            // The accessory is given the gateway's control channel so its send methods can reach
            // the device.
            CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);

            // Asks the gateway for all accessories of this type. The answer arrives in
            // receiveAccessoryAll, which also dismisses this progress dialog.
            mDevice.cmd24GetAllAccessory(CurrentAccessory.getType());
            showProgressDialog(true, 30000L);
        }

        // Runs whether or not extras were present, because the views are always needed.
        findView();
    }

    /**
     * Decodes the first schedule reported by the accessory. Each row is laid out as MID, type,
     * week bitmask, start hour, start minute, end hour, end minute, the same order sendSchedule
     * builds. The on/off flag comes from a second list keyed by MID.
     */
    private void UpScheuduleDate() {
        List<int[]> list = new ArrayList<int[]>();// schedule
        List<int[]> list2 = new ArrayList<int[]>();// onoff
        try {
            // If either getter throws NoSuchMethodException the lists stay empty, and the code
            // falls through to the default schedule below.
            list = CurrentAccessory.getFragranceScheduleData();
            list2 = CurrentAccessory.getFragranceScheduleOpenStatus();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (list.size() != 0) {
            ScheduleData schedule = null;
            int[] data = list.get(0);
            int[] week = new int[7];
            String temp, index;
            // Bits are read from the lowest one upward, so week[j] becomes 2 to the power j when
            // bit j is set, and 0 otherwise. For a mask of 5 ("101") week is {1,0,4,0,0,0,0}. The
            // mask must fit in seven bits, or week[7] is out of range.
            temp = Integer.toBinaryString(data[2]);
            int j = 0;
            for (int i = temp.length(); i > 0; i--, j++) {
                index = temp.substring(i - 1, i);
                week[j] = toIntBinary(Integer.parseInt(index), j);
                Log.d("week", week[j] + "  --  " + index + "  --  " + temp);
            }
            Log.d("week", week.toString());

            schedule = new ScheduleData(data[0], data[1], week, data[3], data[4], data[5], data[6], GCMDevUID);

            // Only the first status entry with the same MID is applied. That entry is removed from
            // the list.
            for (int i = 0; i < list2.size(); i++) {
                if (schedule.Schedule_MID == list2.get(i)[0]) {
                    schedule.Schedule_onoff = list2.get(i)[1];
                    list2.remove(i);
                    break;
                }
            }

            if (mDatabaseManager == null) {
                mDatabaseManager = new DatabaseManager(this);
            }
            // The local row is keyed by gateway UID and MID. A new row is stored as is, while an
            // existing row takes every device value but keeps fields the device does not report,
            // such as the name.
            mSchendu = mDatabaseManager.getScheduleDataByUidAndMid(schedule.getSchedule_UID(), schedule.getSchedule_MID());

            if (mSchendu == null) {
                Glog.E("toco", "UpScheuduleDate------mScheduleData==null");
                mSchendu = schedule;
                mDatabaseManager.addDeviceSchedule(schedule);
            } else {
                Glog.E("toco", "UpScheuduleDate------mScheduleData!=null");

                mSchendu.setIntSchedule_Week(schedule.getStringSchedule_Week());
                mSchendu.setSchedule_end_Hour(schedule.getSchedule_end_Hour());
                mSchendu.setSchedule_end_Minute(schedule.getSchedule_end_Minute());
                mSchendu.setSchedule_MID(schedule.getSchedule_MID());
                mSchendu.setSchedule_UID(schedule.getSchedule_UID());
                mSchendu.setSchedule_Type(schedule.getSchedule_Type());
                mSchendu.setSchedule_onoff(schedule.getSchedule_onoff());
                mSchendu.setSchedule_Stat_Hour(schedule.getSchedule_Stat_Hour());
                mSchendu.setSchedule_Stat_Minute(schedule.getSchedule_Stat_Minute());

                mDatabaseManager.updateDeviceSchedule(mSchendu.getSchedule_UID(), mSchendu.getSchedule_MID(), mSchendu);
            }
            Glog.E("toco", "UpScheuduleDate------schedule.Schedule_MID:" + schedule.Schedule_MID);
        } else {
            // With no schedule on the device, the default is MID 1 and type 3 for this UID, with
            // no times and no days. It is not written to the database until the user saves.
            mSchendu = new ScheduleData();
            mSchendu.setSchedule_UID(GCMDevUID);
            mSchendu.setSchedule_MID(1);
            mSchendu.Schedule_Type = 3;
        }
        // Hides the dialog from the save or load flow and shows the decoded values.
        showProgressDialog(false);
        refreshView();
    }

    private void refreshView() {
        String time;
        if (mSchendu != null) {
            // Hours 12 to 23 are shown under the pm label and 0 to 11 under the am label, with
            // hours 0 and 12 shown as 12.
            if (mSchendu.Schedule_Stat_Hour >= 12) {
                time = getString(R.string.pm);
                // Hour 13 gives (13+11)%12+1 = 2, and a minute under 10 gets a leading zero, so
                // 13:05 shows as the pm label followed by 2:05.
                time += ((mSchendu.Schedule_Stat_Hour + 11) % 12 + 1) + ":";
                if (mSchendu.Schedule_Stat_Minute < 10) {
                    time += "0";
                }
                time += mSchendu.Schedule_Stat_Minute;
            } else {
                time = getString(R.string.am);
                time += ((mSchendu.Schedule_Stat_Hour + 11) % 12 + 1) + ":";
                if (mSchendu.Schedule_Stat_Minute < 10) {
                    time += "0";
                }
                time += mSchendu.Schedule_Stat_Minute;
            }
            stat_time_text.setText(time);
            if (mSchendu.Schedule_end_Hour >= 12) {
                time = getString(R.string.pm);
                time += ((mSchendu.Schedule_end_Hour + 11) % 12 + 1) + ":";
                if (mSchendu.Schedule_end_Minute < 10) {
                    time += "0";
                }
                time += mSchendu.Schedule_end_Minute;
            } else {
                time = getString(R.string.am);
                time += ((mSchendu.Schedule_end_Hour + 11) % 12 + 1) + ":";
                if (mSchendu.Schedule_end_Minute < 10) {
                    time += "0";
                }
                time += mSchendu.Schedule_end_Minute;
            }
            end_time_text.setText(time);
            String dayChoose = "";
            // Each week entry is turned into a day name by toBinary; zero entries add nothing, so
            // unselected days are skipped.
            for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
                dayChoose += toBinary(mSchendu.Schedule_Week[i]);
            }
            textDay.setText(dayChoose);
        }
    }

    private void findView() {
        layout_setDay = (LinearLayout) findViewById(R.id.layout_setDay);
        layout_setDay.setOnClickListener(mOnClickListener);
        textDay = (TextView) findViewById(R.id.textDay);
        stat_time_text = (TextView) findViewById(R.id.stat_time_text);
        end_time_text = (TextView) findViewById(R.id.end_time_text);
        stat_time_text.setOnClickListener(mOnClickListener);
        end_time_text.setOnClickListener(mOnClickListener);

        timePicker_schedule_time_star = (TimePicker) findViewById(R.id.stat_time);
        timePicker_schedule_time_end = (TimePicker) findViewById(R.id.end_time);

        // Keeps the label and mSchendu's start time in step with the start picker. Hour 0 becomes
        // (0+11)%12+1 = 12, so it shows as am 12.
        timePicker_schedule_time_star.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
                String time;
                if (arg1 >= 12) {
                    time = getString(R.string.pm) + " ";
                    time += ((arg1 + 11) % 12 + 1) + ":";
                    if (arg2 < 10) {
                        time += "0";
                    }
                    time += arg2;
                } else {
                    time = getString(R.string.am) + " ";
                    time += ((arg1 + 11) % 12 + 1) + ":";
                    if (arg2 < 10) {
                        time += "0";
                    }
                    time += arg2;
                }
                stat_time_text.setText(time);
                mSchendu.Schedule_Stat_Hour = arg1;
                mSchendu.Schedule_Stat_Minute = arg2;
            }
        });

        // Besides updating the end time, this listener marks it red with a strike-through unless
        // it is after the start. A later hour passes; the same hour needs a later minute. For
        // example, start 9:30 and end 9:30 is rejected.
        timePicker_schedule_time_end.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
                String time;
                if (arg1 >= 12) {
                    time = getString(R.string.pm) + " ";
                    time += ((arg1 + 11) % 12 + 1) + ":";
                    if (arg2 < 10) {
                        time += "0";
                    }
                    time += arg2;
                } else {
                    time = getString(R.string.am) + " ";
                    time += ((arg1 + 11) % 12 + 1) + ":";
                    if (arg2 < 10) {
                        time += "0";
                    }
                    time += arg2;
                }
                end_time_text.setText(time);
                mSchendu.Schedule_end_Hour = arg1;
                mSchendu.Schedule_end_Minute = arg2;

                if (mSchendu.Schedule_end_Hour > mSchendu.Schedule_Stat_Hour) {
                    timeIsRight = true;
                    end_time_text.getPaint().setFlags(0);
                    end_time_text.setTextColor(ContextCompat.getColor(ScheduleSettingActy.this,
                            R.color.bg_color_login_line_blue));
                } else if (mSchendu.Schedule_end_Hour == mSchendu.Schedule_Stat_Hour) {
                    if (mSchendu.Schedule_end_Minute > mSchendu.Schedule_Stat_Minute) {
                        timeIsRight = true;
                        end_time_text.getPaint().setFlags(0);
                        end_time_text.setTextColor(ContextCompat.getColor(ScheduleSettingActy.this,
                                R.color.bg_color_login_line_blue));
                    } else {
                        timeIsRight = false;
                        end_time_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        end_time_text.setTextColor(ContextCompat.getColor(ScheduleSettingActy.this, R.color.holo_red));
                    }
                } else {
                    timeIsRight = false;
                    end_time_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    end_time_text.setTextColor(ContextCompat.getColor(ScheduleSettingActy.this, R.color.holo_red));
                }
            }
        });
    }

    /**
     * Turns the bit pattern into a decimal-looking number and matches it to one weekday: 1 ("1")
     * is Sunday, 2 ("10") is Monday, up to 64 ("1000000") for Saturday. Zero, or a value with more
     * than one bit set, returns an empty string.
     */
    private String toBinary(int numder) {
        String index = "";
        switch (Integer.parseInt(Integer.toBinaryString(numder), 10)) {
            case 1:
                index += getString(R.string.weekly_Sun);
                break;
            case 10:
                index += getString(R.string.weekly_Mon);
                break;
            case 100:
                index += getString(R.string.weekly_Tue);
                break;
            case 1000:
                index += getString(R.string.weekly_Wed);
                break;
            case 10000:
                index += getString(R.string.weekly_Thu);
                break;
            case 100000:
                index += getString(R.string.weekly_Fri);
                break;
            case 1000000:
                index += getString(R.string.weekly_Sat);
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Toggles the start picker; opening it closes the end picker. A stored start of 00:00 counts
     * as unset, so the picker's current time is taken as the start.
     */
    private void startTime() {
        if (timePicker_schedule_time_star.getVisibility() == View.VISIBLE) {
            timePicker_schedule_time_star.setVisibility(View.GONE);
            stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            timePicker_schedule_time_star.setVisibility(View.VISIBLE);
            stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.bg_color_login_line_blue));
            end_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
            timePicker_schedule_time_end.setVisibility(View.GONE);
            if (mSchendu.Schedule_Stat_Hour == 0 && mSchendu.Schedule_Stat_Minute == 0) {
                int iHour = timePicker_schedule_time_star.getCurrentHour();
                int iMin = timePicker_schedule_time_star.getCurrentMinute();
                String time;
                if (iHour >= 12) {
                    time = getString(R.string.pm) + " ";
                    time += ((iHour + 11) % 12 + 1) + ":";
                    if (iMin < 10) {
                        time += "0";
                    }
                    time += iMin;
                } else {
                    time = getString(R.string.am) + " ";
                    time += ((iHour + 11) % 12 + 1) + ":";
                    if (iMin < 10) {
                        time += "0";
                    }
                    time += iMin;
                }
                stat_time_text.setText(time);
                mSchendu.Schedule_Stat_Hour = iHour;
                mSchendu.Schedule_Stat_Minute = iMin;
            }
        }
    }

    /**
     * Uses setHour and setMinute, which need API level 23. The end picker is preset to the start
     * plus 30 minutes, and hour 23 wraps to 0. For example, 10:10 gives 10:40, and 23:45 gives
     * 0:15.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void endTime() {
        if (timePicker_schedule_time_end.getVisibility() == View.VISIBLE) {
            timePicker_schedule_time_end.setVisibility(View.GONE);
            end_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            if (mSchendu.Schedule_Stat_Minute + 30 >= 60) {
                if (mSchendu.Schedule_Stat_Hour < 23) {
                    timePicker_schedule_time_end.setHour(mSchendu.Schedule_Stat_Hour + 1);
                } else {
                    timePicker_schedule_time_end.setHour(0);
                }
                timePicker_schedule_time_end.setMinute((mSchendu.Schedule_Stat_Minute + 30) - 60);
            } else {
                timePicker_schedule_time_end.setHour(mSchendu.Schedule_Stat_Hour);
                timePicker_schedule_time_end.setMinute(mSchendu.Schedule_Stat_Minute + 30);
            }
            timePicker_schedule_time_end.setVisibility(View.VISIBLE);
            timePicker_schedule_time_star.setVisibility(View.GONE);
            stat_time_text.setTextColor(ContextCompat.getColor(this, R.color.black));
            end_time_text.setTextColor(ContextCompat.getColor(this, R.color.bg_color_login_line_blue));
            // As with the start time, a stored end of 00:00 counts as unset and is replaced by the
            // picker's time.
            if (mSchendu.Schedule_end_Hour == 0 && mSchendu.Schedule_end_Minute == 0) {
                int iHour = timePicker_schedule_time_end.getCurrentHour();
                int iMin = timePicker_schedule_time_end.getCurrentMinute();
                String time;
                if (iHour >= 12) {
                    time = getString(R.string.pm) + " ";
                    time += ((iHour + 11) % 12 + 1) + ":";
                    if (iMin < 10) {
                        time += "0";
                    }
                    time += iMin;
                } else {
                    time = getString(R.string.am) + " ";
                    time += ((iHour + 11) % 12 + 1) + ":";
                    if (iMin < 10) {
                        time += "0";
                    }
                    time += iMin;
                }
                end_time_text.setText(time);
                mSchendu.Schedule_end_Hour = iHour;
                mSchendu.Schedule_end_Minute = iMin;
            }
        }
    }

    /**
     * Created on first use by UpScheuduleDate or saveSQL and kept for the activity's lifetime.
     */
    private DatabaseManager mDatabaseManager = null;

    /**
     * Copies every schedule field, including the name, into the stored row for the same UID and
     * MID, or into a new row if there is none. The stored object itself is never handed in, only a
     * copy.
     */
    private void saveSQL(ScheduleData mSch) {
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager(this);
        }
        Glog.E("toco", "saveSQL------" + mSch.getSchedule_MID());
        ScheduleData mScheduleData = mDatabaseManager.getScheduleDataByUidAndMid(mSch.getSchedule_UID(),
                mSch.getSchedule_MID());
        if (mScheduleData == null) {
            Glog.E("toco", "saveSQL------mScheduleData==null");
            mScheduleData = new ScheduleData();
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
            Glog.E("toco", "saveSQL------mScheduleData!=null");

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

            mDatabaseManager.updateDeviceSchedule(mScheduleData.getSchedule_UID(), mScheduleData.getSchedule_MID(),
                    mScheduleData);
        }
    }

    private void seveData() {
        /********** START 判斷結束時間需大於開始時間 **********/
        int statTime = mSchendu.Schedule_Stat_Hour * 60 + mSchendu.Schedule_Stat_Minute;
        // Both times are compared as minutes since midnight; for example 9:30 is 570. The end must
        // be strictly later, so 22:00 (1320) to 01:00 (60) is rejected and a schedule cannot cross
        // midnight.
        int endTime = mSchendu.Schedule_end_Hour * 60 + mSchendu.Schedule_end_Minute;

        if (endTime > statTime) {
            /********** START 判斷必須要有選擇星期 **********/
            int Week = 0;
            // Each entry is 0 or a distinct power of two, so a sum above zero means at least one
            // day is selected.
            for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
                Week += mSchendu.Schedule_Week[i];
            }

            if (Week > 0) {
                // A type below 1 only shows a toast, and the progress dialog is not hidden on this
                // path.
                if (mSchendu.Schedule_Type < 1) {
                    Toast.makeText(this, "Choose type", Toast.LENGTH_SHORT).show();
                } else {
                    // The local copy is written before the device send, so the database holds the
                    // new values even if the device never answers.
                    saveSQL(mSchendu);
                    sendSchedule();
                }
            } else {
                mHandler.sendEmptyMessage(1);
                Toast.makeText(this, getString(R.string.hint_text_7), Toast.LENGTH_SHORT).show();
            }
            /********** END 判斷必須要有選擇星期 **********/
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this, getString(R.string.hint_text_6), Toast.LENGTH_SHORT).show();
        }
        /********** END 判斷結束時間需大於開始時間 **********/
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The week array is replaced only when the result carries extras. resultCode is not
        // checked.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (requestCode == REQUEST_CODE_Schedule_ADD) {
                mSchendu.Schedule_Week = bundle.getIntArray("WeekDay");
                String dayChoose = "";
                for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
                    dayChoose += toBinary(mSchendu.Schedule_Week[i]);
                }
                textDay.setText(dayChoose);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Gives the weight of bit position i when that bit is 1. For example, (1, 3) gives 8, while a
     * 0 bit or a position outside 0 to 6 gives 0.
     */
    private int toIntBinary(int numder, int i) {
        int index = 0;
        if (numder == 1) {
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
            }
        }
        return index;
    }

    /**
     * Every sender uses message 1, but the handler ignores the message and only hides the progress
     * dialog. It does nothing while the activity is not resumed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isActyRun) {
                showProgressDialog(false);
            }
        }
    };

    /**
     * True only between onResume and onPause. It gates sending, device callbacks and dialogs.
     */
    private boolean isActyRun = false;

    @Override
    protected void onResume() {
        super.onResume();
        isActyRun = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActyRun = false;
    }

    /**
     * Sends nothing unless resumed. Summing the week entries rebuilds the bitmask that
     * UpScheuduleDate decoded; {1,0,4,0,0,0,0} gives 5 again. The MID is sent as its absolute
     * value in both the schedule row and the status row.
     */
    private void sendSchedule() {
        if (isActyRun) {
            List<int[]> scheduleList = new ArrayList<int[]>();
            List<int[]> openStatusList = new ArrayList<int[]>();

            int[] schedule = new int[7];
            int i1 = 0;
            int[] openStatus = new int[2];
            int o1 = 0;

            int Week = 0;
            for (int i = 0; i < mSchendu.Schedule_Week.length; i++) {
                Week += mSchendu.Schedule_Week[i];
            }

            schedule[i1++] = Math.abs(mSchendu.Schedule_MID);
            schedule[i1++] = mSchendu.Schedule_Type;
            schedule[i1++] = Week;
            schedule[i1++] = mSchendu.Schedule_Stat_Hour;
            schedule[i1++] = mSchendu.Schedule_Stat_Minute;
            schedule[i1++] = mSchendu.Schedule_end_Hour;
            schedule[i1++] = mSchendu.Schedule_end_Minute;
            scheduleList.add(schedule);

            openStatus[o1++] = Math.abs(mSchendu.Schedule_MID);
            openStatus[o1++] = mSchendu.Schedule_onoff;
            openStatusList.add(openStatus);

            try {
                // The schedule list is handed to the accessory on the calling thread; only the
                // sends run on the worker.
                CurrentAccessory.setFragranceScheduleData(scheduleList);
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The schedule goes first. Then, after a 500 ms pause, the phone's
                            // current weekday, hour and minute are sent as a clock sync.
                            // Time.weekDay counts from Sunday as 0, the same order as the week
                            // bits.
                            CurrentAccessory.sendFragranceSchedule();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Time t = new Time();
                        t.setToNow();
                        int hour = t.hour;
                        int minute = t.minute;
                        int week = t.weekDay;

                        try {
                            CurrentAccessory.sendFragranceScheduleSync(week, hour, minute);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The reply handler takes the same lock, so the reply to this last send
                        // cancels the timeout only once it is armed.
                        synchronized (ScheduleSettingActy.this) {
                        // The on/off status is the last send, and only its reply is waited for
                        // through the timer below.
                        try {
                            CurrentAccessory.setFragranceScheduleOpenStatus(openStatusList);
                            CurrentAccessory.sendFragranceScheduleOpenStatus();
                        } catch (NoSuchMethodException e1) {
                            e1.printStackTrace();
                        }
                        // A cancelled Timer cannot schedule again. Every cancel path sets the
                        // field to null, so a fresh Timer is made after one.
                        if (timerSendDataTimeOut == null)
                            timerSendDataTimeOut = new Timer();
                        // If no reply cancels this task within mTimeoutInSec seconds, it hides the
                        // progress dialog on the UI thread. It also shows the hint_text_4 dialog,
                        // but only while the activity is resumed.
                        timerSendDataTimeOut.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(1);

                                        if (isActyRun) {
                                            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(ScheduleSettingActy.this, null,
                                                    getString(R.string.hint_text_4), getString(R.string.ok));
                                            dlg.setCanceledOnTouchOutside(true);

                                            dlg.registDialogListener(null);

                                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                                            dlg.show();
                                        }
                                    }
                                });
                            }
                        }, mTimeoutInSec * 1000);
                        }
                    }
                });
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
    }

    private Timer timerSendDataTimeOut = null;
    /**
     * Reply timeout for the last send; multiplied by 1000 to give the 5000 ms timer delay.
     */
    private int mTimeoutInSec = 5;

    @Override
    protected void onDestroy() {
        // Uses the same lock as the sender and the reply handler, so a timer being armed is either
        // cancelled here or never armed.
        synchronized (this) {
        if (timerSendDataTimeOut != null) {
            timerSendDataTimeOut.cancel();
            timerSendDataTimeOut = null;
        }
        }
        // The delegate is cleared only if it still points here, so another screen that has since
        // registered is not unhooked.
        if (mDevice != null && mDevice.delegate_Gateway_Sensor == this) mDevice.delegate_Gateway_Sensor = null;
        super.onDestroy();
    }

    // IRegisterGatewaySensorListener
    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {

    }

    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount,
                                    Accessory[] accessorys, boolean isLastCMD) {
        // Replies that arrive while paused are dropped, and the progress dialog stays up.
        if (isActyRun) {
            dismissProgressDialog();
            if (accessorys != null) {
                // The returned accessory with this screen's AID is edited here. The new object
                // needs the gateway control channel attached again before use.
                for (Accessory a : accessorys)
                    if (a != null && a.getAID() == CurrentAID)
                        CurrentAccessory = a;
                // If no accessory in the reply has this AID, the one looked up in onCreate is kept
                // and reattached.
                CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
                UpScheuduleDate();
            }
        }
    }

    /**
     * Accessory updates, deletions, version and push callbacks have empty bodies, so these gateway
     * events do not change this screen.
     */
    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount,
                                              Accessory[] accessorys) {
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD) {
        // Any such reply while resumed is treated as the device's answer to the save. Its contents
        // are not inspected; it hides the progress dialog and cancels the pending timeout under
        // the shared lock.
        if (isActyRun) {
            mHandler.sendEmptyMessage(1);
            synchronized (this) {
            if (timerSendDataTimeOut != null)
                timerSendDataTimeOut.cancel();
            timerSendDataTimeOut = null;
            }
        }
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount,
                                       int[] aid) {
    }

    @Override
    public void receive_29_DevVer(String uid) {
    }

    @Override
    public void receive_30_Device_Report() {
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid,
                                                          ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
    }
}
