/*
 * Controls a gateway-attached accessory that has a light and a fragrance fan: it switches each on
 * or off, sets their levels from touch views, and runs a countdown that is shared with the device.
 * onCreate finds the gateway and accessory from the intent's UID and AID, registers as the
 * gateway's sensor delegate, and starts a runnable that asks the gateway for the accessories every
 * 3 seconds. receiveAccessoryAll swaps in the reported accessory, and updateUI copies its light,
 * fan and countdown values into the activity's flags and redraws. User actions flip the same flags
 * and send commands through the accessory. A local CountDownTimer mirrors the device's countdown
 * and marks both outputs off when it finishes.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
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

public class Activity_FragranceLamp_Adjusting extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener{

	/**
	 * Request code for the settings screen; onClick starts that screen with the literal 0, which
	 * matches this value so onActivityResult handles renames and deletions.
	 */
	private final static int REQUESTCODE_LIGHTINT_SETTING = 0;
	/**
	 * Ten minutes in milliseconds (10*60*1000 = 600000). When the device's reported remaining time
	 * differs from the local countdown by more than this, setCountDownTimeStatus rebuilds the
	 * countdown UI from the device values.
	 */
	public static final long TIMER_MAX_LIMITS = 10*60*1000;
    public static final String TAG = Activity_FragranceLamp_Adjusting.class.getSimpleName();

    /**
     * Looked up by UID in onCreate; when it is null, accessory is never set and the polling
     * runnable only reschedules itself.
     */
    private TUTK_Gateway gateway = null;
	/**
	 * Replaced by the first element of every accessory report, so updateUI always reads the latest
	 * polled state.
	 */
	private Accessory accessory;
	private String uid;
	private int aid;
	private AccessoryType type;
	private Button btnDeleteDev;
	private ClassCode classCode = ClassCode.UNKNOWN;
	private LinearLayout linearLayoutWheel;
	private WheelView wheelViewHour;
	private WheelView wheelViewMin;
	private TextView textViewTimer;
	private Button btnAction;
	private Button btnCancel;
	private Button btnSchedule;
	private Button openSetting;

    /**
     * Light level index: 0 to 2 pick an icon from iconGearMap, and 3 shows the background icon.
     */
    private int lightBrightnessVolume;
	private int fanAirVolume;
	/**
	 * Maps level index 0, 1 and 2 to the three speed icons; the light and the fan share it.
	 */
	private Map<Integer, Integer> iconGearMap;

	private boolean powerLightON = false;
	private boolean powerFanON = false;
	/**
	 * True while btnCancel shows "Cancel", and this chooses which branch the btn_cancel click
	 * takes.
	 */
	private boolean isCanCancelCountDownTimer = false;
	/**
	 * True while the countdown is running; the btn_action click toggles it and sends the new value
	 * to the device.
	 */
	private boolean isCountDownStatusON = false;

	private ImageView imgBrightnessVolume;
	private ImageView imgAirVolume;
	private ImageView imgLightPower;
	private ImageView imgFanPower;
	private FragranceLampLightPowerView viewBrightnessVolume;
	private FragranceLampLightPowerView viewAirVolume;

	/**
	 * Set when the user moves either wheel; it is only ever set to true, and after that polls no
	 * longer reset the wheels to 0:00.
	 */
	private boolean isPressedWheel = false;
	/**
	 * While true, the next setCountDownTimeStatus rebuilds the countdown UI from the device. It is
	 * cleared after one sync and set again when both outputs are off or the drift exceeds
	 * TIMER_MAX_LIMITS.
	 */
	private boolean isFristInitTimer = true;

	/**
	 * Countdown hour, minute and second as last reported by the device; getMillisInFuture combines
	 * them.
	 */
	private int fanCoutDownTimeHour;
	private int fanCoutDownTimeMinute;
	private int fanCoutDownTimeSecond;
	/**
	 * Remaining milliseconds of the local countdown, updated on each tick. Resume after a stop
	 * starts from this value, and the drift check compares it with the device's time.
	 */
	private long millisInFuture;
	private CountDownTimer countDownTimer = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Left blank until the gateway name is known, further down.
		title.setText("");
				
		// Display the custom view
		setContentView(R.layout.activity_fragrance_adjusting);
		
		if(getIntent() != null)
		{
			// The extras carry dev_uid, dev_classcode, accessoryAID and type.
			Bundle bundle = getIntent().getExtras();
			uid = bundle.getString("dev_uid");
			classCode = ClassCode.map(bundle.getShort("dev_classcode"));
			aid = bundle.getInt("accessoryAID");
			type = AccessoryType.map(bundle.getInt("type"));
			gateway = AllDeviceList.getGatewayByUID(uid);
			if(gateway != null)
			{
                // Registers this activity so gateway callbacks such as receiveAccessoryAll arrive
                // here.
                gateway.delegate_Gateway_Sensor = this;
				accessory = AllDeviceList.getAccByUIDAID(uid, aid);

                // Attaches the gateway's control object so the accessory's send and get calls go
                // through this gateway.
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
			}

            // Starts polling right away; the runnable reposts itself every 3000 ms.
            handler.post(runnableGetAllAccessory);
		}

		imgFanPower = (ImageView) findViewById(R.id.img_fan_power);
		imgLightPower = (ImageView) findViewById(R.id.img_light_power);
        imgAirVolume = (ImageView) findViewById(R.id.img_air_volume);
		imgBrightnessVolume = (ImageView) findViewById(R.id.img_brightess_volume);
        viewAirVolume = (FragranceLampLightPowerView) findViewById(R.id.view_air_volume);
        viewBrightnessVolume = (FragranceLampLightPowerView) findViewById(R.id.view_brightess_volume);

		openSetting = (Button) findViewById(R.id.btn_stg);
		btnDeleteDev = (Button) findViewById(R.id.btn_delete_device);

		btnSchedule = (Button) findViewById(R.id.btn_schedule);
		btnAction = (Button) findViewById(R.id.btn_action);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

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
		// Both wheels start at 0 hours and 0 minutes.
		WheelUtil.initWheelTimePicker(this, wheelViewHour, wheelViewMin, 0, 0);
		wheelViewHour.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				isPressedWheel = true;
			}
		});

		wheelViewMin.addChangingListener(new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				isPressedWheel = true;
			}
		});

        iconGearMap = new HashMap<>();
        iconGearMap.put(0, R.drawable.icon_speed_1);
        iconGearMap.put(1, R.drawable.icon_speed_2);
        iconGearMap.put(2, R.drawable.icon_speed_3);

		// The first draw uses the default false flags, so the switches show off and the level
		// icons show the background until the first poll answers.
		updateLightPowerStatus();
		updateLightBrightnessVolume();

		updateFanPowerStatus();
		updateFanAirVolume();
		
		if(gateway != null && accessory != null)
		{
			title.setText(gateway.mstrName);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = this;
            handler.post(runnableGetAllAccessory);
        }
	}

    private Handler handler = new Handler();
    
	@Override
	protected void onStop() {
		super.onStop();

        // Stops polling while the screen is not visible.
        handler.removeCallbacks(runnableGetAllAccessory);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnableGetAllAccessory);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Clears the delegate only if it still points here, so a newer screen that took it over
		// keeps it.
		if (gateway != null && gateway.delegate_Gateway_Sensor == this) {
			gateway.delegate_Gateway_Sensor = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From the settings screen, a new name updates the title and a "delete" key forwards the
		// same result to the caller and closes this screen.
		if(requestCode == REQUESTCODE_LIGHTINT_SETTING)
		{
			if(data != null && data.getExtras() != null)
			{
				if(data.getExtras().containsKey("updateDeviceName"))
				{
					String updateDeviceName = data.getExtras().getString("updateDeviceName");
					if( !TextUtils.isEmpty(updateDeviceName))
					{
						title.setText(updateDeviceName);
					}
				}
				else if(data.getExtras().containsKey("delete")) {
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateFanPowerStatus() {
        imgFanPower.setImageResource(powerFanON ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
	}

	/**
	 * When the fan is on, shows the icon for fanAirVolume; a level with no icon leaves the current
	 * image in place. When off, shows the background.
	 */
	private void updateFanAirVolume() {
		if (powerFanON) {
            Integer gear = iconGearMap.get(fanAirVolume);
            if (gear != null && gear != 0) {
                imgAirVolume.setImageResource(gear);
            }
		}
		else{
			imgAirVolume.setImageResource(R.drawable.icon_speed_bg);
		}
	}
	
	private void updateLightPowerStatus() {
        imgLightPower.setImageResource(powerLightON ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
	}

	/**
	 * Level 3 or power off shows the background icon; levels 0 to 2 show their mapped icon.
	 */
	private void updateLightBrightnessVolume()
	{
		if(powerLightON){
			if(lightBrightnessVolume == 3){
				imgBrightnessVolume.setImageResource(R.drawable.icon_speed_bg);
			}else{
                int gear = iconGearMap.get(lightBrightnessVolume);
                if (gear != 0) {
                    imgBrightnessVolume.setImageResource(gear);
                }
            }
        } else {
			imgBrightnessVolume.setImageResource(R.drawable.icon_speed_bg);
		}
	}

	/**
	 * Each send helper reattaches the gateway's control object first, because receiveAccessoryAll
	 * may have swapped in a new Accessory object. The NoSuchMethodException the accessory call can
	 * throw is only printed.
	 */
	private void sendChangeAirVolume(int data) {
		if (accessory!=null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceRank(data);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendChangeColours(int data) {
        if (accessory!=null) {
            try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeLightColours(data);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Sends 1 for on and 0 for off, taken from powerFanON after the caller has toggled it.
	 */
	private void sendChangeFanOpenStatus() {
		try {
			if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceOpenStatus(convertIsPowerFanOntoOpenStatus(powerFanON));
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeLightOpenStatus() {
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
	 * Asks for confirmation. On OK, it tells the gateway to delete this one accessory (count 1,
	 * array of its AID), removes it from the in-memory list and the database, removes the device
	 * record by UID, and returns "delete" to the caller.
	 */
	private void doDeleteDevDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));

		TextView textView = new TextView(this);
		
		// Padding of 10 dp left and right and 20 dp top and bottom, converted to pixels for this
		// screen.
		textView.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		textView.setTextSize(20);
		
		textView.setText(getString(R.string.listView_Device_MENU_Remove));
		builder.setView(textView);
		
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gateway.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
				AllDeviceList.deleAccItem(accessory);
				
				DatabaseManager DB = new DatabaseManager(Activity_FragranceLamp_Adjusting.this);
				DB.deleteAccessoryByUIDAID(accessory.getUID(), accessory.getAID(), false);
				
				DB.deleteDeviceByDeviceUID(accessory.getUID());
				AllDeviceList.deleDeviceByUID(accessory.getUID());

				android.content.Intent intent = new android.content.Intent();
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
	public void onClick(View v) {
		// The intent is built up front but only the settings and schedule branches use it; b holds
		// the original extras, which are forwarded to settings.
		Intent intent = new Intent();
		Bundle b = getIntent().getExtras();
		switch(v.getId())
		{
		    // Flips the light, redraws the switch and sends the new status. Turning it off clears
		    // the brightness icon here; turning it on keeps the previous icon until the next poll
		    // redraws it.
		    case R.id.img_light_power:
				switchIsPowerLightOn();
				updateLightPowerStatus();
				sendChangeLightOpenStatus();
				if(!powerLightON) imgBrightnessVolume.setImageResource(R.drawable.icon_speed_bg);
				break;
			case R.id.img_fan_power:
				// Also redraws the level icon, since updateFanAirVolume depends on the power flag.
				switchIsPowerFanOn();
				updateFanPowerStatus();
				updateFanAirVolume();
				sendChangeFanOpenStatus();
				break;
			case R.id.btn_stg:
				intent.putExtras(b);
				intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_delete_device:
				doDeleteDevDialog();
				break;
			case R.id.btn_schedule:
				// The schedule screen gets the gateway UID, its class code and this accessory's
				// AID.
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);

				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.mstrUid);
				bundle.putShort("dev_classcode", (short)mDevice.musClassCode.getValue());
				bundle.putInt("AID", aid);
				intent.putExtras(bundle);
				intent.setClass(Activity_FragranceLamp_Adjusting.this, ScheduleSettingActivity.class);
				startActivity(intent);
				break;
			// Pause and resume. It always cancels the local timer first. When running, it marks
			// the countdown stopped, sends status 0 and shows the frozen time from millisInFuture.
			// Otherwise it sends status 1 and restarts from millisInFuture; for example, stopping
			// at 00:04:30 and pressing again restarts from 270000 ms.
			case R.id.btn_action:
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				if(isCountDownStatusON){
					isCountDownStatusON = false;
					btnAction.setText("Start");
					btnAction.setTextColor(getResources().getColor(R.color.holo_green));
					try {
						if (accessory!=null) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(false));
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					textViewTimer.setText(formatLongToTimeStr(millisInFuture));
				}else{
					isCountDownStatusON = true;
					btnAction.setText("Stop");
					btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
					try {
						if (accessory!=null) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(true));
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					startCountDownTimer(millisInFuture);
				}
				break;
			// Acts as Start or Cancel depending on isCanCancelCountDownTimer. Cancel resets the UI
			// and sends a zero time to the device. Start needs at least one output on and a
			// nonzero wheel time, and shows a toast otherwise.
			case R.id.btn_cancel:
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}

				if(isCanCancelCountDownTimer){
					updateCountDownTimerEndStatus();
					setCountDownTimerToEnd();
				} else {
					if(powerFanON || powerLightON){
						int hour = wheelViewHour.getCurrentItem();
						int minute = wheelViewMin.getCurrentItem();
						if(hour != 0 || minute != 0){
							updateCountDownTimerBeginStatus();
							setCountDownTimerToBegin();
                        } else {
							Toast.makeText(this, getString(R.string.tips_select_timer), Toast.LENGTH_SHORT).show();
                        }
                    } else {
						Toast.makeText(this, "Invalid", Toast.LENGTH_SHORT).show();
                    }
                }
				break;
		}
	}

	/**
	 * Puts the UI in the idle state: wheels shown, timer text hidden, the cancel button labelled
	 * "Start", and the action button labelled "Stop" but not focusable.
	 */
	private void updateCountDownTimerEndStatus() {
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
	 * Same idle UI as updateCountDownTimerEndStatus, but also makes the action button unclickable.
	 * It then sends time 0:0:0, waits 500 ms and sends countdown status 1.
	 */
	private void setCountDownTimerToEnd() {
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
			if (accessory!=null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceCountDownTime(0, 0, 0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(true));
            }
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the UI in the running state: wheels hidden, timer text shown, and both buttons active
	 * with "Cancel" and "Stop".
	 */
	private void updateCountDownTimerBeginStatus() {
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
	 * Seconds are always 0 because the wheels only pick hours and minutes. For example, 1 h 30 min
	 * gives (3600+1800)*1000 = 5400000 ms, shown as "01:30:00". The local timer starts before the
	 * device gets the time; the device then gets the countdown status 1 second later.
	 */
	private void setCountDownTimerToBegin() {
		int hour = wheelViewHour.getCurrentItem();
		int minute = wheelViewMin.getCurrentItem();
		int second = 0;

		long millisTotal = (hour * 60 * 60 + minute * 60 + second) * 1000;

		textViewTimer.setText(formatLongToTimeStr(millisTotal));
		startCountDownTimer(millisTotal);

		if (accessory!=null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceCountDownTime(hour, minute, second);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(true));
            } catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels any previous timer so only one ticks, then counts down in 1000 ms steps.
	 */
	private void startCountDownTimer(long millisTotal) {
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(millisTotal, 1000) {
			public void onTick(long millisUntilFinished) {
				textViewTimer.setText(formatLongToTimeStr(millisUntilFinished));
				// Saved so a stop and start resumes from here and the drift check has a local
				// value.
				millisInFuture = millisUntilFinished;
			}

			// When the local countdown ends, both outputs are marked off and redrawn without
			// sending a command, and the screen returns to the idle state.
			public void onFinish() {
				isCountDownStatusON = false;
				btnAction.setClickable(false);
				textViewTimer.setText("00:00:00");
				millisInFuture = 0;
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
	 * The helpers map true to 1 and false to 0, the status encoding the accessory calls use.
	 */
	private int convertIsPowerLightOntoOpenStatus(boolean powerLightON2) {
		int openStatus ;
		openStatus = powerLightON2 ? 1 : 0;
		return openStatus;
	}
	
	private int convertIsPowerFanOntoOpenStatus(boolean powerFanON2) {
		int openStatus ;
		openStatus = powerFanON2 ? 1 : 0;
		return openStatus;
	}

	private int convertIsCountDownStatus(boolean isCountDownStatusON2) {
		int isCountDownStatus ;
		isCountDownStatus = isCountDownStatusON2 ? 1 : 0;
		return isCountDownStatus;
	}

	private void switchIsPowerLightOn() {
		powerLightON = !powerLightON;
	}

	private void switchIsPowerFanOn() {
		powerFanON = !powerFanON;
	}
	
	@Override
	public void receiveSensorAllType(String uuid, ArrayList<Integer> data) {
	}
	
	@Override
	public void receiveAccessoryAll(String uid, int iStatus, int amount, Accessory[] acc, boolean isLastCMD) {
		if(acc != null)
		{
			if(acc[0] != null)
			{
				this.accessory = acc[0];
			}
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateUI();
				}
			});
		}
	}
	
	@Override
	public void receive_29_DevVer(String uid) {
	}
	
	@Override
	public void receiveDeleteAccessory(String uid, int iRet, int[] removedAccessoryAID) {
	}
	
	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] result) {
	}
	
	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int aid,
			byte[] jsonByte, boolean isFromCMD_28) {
	}

	/**
	 * Asks the gateway for all accessories of this type, then reschedules itself after 3000 ms
	 * whether or not accessory is set; onStop and onDestroy remove it.
	 */
	private Runnable runnableGetAllAccessory = new Runnable() {
		
		@Override
		public void run() {
			if(accessory != null)
			{
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				gateway.cmd24GetAllAccessory(accessory.getType());
			}
			handler.postDelayed(runnableGetAllAccessory, 3000);
		}
	};
	
	/**
	 * Reads light, brightness, fan and level in that order. When both outputs are off, it cancels
	 * the local timer, zeroes millisInFuture and forces a countdown rebuild from the device
	 * values.
	 */
	private void updateUI() {
		if (accessory!=null) {
			try {
				setLightPowerOn();
				setLightBrightness();
				setFanPowerOn();
				setFanAirVolume();
				if (!powerLightON && !powerFanON) {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					millisInFuture = 0;
					isFristInitTimer = true;
				}
				setCountDownTimeStatus();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setLightPowerOn() throws NoSuchMethodException {
		if (accessory!=null) {
			powerLightON = (accessory.getLightOpenStatus() == 1);
			updateLightPowerStatus();
		}
	}

	private void setLightBrightness() throws NoSuchMethodException {
		if (accessory != null) {
			lightBrightnessVolume = accessory.getLightColours();
			updateLightBrightnessVolume();
		}
	}

	private void setFanPowerOn() throws NoSuchMethodException {
		if (accessory!=null) {
			powerFanON = (accessory.getFragranceOpenStatus() == 1);
			updateFanPowerStatus();
		}
	}

	private void setFanAirVolume() throws NoSuchMethodException {
		if (accessory!=null) {
			fanAirVolume = accessory.getFragranceRank();
			updateFanAirVolume();
		}
	}

	/**
	 * Drift check: with 300000 ms left locally and the device reporting 0:20:00 (1200000 ms), the
	 * difference of 900000 exceeds 600000, so the countdown UI is rebuilt from the device.
	 */
	private void setCountDownTimeStatus() throws NoSuchMethodException {
		if (accessory!=null) {
			isCountDownStatusON = (accessory.getFragranceCountDownStatus() == 1);
			fanCoutDownTimeHour = accessory.getFragranceCoutDownTimeHour();
			fanCoutDownTimeMinute = accessory.getFragranceCoutDownTimeMinute();
			fanCoutDownTimeSecond = accessory.getFragranceCoutDownTimeSecond();

			if(!isFristInitTimer && Math.abs(getMillisInFuture() - millisInFuture) > TIMER_MAX_LIMITS){
				isFristInitTimer = true;
			}

			Log.d(TAG, "setCountDownTimeStatus " +
                    " hour  " + fanCoutDownTimeHour +
                    "  minute  " + fanCoutDownTimeMinute +
                    " second  " + fanCoutDownTimeSecond
            );

			if(isFristInitTimer){
				isFristInitTimer = false;
				updateCountDownTimeStatus();
			}
		}
	}

	/**
	 * Three cases. If the device is counting, it shows the running UI and starts the local timer
	 * from the device time. If stopped with zero time, it shows the idle UI and resets the wheels
	 * unless the user has touched them. Otherwise it shows the paused UI with "Start" and keeps
	 * the remaining time in millisInFuture for resuming.
	 */
	private void updateCountDownTimeStatus() {
		if(isCountDownStatusON){
			isCanCancelCountDownTimer = true;
			btnCancel.setText("Cancel");
			btnCancel.setTextColor(getResources().getColor(R.color.holo_red));
			linearLayoutWheel.setVisibility(View.GONE);
			textViewTimer.setVisibility(View.VISIBLE);
			    btnAction.setText("Stop");
				btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
			btnAction.setClickable(true);

			startCountDownTimer(getMillisInFuture());

		}else{
			if(fanCoutDownTimeHour == 0 && fanCoutDownTimeMinute == 0 && fanCoutDownTimeSecond == 0){
				isCanCancelCountDownTimer = false;
				btnCancel.setText("Start");
				btnCancel.setTextColor(getResources().getColor(R.color.holo_green));
				linearLayoutWheel.setVisibility(View.VISIBLE);
				textViewTimer.setVisibility(View.GONE);
					btnAction.setText("Stop");
					btnAction.setTextColor(getResources().getColor(R.color.holo_dark));
				btnAction.setClickable(false);
				if(!isPressedWheel){
					WheelUtil.initWheelTimePicker(this, wheelViewHour, wheelViewMin, 0, 0);
				}
			}else{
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
	 * For example, 0:05:30 gives (0+300+30)*1000 = 330000 ms.
	 */
	private long getMillisInFuture() {
		return (fanCoutDownTimeHour*60*60 + fanCoutDownTimeMinute*60 + fanCoutDownTimeSecond)*1000;
	}

	/**
	 * Pads to at least two digits: 7 gives "07" and 123 stays "123".
	 */
	private String getTwoLength(final int data) {
		StringBuffer sb = new StringBuffer();
		if (data < 10) {
			sb.append("0");
		}
		sb.append(String.valueOf(data));

		return sb.toString();
	}

	/**
	 * Drops partial seconds and carries upward. For example, 3725999 ms gives 3725 s, which is 62
	 * min 5 s, which is 1 h 2 min 5 s, shown as "01:02:05".
	 */
	private String formatLongToTimeStr(Long l) {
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

	private String getTimer(int hour, int minute, int second) {
		StringBuffer sb = new StringBuffer();
		sb.append(getTwoLength(hour));
		sb.append(":");
		sb.append(getTwoLength(minute));
		sb.append(":");
		sb.append(getTwoLength(second));


		return sb.toString();
	}

	@Override
	public void receive_30_Device_Report() {
	}

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfo) {
		// Shows the report dialog only when the first push entry has status 1; receive_33 does the
		// same.
		if (accessoryDevicePushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
    }

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> accessoryDevicePushDataInfo) {
		if (accessoryDevicePushDataInfo.get(0).status == 1) {
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
		}
	}

	/**
	 * If the fan is off, it turns the fan on and sends that status, then waits 500 ms before
	 * sending the new level.
	 */
	private class onAirTouchActionListener implements FragranceLampLightPowerView.OnTouchActionListener{
		@Override
		public void onValue(int value) {
			if(!powerFanON){
				switchIsPowerFanOn();
				updateFanPowerStatus();
				sendChangeFanOpenStatus();
				try {
					Thread.sleep(500);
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
	 * Redraws first, which shows the background if the light is off. It then turns the light on if
	 * needed, waits 500 ms, sends the level and redraws again now that the light is on.
	 */
	private class onBrightnessTouchActionListener implements FragranceLampLightPowerView.OnTouchActionListener{

		@Override
		public void onValue(int value) {
			lightBrightnessVolume = value;
			updateLightBrightnessVolume();

			if(!powerLightON){
				switchIsPowerLightOn();
				updateLightPowerStatus();
				sendChangeLightOpenStatus();
				try {
					Glog.E("sendChangeLightColours","sendChangeLightColours---Thread.sleep(500)");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sendChangeColours(lightBrightnessVolume);
			updateLightBrightnessVolume();
		}
	}
}
