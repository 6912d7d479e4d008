/*
 * Runs a screen for a gateway accessory that has a fan and a light: power switches, air volume,
 * brightness and a countdown timer. onCreate finds the gateway and accessory from the intent
 * extras, registers the activity as the gateway's sensor delegate and starts a polling runnable.
 * Each poll asks the gateway for all accessories, and receiveAccessoryAll takes the reported
 * accessory and refreshes the views through updateUI. User actions flip local flags, redraw icons
 * and send commands on the accessory. The countdown runs locally on a CountDownTimer and is
 * resynced from the device's reported time on the first report or after a large drift.
 */
package com.tutk.kalaySmartHome.fan;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.schedule.ScheduleSettingActivity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.wheel.WheelUtil;
import com.tutk.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Activity_Fan_Adjusting extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener
{

    /**
     * Largest allowed gap, 600,000 ms, between the local countdown and the device's reported
     * remaining time before setCountDownTimeStatus rebuilds the timer UI from the device values.
     */
    public final static long TIMER_MAX_LIMITS = 10 * 60 * 1000;// 10min
    public static final String TAG = Activity_Fan_Adjusting.class.getSimpleName();


    /**
     * Resolved from the "dev_uid" extra; null when no gateway matches, in which case no delegate
     * is registered and the title is never set from it.
     */
    private TUTK_Gateway gateway = null;
    private String uid;
    private int aid;
    private AccessoryType type;
    /**
     * Replaced by the first element of every receiveAccessoryAll report, so it can point to a new
     * instance after any poll.
     */
    private Accessory accessory;
    private Handler handler = new Handler();
    /**
     * Decoded from the "dev_classcode" short extra.
     */
    private ClassCode classCode = ClassCode.UNKNOWN;


    private ImageView imgFanPower, imgLightPower;
    private ImageView imgAirVolume, imgBrightnessVolume;
    private FanLightPowerView viewAirVolume, viewBrightnessVolume;
    private Button openSetting, btnDeleteDev;
    private Button btnSchedule, btnCancel, btnAction;
    private LinearLayout linearLayoutWheel;
    private WheelView wheelViewHour, wheelViewMin;
    private TextView textViewTimer;

    private final static int REQUESTCODE_LIGHTINT_SETTING = 0;


    /**
     * Local mirrors of the device's open states, refreshed from each report in updateUI and
     * toggled by the power images and sliders.
     */
    private boolean powerLightON = false;
    private boolean powerFanON = false;

    /**
     * Remaining countdown parts as last reported by the device; getMillisInFuture combines them
     * into milliseconds.
     */
    private int fanCoutDownTimeHour;
    private int fanCoutDownTimeMinute;
    private int fanCoutDownTimeSecond;
    /**
     * Gear index shown through iconGearMap while the fan is on.
     */
    private int fanAirVolume;
    /**
     * Maps gear index 0, 1 and 2 to the three speed icons, for both the fan and the light.
     */
    private Map<Integer, Integer> iconGearMap;

    private int lightBrightnessVolume;

    /**
     * True while btn_cancel shows "Cancel"; onClick uses it to choose between cancelling and
     * starting a countdown.
     */
    private boolean isCanCancelCountDownTimer = false;
    /**
     * True while a countdown is running; btn_action uses it to choose between pausing and
     * resuming.
     */
    private boolean isCountDownStatusON = false;
    /**
     * Set by either wheel's change listener so that later device reports with a zero countdown do
     * not reset the user's wheel choice to 0:0.
     */
    private boolean isPressedWheel = false;

    /**
     * When true, the next setCountDownTimeStatus call rebuilds the countdown UI from the device
     * values and then clears it; updateUI sets it again when both the fan and the light are off.
     */
    private boolean isFristInitTimer = true;


    /**
     * Slider listener for air volume: when the fan is off it first turns the fan on and sends that
     * state, then sends and shows the new volume.
     */
    private class onAirTouchActionListener implements FanLightPowerView.OnTouchActionListener
    {

        @Override
        public void onValue(int value)
        {

            if (!powerFanON) {
                switchIsPowerFanOn();
                updateFanPowerStatus();
                sendChangeFanOpenStatus();

                // A 50 ms pause separates the power-on command from the volume command that
                // follows it.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            fanAirVolume = value;

            sendChangeAirVolume(fanAirVolume);

            updateFanAirVolume();
        }
    }

    /**
     * Slider listener for brightness with the same order of steps as the air slider: power on if
     * needed, pause, then send and show the value.
     */
    private class onBrightnessTouchActionListener implements FanLightPowerView.OnTouchActionListener
    {

        @Override
        public void onValue(int value)
        {

            if (!powerLightON) {
                switchIsPowerLightOn();
                updateLightPowerStatus();
                sendChangeLightOpenStatus();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            lightBrightnessVolume = value;

            sendChangeBrightness(lightBrightnessVolume);

            updateLightBrightnessVolume();
        }
    }

    @TargetApi (11)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cleared until the gateway name is known at the end of onCreate.
        title.setText("");
        setContentView(R.layout.activity_fan_adjusting);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();


            // The extras come from the launching screen; "accessoryAID" and "type" pick the
            // accessory on the gateway.
            uid = bundle.getString("dev_uid");
            classCode = ClassCode.map(bundle.getShort("dev_classcode"));
            aid = bundle.getInt("accessoryAID");
            type = AccessoryType.map(bundle.getInt("type"));

            gateway = AllDeviceList.getGatewayByUID(uid);
            if (gateway != null) {
                // Makes the gateway deliver its sensor callbacks, including receiveAccessoryAll,
                // to this activity.
                gateway.delegate_Gateway_Sensor = Activity_Fan_Adjusting.this;

                // The accessory is looked up only when the gateway exists, so both stay null for
                // an unknown UID.
                accessory = AllDeviceList.getAccByUIDAID(uid, aid);
                if (accessory != null) {
                    accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                }
            }

            // Starts polling; the runnable reposts itself every cycle until onStop removes it.
            handler.post(runnableGetAllAccessory);
        }

        imgFanPower = (ImageView) findViewById(R.id.img_fan_power);
        imgLightPower = (ImageView) findViewById(R.id.img_light_power);
        imgAirVolume = (ImageView) findViewById(R.id.img_air_volume);
        imgBrightnessVolume = (ImageView) findViewById(R.id.img_brightess_volume);
        viewAirVolume = (FanLightPowerView) findViewById(R.id.view_air_volume);
        viewBrightnessVolume = (FanLightPowerView) findViewById(R.id.view_brightess_volume);

        openSetting = (Button) findViewById(R.id.btn_stg);
        btnDeleteDev = (Button) findViewById(R.id.btn_delete_device);
        btnSchedule = (Button) findViewById(R.id.btn_schedule);
        btnAction = (Button) findViewById(R.id.btn_action);
        btnCancel = (Button) findViewById(R.id.btn_cancel);

        // The sliders report values through the two listener classes above rather than through
        // click handling.
        viewAirVolume.setOnTouchActionListener(new onAirTouchActionListener());
        viewBrightnessVolume.setOnTouchActionListener(new onBrightnessTouchActionListener());

        imgLightPower.setOnClickListener(this);
        imgFanPower.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        openSetting.setOnClickListener(this);
        btnDeleteDev.setOnClickListener(this);
        btnSchedule.setOnClickListener(this);

        linearLayoutWheel = (LinearLayout) findViewById(R.id.linearLayout_wheel);
        wheelViewHour = (WheelView) findViewById(R.id.wheelView_hour);
        wheelViewMin = (WheelView) findViewById(R.id.wheelView_min);
        textViewTimer = (TextView) findViewById(R.id.textView_timer);

        // Wheels start at 0 hours and 0 minutes, which btn_cancel rejects as an empty countdown.
        WheelUtil.initWheelTimePicker(this, wheelViewHour, wheelViewMin, 0, 0);

        wheelViewHour.addChangingListener(new WheelView.OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView paramWheelView, int paramInt1, int paramInt2)
            {
                isPressedWheel = true;
            }
        });

        wheelViewMin.addChangingListener(new WheelView.OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView paramWheelView, int paramInt1, int paramInt2)
            {
                isPressedWheel = true;
            }
        });


        iconGearMap = new HashMap<Integer, Integer>();
        iconGearMap.put(0, R.drawable.icon_speed_1);
        iconGearMap.put(1, R.drawable.icon_speed_2);
        iconGearMap.put(2, R.drawable.icon_speed_3);

        // All flags are still false here, so this draws both switches off and both gear icons as
        // the speed background until the first report arrives.
        updateLightPowerStatus();
        updateLightBrightnessVolume();
        updateFanPowerStatus();
        updateFanAirVolume();


        if (gateway != null && accessory != null) {
            title.setText(gateway.mstrName);
        }
    }

    /**
     * Coming back from another screen, the activity registers itself as the delegate again and
     * restarts the polling that onStop removed.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = Activity_Fan_Adjusting.this;
            handler.post(runnableGetAllAccessory);
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        handler.removeCallbacks(runnableGetAllAccessory);

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The delegate is cleared only when it still points here, so a screen that registered
        // itself later keeps its callbacks.
        if (gateway != null && gateway.delegate_Gateway_Sensor == Activity_Fan_Adjusting.this) {
            gateway.delegate_Gateway_Sensor = null;
        }

    }

    /**
     * Handles the result of the settings screen started with request code 0: a new name updates
     * the title, and a "delete" flag is passed on to this activity's caller before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == REQUESTCODE_LIGHTINT_SETTING && data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("updateDeviceName")) {
                String getName = data.getExtras().getString("updateDeviceName");
                if (!TextUtils.isEmpty(getName)) {
                    title.setText(getName);
                }

            } else if (data.getExtras().containsKey("delete")) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateFanPowerStatus()
    {
        imgFanPower.setImageResource(powerFanON ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
    }

    /**
     * Shows the gear icon only while the fan is on; when it is off the background icon is shown
     * whatever the stored volume.
     */
    private void updateFanAirVolume()
    {
        if (powerFanON) {
            // 0, 1 and 2 are the only keys in iconGearMap; another fanAirVolume leaves the icon.
            Integer resId = iconGearMap.get(fanAirVolume);
            if (resId != null && resId != 0) {
                imgAirVolume.setImageResource(resId);
            }
        } else {
            imgAirVolume.setImageResource(R.drawable.icon_speed_bg);
        }
    }

    private void updateLightPowerStatus()
    {
        imgLightPower.setImageResource(powerLightON ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
    }

    private void updateLightBrightnessVolume()
    {
        if (powerLightON) {
            // lightBrightnessVolume is looked up in the same three-entry gear map.
            Integer resId = iconGearMap.get(lightBrightnessVolume);
            if (resId != null && resId != 0) {
                imgBrightnessVolume.setImageResource(resId);
            }
        } else {
            imgBrightnessVolume.setImageResource(R.drawable.icon_speed_bg);
        }
    }

    /**
     * Each send first attaches the gateway's control object to the current accessory, because
     * polling can replace the accessory with a new instance.
     */
    private void sendChangeAirVolume(int value)
    {

        if (accessory != null) {
            try {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanAirVolume(value);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    private void sendChangeBrightness(int value)
    {

        if (accessory != null) {
            try {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeLightBrightness(value);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the current fan flag as 1 for on or 0 for off, so callers must flip powerFanON before
     * calling.
     */
    private void sendChangeFanOpenStatus()
    {

        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanOpenStatus(convertIsPowerFanOntoOpenStatus(powerFanON));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the current light flag as 1 or 0; callers flip powerLightON first.
     */
    private void sendChangeLightOpenStatus()
    {

        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeLightOpenStatus(convertIsPowerLightOntoOpenStatus(powerLightON));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation before removing the accessory; on OK it sends the delete command to
     * the gateway, then removes the accessory and its device from the in-memory lists and the
     * database.
     */
    private void doDeleteDevDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.HoloAlertDialog));

        TextView tv = new TextView(this);
        // Padding of 10 dp left and right and 20 dp top and bottom, converted to pixels for the
        // current screen density.
        tv.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        tv.setTextSize(20);
        tv.setText(getString(R.string.listView_Device_MENU_Remove));
        builder.setView(tv);


        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                gateway.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                AllDeviceList.deleAccItem(accessory);
                DatabaseManager manager = new DatabaseManager(Activity_Fan_Adjusting.this);
                manager.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
                manager.deleteDeviceByDeviceUID(accessory.getUID());
                AllDeviceList.deleDeviceByUID(accessory.getUID());

                // Returns the same "delete" extra that onActivityResult forwards from the settings
                // screen, so the caller sees one result for both delete paths.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("delete", true);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.show();
    }

    @Override
    public void onClick(View v)
    {

        Bundle bundle = null;
        Intent intent = new Intent();
        // The received extras are reused as-is for btn_stg; btn_schedule replaces them with a new
        // bundle.
        bundle = getIntent().getExtras();
        switch (v.getId()) {
            case R.id.img_light_power:

                // Turning the light off also redraws its gear icon, which then shows the
                // background.
                switchIsPowerLightOn();
                updateLightPowerStatus();
                updateLightBrightnessVolume();
                sendChangeLightOpenStatus();

                break;
            case R.id.img_fan_power:

                switchIsPowerFanOn();
                updateFanPowerStatus();
                updateFanAirVolume();
                sendChangeFanOpenStatus();

                break;
            case R.id.btn_action:

                // Any running local timer is stopped first so that a resume starts exactly one new
                // timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                if (isCountDownStatusON) {// 停止倒數啟動
                    isCountDownStatusON = false;
                    btnAction.setText("Start");
                    btnAction.setTextColor(getResources().getColor(R.color.holo_green));
                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFanCountDownStatus(convertIsCountDownStatus(false));
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }


                    // On pause, the text shows the remaining time that onTick last stored in the
                    // millisInFuture field.
                    textViewTimer.setText(formatLongToTimeStr(millisInFuture));// 還原時間字串

                } else {// 開始倒數啟動

                    isCountDownStatusON = true;
                    btnAction.setText("Stop");
                    btnAction.setTextColor(getResources().getColor(R.color.holo_dark));

                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFanCountDownStatus(convertIsCountDownStatus(true));
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }

                    // Resumes from the stored remaining time, so a countdown paused at 00:12:30
                    // restarts from 750,000 ms.
                    startCountDownTimer(millisInFuture);
                }

                break;
            case R.id.btn_cancel:

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // When a countdown exists, this button cancels it and sends a zero time to the
                // device; otherwise it starts a new one from the wheels.
                if (isCanCancelCountDownTimer) {// Cancel倒數

                    updateCountDownTimerEndStatus();

                    setCountDownTimerToEnd();

                } else {// Start倒數

                    // A countdown can only start while the fan or the light is on.
                    if (!powerFanON && !powerLightON) {
                        Toast.makeText(this, "Invalid", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Wheel items are the hour and minute values, so item 1 and item 30 mean 1 h
                    // 30 min.
                    int hour = wheelViewHour.getCurrentItem();
                    int min = wheelViewMin.getCurrentItem();

                    if (hour == 0 && min == 0) {
                        Toast.makeText(this, getString(R.string.tips_select_timer), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    updateCountDownTimerBeginStatus();

                    setCountDownTimerToBegin();
                }

                break;
            case R.id.btn_schedule: {
                TUTK_Gateway mDevice = null;
                mDevice = AllDeviceList.getGatewayByUID(uid);
                bundle = new Bundle();
                // The schedule screen gets the gateway's UID and class code from the device list,
                // plus this accessory's AID under "AID".
                bundle.putString("dev_uid", mDevice.mstrUid);
                bundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
                bundle.putInt("AID", aid);
                intent.putExtras(bundle);
                intent.setClass(this, ScheduleSettingActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_stg:
                intent.putExtras(bundle);
                intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_delete_device:
                doDeleteDevDialog();
                break;
        }
    }

    /**
     * Resets the timer UI to the idle state: wheels visible, "Start" on btn_cancel, and btn_action
     * made unfocusable.
     */
    private void updateCountDownTimerEndStatus()
    {
        isCanCancelCountDownTimer = false;
        btnCancel.setText("Start");
        btnCancel.setTextColor(getResources().getColor(R.color.holo_green));
        linearLayoutWheel.setVisibility(View.VISIBLE);
        textViewTimer.setVisibility(View.GONE);
        isCountDownStatusON = false;
        btnAction.setText("Stop");
        btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
        btnAction.setFocusable(false);
    }

    /**
     * Resets the timer UI like updateCountDownTimerEndStatus but makes btn_action unclickable,
     * then sends a zero countdown time followed by the status command.
     */
    private void setCountDownTimerToEnd()
    {
        isCanCancelCountDownTimer = false;
        btnCancel.setText("Start");
        btnCancel.setTextColor(getResources().getColor(R.color.holo_green));
        linearLayoutWheel.setVisibility(View.VISIBLE);
        textViewTimer.setVisibility(View.GONE);
        isCountDownStatusON = false;
        btnAction.setText("Stop");
        btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
        btnAction.setClickable(false);

        try {
            if (accessory != null) {

                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanCountDownTime(0, 0, 0);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                accessory.sendChangeFanCountDownStatus(convertIsCountDownStatus(true));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the UI to a running countdown: text timer instead of wheels, "Cancel" on btn_cancel
     * and a clickable "Stop" on btn_action.
     */
    private void updateCountDownTimerBeginStatus()
    {
        isCanCancelCountDownTimer = true;
        btnCancel.setText("Cancel");
        btnCancel.setTextColor(getResources().getColor(R.color.holo_red));
        linearLayoutWheel.setVisibility(View.GONE);
        textViewTimer.setVisibility(View.VISIBLE);
        isCountDownStatusON = true;
        btnAction.setText("Stop");
        btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
        btnAction.setClickable(true);
    }

    /**
     * Reads the wheels, starts the local timer and then sends the hour and minute to the device,
     * followed 50 ms later by the running status.
     */
    private void setCountDownTimerToBegin()
    {
        int hour = wheelViewHour.getCurrentItem();
        int minute = wheelViewMin.getCurrentItem();
        // This local shadows the field; for 1 h 30 min it gives (3600 + 1800) * 1000 = 5,400,000
        // ms, shown as "01:30:00".
        long millisInFuture = (hour * 60 * 60 + minute * 60) * 1000;
        textViewTimer.setText(formatLongToTimeStr(millisInFuture));


        startCountDownTimer(millisInFuture);

        Accessory current = accessory;
        try {
            if (current != null) {

                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanCountDownTime(hour, minute, 0);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                accessory.sendChangeFanCountDownStatus(convertIsCountDownStatus(true));
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single local timer; startCountDownTimer and every stop path cancel it before replacing
     * or resetting it.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Remaining countdown time in milliseconds, written on each tick, zeroed on finish and when
     * both loads are off, and loaded from the device when a paused countdown is reported.
     */
    private long millisInFuture;

    /**
     * Cancels any previous timer so only one ticks, then counts down in 1-second steps, updating
     * the text and the stored remaining time.
     */
    private void startCountDownTimer(long millisInFuture)
    {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(millisInFuture, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                textViewTimer.setText(formatLongToTimeStr(millisUntilFinished));
                Activity_Fan_Adjusting.this.millisInFuture = millisUntilFinished;

            }

            @Override
            public void onFinish()
            {
                // At the end, the timer resets its UI and marks both the light and the fan off
                // locally; no command is sent from here.
                isCountDownStatusON = false;
                btnAction.setClickable(false);

                textViewTimer.setText("00:00:00");

                Activity_Fan_Adjusting.this.millisInFuture = 0;

                updateCountDownTimerEndStatus();

                powerLightON = false;
                updateLightPowerStatus();
                updateLightBrightnessVolume();

                powerFanON = false;
                updateFanPowerStatus();
                updateFanAirVolume();
            }
        };
        countDownTimer.start();
    }

    /**
     * These converters give 1 for true and 0 for false, the same values the setters below compare
     * with 1.
     */
    private int convertIsPowerLightOntoOpenStatus(boolean isPowerLightON2)
    {
        return isPowerLightON2 ? 1 : 0;
    }

    private int convertIsPowerFanOntoOpenStatus(boolean isPowerFanON2)
    {
        return isPowerFanON2 ? 1 : 0;
    }

    private int convertIsCountDownStatus(boolean isCountDownStatusON2)
    {
        return isCountDownStatusON2 ? 1 : 0;
    }

    private void switchIsPowerLightOn()
    {
        powerLightON = !powerLightON;
    }

    private void switchIsPowerFanOn()
    {
        powerFanON = !powerFanON;
    }

    @Override
    public void receiveSensorAllType(String strUID, ArrayList<Integer> arrayList)
    {

    }

    /**
     * Takes the first reported accessory, if any, as the current one; updateUI touches views, so
     * it is posted to the UI thread.
     */
    @Override
    public void receiveAccessoryAll(String strUID, int commandcount, int nowcount, Accessory[] acc, boolean Iscompleterly)
    {
        if (acc != null) {
            if (acc[0] != null) {
                accessory = acc[0];
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUI();
                }
            });

        }
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String strUID, int commandcount, Accessory[] acc)
    {


    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String strUID, int count, byte[] N_DataInfo, boolean isContinue)
    {

    }

    @Override
    public void receive_30_Device_Report()
    {

    }

    /**
     * Refreshes the light, then the fan, from the current accessory, then the countdown; the power
     * flags must be set before the check below reads them.
     */
    private void updateUI()
    {
        if (accessory != null) {
            try {

                setLightPowerOn();

                setLightBrightness();

                setFanPowerOn();

                setFanAirVolume();


                if (!powerLightON && !powerFanON) { // 燈與風扇都關閉時 倒數復歸
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    // Zeroing the time and setting the first-init flag makes the next
                    // setCountDownTimeStatus call rebuild the countdown UI from the device values.
                    millisInFuture = 0;
                    isFristInitTimer = true;
                }

                setCountDownTimeStatus();

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLightPowerOn() throws NoSuchMethodException
    {
        if (accessory != null) {
            powerLightON = (accessory.getLightOpenStatus() == 1);
            updateLightPowerStatus();
        }
    }

    private void setLightBrightness() throws NoSuchMethodException
    {
        if (accessory != null) {
            lightBrightnessVolume = accessory.getLightBrightness();
            updateLightBrightnessVolume();
        }
    }

    private void setFanPowerOn() throws NoSuchMethodException
    {
        if (accessory != null) {
            powerFanON = (accessory.getFanOpenStatus() == 1);
            updateFanPowerStatus();
        }
    }

    private void setFanAirVolume() throws NoSuchMethodException
    {
        if (accessory != null) {
            fanAirVolume = accessory.getFanAirVolume();

            updateFanAirVolume();
        }
    }

    /**
     * Copies the device's countdown status and time into the fields, and rebuilds the countdown UI
     * only on the first report or when the drift check triggers.
     */
    private void setCountDownTimeStatus() throws NoSuchMethodException
    {
        Accessory current = accessory;
        if (current != null) {
            isCountDownStatusON = (accessory.getFanCountDownStatus() == 1);

            fanCoutDownTimeHour = accessory.getFanCoutDownTimeHour();

            fanCoutDownTimeMinute = accessory.getFanCoutDownTimeMinute();

            fanCoutDownTimeSecond = accessory.getFanCoutDownTimeSecond();

            // Example: device reports 00:08:20 (500,000 ms) while the local time holds 1,200,000
            // ms; the gap of 700,000 exceeds 600,000, so the UI is rebuilt.
            if (!isFristInitTimer && Math.abs(getMillisInFuture() - millisInFuture) > TIMER_MAX_LIMITS) {
                isFristInitTimer = true;
            }

            if (isFristInitTimer) {
                isFristInitTimer = false;
                updateCountDownTimeStatus();
            }
        }
    }

    /**
     * Chooses one of three UI states from the device values: running, idle with zero time, or
     * paused with time left.
     */
    private void updateCountDownTimeStatus()
    {
        if (isCountDownStatusON) { // on
            isCanCancelCountDownTimer = true;
            btnCancel.setText("Cancel");
            btnCancel.setTextColor(getResources().getColor(R.color.holo_red));
            linearLayoutWheel.setVisibility(View.GONE);
            textViewTimer.setVisibility(View.VISIBLE);
            btnAction.setText("Stop");
            btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
            btnAction.setClickable(true);
            // Restarts the local timer from the device's reported remaining time.
            startCountDownTimer(getMillisInFuture());
        } else { // off

            if (fanCoutDownTimeHour == 0 && fanCoutDownTimeMinute == 0 && fanCoutDownTimeSecond == 0) {// start to cancel
                isCanCancelCountDownTimer = false;
                btnCancel.setText("Start");
                btnCancel.setTextColor(getResources().getColor(R.color.holo_green));

                linearLayoutWheel.setVisibility(View.VISIBLE);
                textViewTimer.setVisibility(View.GONE);

                btnAction.setText("Stop");
                btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
                btnAction.setClickable(false);

                // The wheels are reset to 0:0 only if the user has not touched them.
                if (!isPressedWheel) {
                    WheelUtil.initWheelTimePicker(this, wheelViewHour, wheelViewMin, 0, 0);
                }

            } else {// cancel to start
                // Paused: btn_cancel offers "Cancel" and btn_action offers "Start", which resumes
                // from the remaining time stored in the field.
                isCanCancelCountDownTimer = true;
                btnCancel.setText("Cancel");
                btnCancel.setTextColor(getResources().getColor(R.color.holo_red));

                linearLayoutWheel.setVisibility(View.GONE);
                textViewTimer.setVisibility(View.VISIBLE);

                btnAction.setText("Start");
                btnAction.setTextColor(getResources().getColor(R.color.holo_green));
                btnAction.setClickable(true);

                millisInFuture = getMillisInFuture();
                textViewTimer.setText(getTimer(fanCoutDownTimeHour, fanCoutDownTimeMinute, fanCoutDownTimeSecond));

            }

        }
    }

    /**
     * Combines the reported parts in int arithmetic before widening; 2 h 5 min 10 s gives (7200 +
     * 300 + 10) * 1000 = 7,510,000.
     */
    private long getMillisInFuture()
    {
        return (fanCoutDownTimeHour * 60 * 60 + fanCoutDownTimeMinute * 60 + fanCoutDownTimeSecond) * 1000;
    }

    /**
     * Pads values below 10 with a leading zero: 7 becomes "07", 12 stays "12".
     */
    private String getTwoLength(final int data)
    {
        StringBuffer sb = new StringBuffer();
        if (data < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(data));
        return sb.toString();
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 3725 s, then 62 min
     * 5 s, then 1 h 2 min, formatted "01:02:05".
     */
    private String formatLongToTimeStr(Long l)
    {
        int hour = 0;
        int minute = 0;
        int second = l.intValue() / 1000;

        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        return (getTimer(hour, minute, second));
    }

    /**
     * Joins the three parts as HH:MM:SS, each padded to at least two digits.
     */
    private String getTimer(int hour, int minute, int second)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getTwoLength(hour));
        sb.append(":");
        sb.append(getTwoLength(minute));
        sb.append(":");
        sb.append(getTwoLength(second));
        return sb.toString();
    }

    @Override
    public void receiveDeleteAccessory(String strUID, int cmdSeq, int[] aid)
    {

    }

    @Override
    public void receive_29_DevVer(String strUID)
    {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> filter)
    {
        // Only the first entry's status is checked; a status of 1 shows the report dialog.
        if (filter.get(0).status == 1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String strUID, ArrayList<AccessoryDevicePushDataInfo> filter)
    {
        if (filter.get(0).status == 1) {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }

    // Polls the gateway for the accessory state every 3 seconds
    private Runnable runnableGetAllAccessory = new Runnable()
    {
        @Override
        public void run()
        {
            // The accessory is only known after onCreate's lookup or a report, so no request is
            // sent until then, but the runnable still reposts itself.
            Accessory current = accessory;
            if (current != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                gateway.cmd24GetAllAccessory(accessory.getType());
            }

            handler.postDelayed(runnableGetAllAccessory, 3000);
        }
    };
}
