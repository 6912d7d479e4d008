/*
 * Drives one gateway accessory that has a light with five modes, a fragrance output with off and
 * three ranks, and a countdown timer. onCreate reads the gateway UID and the accessory AID from
 * the intent, looks both up, installs mIRegisterGatewaySensorListener on the gateway and starts a
 * three-second poll. Each poll reply reaches receiveAccessoryAll, which swaps in the fresh
 * accessory and runs updateUI on the UI thread; updateUI checks the matching radio buttons and
 * syncs the timer. User choices go the other way: radio and button listeners send commands through
 * the accessory, mostly from pool threads. Both directions read and write the power flags, the
 * countdown flags and millisInFuture.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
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
import com.tutk.widget.ThreadPoolManager;
import com.tutk.widget.wheel.WheelUtil;
import com.tutk.widget.wheel.WheelView;

import java.util.ArrayList;

/**
 * Every command send first calls setIotcHACtrl with the gateway's control object, so gateway must
 * be non-null wherever accessory is. Fields are read and written both on the UI thread and on
 * ThreadPoolManager threads.
 */
public class Activity_FragranceLamp_Control extends GiSherlockActivity {
	
	/** log tag */
	public final String TAG = Activity_FragranceLamp_Control.class
			.getSimpleName();
	
	/**
	 * Request code for the settings screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	private final int REQUESTCODE_LIGHTINT_SETTING = 0;
	/**
	 * Accessory ID from the "accessoryAID" extra. It picks the matching accessory out of each poll
	 * reply and is passed to the schedule screen under the key "AID".
	 */
	private int aid;
	/**
	 * Remaining countdown in milliseconds as this screen sees it. Each tick overwrites it, and it
	 * is zeroed when the timer finishes or both outputs are off. The start/stop button resumes
	 * from it, and setCountDownTimeStatus compares it with the device's time.
	 */
	private long millisInFuture;

	/**
	 * 600000 ms is ten minutes: the largest gap allowed between the local and the device remaining
	 * time before the timer display is re-synced from the device.
	 */
	public final long TIMER_MAX_LIMITS = 600000;// 10分钟

	private String uid;
	private TUTK_Gateway gateway = null;
	private Accessory accessory = null;
	private AccessoryType type;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables, the poll
	 * and the toasts, run on the UI thread.
	 */
	private Handler handler = new Handler();

	private ClassCode classCode = ClassCode.UNKNOWN;

	/******************** UI控件 ********************/
	private LinearLayout linearLayoutWheel;
	private boolean powerLightON = false;
	private boolean powerFragranceON = false;
	private boolean isCanCancelCountDownTimer = false;// 当前是否能取消倒计时(true:能取消倒计时,默认不能取消false)
	/**
	 * Mirrors the device's countdown status (1 means running) and decides whether btn_start_switch
	 * pauses or resumes.
	 */
	private boolean isCountDownStatusON = false;
	private boolean isPressedWheel = false;// 判断轮盘是否有被手动调节
	/**
	 * While true, the next setCountDownTimeStatus call re-applies the device's countdown to the UI
	 * and then clears it. It is set again when both outputs turn off or the drift exceeds
	 * TIMER_MAX_LIMITS.
	 */
	private boolean isFristInitTimer = true;
	private RadioGroup radiogroup_fragrance;
	private RadioGroup radiogroup_light;

	private ImageButton btn_schedule;
	private Button btn_time_switch;// 时间切换按钮:设置时间或取消时间
	private Button btn_start_switch;// 开始/停止按钮:可控制开始倒计时或取消倒计时
	private RadioButton btn_fragrance_switch;// 风速开关
	private RadioButton btn_fragrance_1;// 风速1
	private RadioButton btn_fragrance_2;// 风速2
	private RadioButton btn_fragrance_3;// 风速3
	private RadioButton btn_light_switch;// 夜灯开关
	private RadioButton btn_auto;// 自动
	private RadioButton btn_red;// 红
	private RadioButton btn_green;// 绿
	private RadioButton btn_blue;// 蓝

	private WheelView wheelViewHour;// 时
	private WheelView wheelViewMin;// 分
	private TextView textViewTimer;

	/** 各设备状态参数 */
	private final int LIGHT_SWITCH = 0;// 夜灯开关
	/**
	 * These indices match the device's light open status values 0 to 4: setLightState maps status
	 * to index, and SendLightColoursTask sends the index back as the status.
	 */
	private final int LIGHT_AUTO = 1;// 自动
	private final int LIGHT_RED = 2;// 红
	private final int LIGHT_GREEN = 3;// 绿
	private final int LIGHT_BLUE = 4;// 蓝

	/** 空气清香机 风速 */
	private final int FRAGRANCE_SWITCH = 0;// 风速开关
	/**
	 * Button indices only; the device's fragrance rank 0, 1, 2 maps to FRAGRANCE_ON_1, 2, 3.
	 */
	private final int FRAGRANCE_ON_1 = 1;
	private final int FRAGRANCE_ON_2 = 2;
	private final int FRAGRANCE_ON_3 = 3;

	/** 空气清香机 时间 */
	private int fanCoutDownTimeHour = 0;// 时
	/**
	 * Last countdown time the device reported, filled by setCountDownTimeStatus.
	 */
	private int fanCoutDownTimeMinute = 0;// 分
	private int fanCoutDownTimeSecond = 0;// 秒
	/*************************************************/

	private int fanAirVolume = 0;// 风量
	private int lightBrightnessVolume = 0;// 光线强度等级Level

	/**
	 * At most one local timer runs; startCountDownTimer cancels the previous one before creating
	 * another.
	 */
	private CountDownTimer countDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBar();
		setContentView(R.layout.acty_fragrance_lamp);
		initView();
		// The extras hold the gateway UID, class code, accessory AID and type; the same bundle is
		// forwarded to the settings screen.
		if (null != getIntent()) {
			Bundle bundle = getIntent().getExtras();
			uid = bundle.getString("dev_uid");
			classCode = ClassCode.map(bundle.getShort("dev_classcode"));
			aid = bundle.getInt("accessoryAID");
			type = AccessoryType.map(bundle.getInt("type"));
			gateway = AllDeviceList.getGatewayByUID(uid);

			if (null != gateway) {
				Glog.E("sendChangeLightColours",
						"SendLightColoursTask---***********************************gateway != null---type:"
								+ type);
				// The gateway holds a single delegate, so this assignment replaces any listener
				// another screen had installed.
				gateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
				accessory = AllDeviceList.getAccByUIDAID(uid, aid);
				// If the lookup returns no accessory, this call throws, because accessory is
				// dereferenced without a check.
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
			}

			// Posted rather than run directly, so the first poll runs on the main looper after
			// onCreate returns and then re-posts itself.
			handler.post(runnableGetAllAccessory);

			if (null != gateway && null != accessory) {
				if (gateway.mstrName != null && !gateway.mstrName.equals(""))
					title.setText(gateway.mstrName);
				else
					title.setText(gateway.mstrName);
			}
		}
	}

	@SuppressWarnings("static-access")
	private void initView() {
		radiogroup_light = (RadioGroup) findViewById(R.id.radiogroup_light);
		radiogroup_fragrance = (RadioGroup) findViewById(R.id.radiogroup_fragrance);

		radiogroup_fragrance.setOnCheckedChangeListener(mOnCheckedChangeListener);
		radiogroup_light.setOnCheckedChangeListener(mOnCheckedChangeListener);

		btn_fragrance_switch = (RadioButton) findViewById(R.id.btn_fragrance_switch);
		btn_fragrance_1 = (RadioButton) findViewById(R.id.btn_fragrance_1);
		btn_fragrance_2 = (RadioButton) findViewById(R.id.btn_fragrance_2);
		btn_fragrance_3 = (RadioButton) findViewById(R.id.btn_fragrance_3);

		btn_light_switch = (RadioButton) findViewById(R.id.btn_light_switch);
		btn_auto = (RadioButton) findViewById(R.id.btn_auto);
		btn_red = (RadioButton) findViewById(R.id.btn_red);
		btn_green = (RadioButton) findViewById(R.id.btn_green);
		btn_blue = (RadioButton) findViewById(R.id.btn_blue);

		btn_time_switch = (Button) findViewById(R.id.btn_time_switch);
		btn_start_switch = (Button) findViewById(R.id.btn_start_switch);
		btn_schedule = (ImageButton) findViewById(R.id.btn_schedule);
		btn_time_switch.setOnClickListener(mOnClickListener);
		btn_start_switch.setOnClickListener(mOnClickListener);
		btn_schedule.setOnClickListener(mOnClickListener);

		// 设置时间
		linearLayoutWheel = (LinearLayout) findViewById(R.id.linearLayout_wheel);
		wheelViewHour = (WheelView) findViewById(R.id.wheelView_hour);
		wheelViewMin = (WheelView) findViewById(R.id.wheelView_min);
		textViewTimer = (TextView) findViewById(R.id.textView_timer);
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

		// When onCreate calls this, gateway has not been assigned yet, so the block is skipped
		// there; onCreate repeats it after the lookup.
		if (null != gateway && null != accessory) {
			if (gateway.mstrName != null && !gateway.mstrName.equals(""))
				title.setText(gateway.mstrName);
			else
				title.setText(gateway.mstrName);
		}
	}

	/**
	 * Checks the light radio button for the accessory's open status. Any nonzero status counts as
	 * light on. For example, status 3 gives LIGHT_GREEN and checks btn_green. A status outside 0
	 * to 4 leaves temp at -1, so no button changes. Checking a different button fires
	 * mOnCheckedChangeListener, which sends that mode to the device again.
	 */
	private void setLightState() {
		int temp = -1;

		try {
			if (null != accessory) {

				powerLightON = 0 == accessory.getLightOpenStatus() ? false
						: true;
				
				switch (accessory.getLightOpenStatus()) {
				case 0:
					temp = LIGHT_SWITCH;
					break;
				case 1:
					temp = LIGHT_AUTO;
					break;
				case 2:
					temp = LIGHT_RED;
					break;
				case 3:
					temp = LIGHT_GREEN;
					break;
				case 4:
					temp = LIGHT_BLUE;
					break;
				default:
					break;
				}
				
				Glog.E("toco", "----setLightState----powerLightON:" + powerLightON);
				Glog.E("toco", "----setLightState----accessory.getLightColours():" + accessory.getLightColours());
					
			}
			switch (temp) {
			case LIGHT_SWITCH:
				btn_light_switch.setChecked(true);
				break;
			case LIGHT_AUTO:
				btn_auto.setChecked(true);
				break;
			case LIGHT_RED:
				btn_red.setChecked(true);
				break;
			case LIGHT_GREEN:
				btn_green.setChecked(true);
				break;
			case LIGHT_BLUE:
				btn_blue.setChecked(true);
				break;
			default:
				break;
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fragrance counts as on only when the open status is exactly 1. When it is off, the
	 * switch button is checked. When it is on, rank 0, 1 or 2 checks button 1, 2 or 3. Any other
	 * rank leaves the group as it is. As in setLightState, a change of checked button fires the
	 * radio listener and resends the command.
	 */
	private void setFragranceState() {
		int temp = -1;

		try {
			if (null != accessory) {
				powerFragranceON = (1 == accessory.getFragranceOpenStatus()) ? true
						: false;
				if (false == powerFragranceON) {
					temp = FRAGRANCE_SWITCH;
				} else {
					// 获取风速等级
					Glog.E("setFragranceState",
							"----setFragranceState----powerFragranceON:" + powerFragranceON);
					Glog.E("setFragranceState",
							"----setFragranceState----accessory.getFragranceRank():" + accessory.getFragranceRank());
					if (0 == accessory.getFragranceRank()) {
						temp = FRAGRANCE_ON_1;
					} else if (1 == accessory.getFragranceRank()) {
						temp = FRAGRANCE_ON_2;
					} else if (2 == accessory.getFragranceRank()) {
						temp = FRAGRANCE_ON_3;
					} 
				}
			}
			/*******************************/
			switch (temp) {
			case FRAGRANCE_SWITCH:
				btn_fragrance_switch.setChecked(true);
				break;
			case FRAGRANCE_ON_1:
				btn_fragrance_1.setChecked(true);
				break;
			case FRAGRANCE_ON_2:
				btn_fragrance_2.setChecked(true);
				break;
			case FRAGRANCE_ON_3:
				btn_fragrance_3.setChecked(true);
				break;
			default:
				break;
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-installs this screen's listener and restarts the poll that onStop removed, since
		// another screen may have taken the gateway delegate meanwhile.
		if (null != gateway) {
			gateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
			handler.post(runnableGetAllAccessory);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the poll stops here; the listener stays installed until onDestroy, so a reply
		// already in flight can still update this screen.
		handler.removeCallbacks(runnableGetAllAccessory);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Clears the delegate only if it is still this screen's listener, so a listener installed
		// by a newer screen is left alone.
		if (null != gateway && gateway.delegate_Gateway_Sensor == mIRegisterGatewaySensorListener) {
			gateway.delegate_Gateway_Sensor = null;
		}
	}

	// ===================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings screen answers with either a new device name, which retitles this screen,
		// or a "delete" flag. The flag is passed up unchanged, and this screen closes.
		if (requestCode == REQUESTCODE_LIGHTINT_SETTING && data != null
				&& data.getExtras() != null) {
			if (data.getExtras().containsKey("updateDeviceName")) {
				String name = data.getExtras().getString("updateDeviceName");
				if (!TextUtils.isEmpty(name)) {
					title.setText(name);
				}
			} else if (data.getExtras().containsKey("delete")) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the UI thread after every poll reply. When both outputs report off, the local timer
	 * is dropped and isFristInitTimer is set, so setCountDownTimeStatus re-reads the device's
	 * countdown instead of trusting local time.
	 */
	private void updateUI() {
		if (null != accessory) {
			setLightState();
			setFragranceState();
			try {
				if (!powerLightON && !powerFragranceON) {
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

	/**
	 * true shows the start label in the title colour with a blue border; false shows cancel in
	 * red. The label tells whether a press of btn_time_switch will set or clear the countdown.
	 */
	private void setTimeButtonState(boolean isBegin) {
		if (isBegin) {
			btn_time_switch.setText(getString(R.string.btn_start));
			btn_time_switch.setTextColor(ContextCompat.getColor(this, R.color.bg_title));
			btn_time_switch.setBackground(ContextCompat.getDrawable(this, R.drawable.background_white_blue_yuanjiaobian));
		} else {
			btn_time_switch.setText(getString(R.string.btn_cancel));
			btn_time_switch.setTextColor(ContextCompat.getColor(this, R.color.red));
			btn_time_switch.setBackground(ContextCompat.getDrawable(this, R.drawable.background_white_red_yuanjiaobian));
		}
	}

	/**
	 * Also sets isCountDownStatusON, so the next press of btn_start_switch takes the opposite
	 * branch.
	 */
	private void setTimeButtonState2(boolean isBegin) {
		if (isBegin) {
			isCountDownStatusON = false;
			btn_start_switch.setText(getString(R.string.btn_start));
			btn_start_switch.setTextColor(getResources().getColor(R.color.bg_title));
		} else {
			isCountDownStatusON = true;
			btn_start_switch.setText(getString(R.string.btn_stop));
			btn_start_switch.setTextColor(getResources().getColor(R.color.holo_dark));
		}
	}

	/**
	 * Runs on the UI thread from SendCountDownTimerTask. It starts the local timer from the
	 * wheels, then sends the time and, one second later, status 1; the pause holds the UI thread
	 * for that second.
	 */
	private void setCountDownTimerToBegin() {
		int hour = wheelViewHour.getCurrentItem();
		int min = wheelViewMin.getCurrentItem();
		// Example: wheels at 1 hour and 30 minutes give (3600 + 1800) * 1000 = 5400000 ms, shown
		// as 01:30:00. This local shadows the field, which the timer's ticks fill in.
		long millisInFuture = (hour * 60 * 60 + min * 60) * 1000;

		textViewTimer.setText(formatLongToTimeStr(Long.valueOf(millisInFuture)));
		startCountDownTimer(millisInFuture);

		Accessory acc = accessory;
		try {
			if (null != acc) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);

				accessory.sendChangeFragranceCountDownTime(hour, min, 0);

				try {
					Thread.sleep(1000);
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
	 * Device countdown status encoding: 1 for running, 0 for stopped.
	 */
	private int convertIsCountDownStatus(boolean isCountDown) {
		return isCountDown ? 1 : 0;
	}

	/**
	 * Ticks once per second. Each tick writes the remaining time into the field millisInFuture, so
	 * a pause and resume continues from the last tick. onFinish resets the display and the start
	 * button label and refreshes the radio buttons from the cached accessory.
	 */
	private void startCountDownTimer(long millisInFuture) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				textViewTimer.setText(formatLongToTimeStr(Long.valueOf(millisUntilFinished)));
				Activity_FragranceLamp_Control.this.millisInFuture = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				isCountDownStatusON = false;
				textViewTimer.setText("00:00:00");
				setTimeButtonState(true);
				Activity_FragranceLamp_Control.this.millisInFuture = 0;
				// setLightState and setFragranceState below recompute both flags from the cached
				// accessory, so these false values last only if the accessory also reports off.
				powerLightON = false;
				powerFragranceON = false;
				setLightState();
				setFragranceState();
			}
		};
		countDownTimer.start();
	}

	/** 初始化倒计时状态值 */
	private void setCountDownTimeStatus() throws NoSuchMethodException {
		if (null != accessory) {
			isCountDownStatusON = (1 == accessory.getFragranceCountDownStatus()) ? true
					: false;
			fanCoutDownTimeHour = accessory.getFragranceCoutDownTimeHour();
			fanCoutDownTimeMinute = accessory.getFragranceCoutDownTimeMinute();
			fanCoutDownTimeSecond = accessory.getFragranceCoutDownTimeSecond();

			if (!isFristInitTimer) {
				if (Math.abs(getMillisInFuture() - millisInFuture) > TIMER_MAX_LIMITS) {
					isFristInitTimer = true;
				}
			}

			Log.d(TAG, "setCountDownTimeStatus" + "  hour  " + fanCoutDownTimeHour + "  minute  " + fanCoutDownTimeMinute + " second  " + fanCoutDownTimeSecond);

			if (isFristInitTimer) {
				isFristInitTimer = false;
				updateCountDownTimeStatus();
			}
		}
	}

	/**
	 * Three cases. If running, the wheels are hidden and a local timer starts from the device's
	 * time. If stopped with zero time, the wheels are shown and reset to 0:0 unless the user has
	 * turned them. If stopped with a nonzero time, the paused time is shown and kept in
	 * millisInFuture, so btn_start_switch can resume it.
	 */
	private void updateCountDownTimeStatus() {
		if (isCountDownStatusON) {
			isCanCancelCountDownTimer = true;
			setTimeButtonState(false);
			linearLayoutWheel.setVisibility(View.INVISIBLE);
			textViewTimer.setVisibility(View.VISIBLE);
			startCountDownTimer(getMillisInFuture());
		} else {
			if (0 == fanCoutDownTimeHour && 0 == fanCoutDownTimeMinute && 0 == fanCoutDownTimeSecond) {
				isCanCancelCountDownTimer = false;
				setTimeButtonState(true);
				linearLayoutWheel.setVisibility(View.VISIBLE);
				textViewTimer.setVisibility(View.GONE);
				if (!isPressedWheel) {
					WheelUtil.initWheelTimePicker(this, wheelViewHour, wheelViewMin, 0, 0);
				}
			} else {
				isCanCancelCountDownTimer = true;
				setTimeButtonState(false);
				linearLayoutWheel.setVisibility(View.INVISIBLE);
				textViewTimer.setVisibility(View.VISIBLE);
				millisInFuture = getMillisInFuture();
				textViewTimer.setText(getTimer(fanCoutDownTimeHour, fanCoutDownTimeMinute, fanCoutDownTimeSecond));
			}
		}
	}

	/**
	 * Example: 1 h 2 min 3 s gives (3600 + 120 + 3) * 1000 = 3723000 ms.
	 */
	private long getMillisInFuture() {
		return (fanCoutDownTimeHour * 60 * 60 + fanCoutDownTimeMinute * 60 + fanCoutDownTimeSecond) * 1000;
	}

	private String getTimer(int hour, int min, int sec) {
		StringBuffer buf = new StringBuffer();
		buf.append(getTwoLength(hour));
		buf.append(":");
		buf.append(getTwoLength(min));
		buf.append(":");
		buf.append(getTwoLength(sec));
		return buf.toString();
	}

	/**
	 * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	private String getTwoLength(final int data) {
		StringBuffer buf = new StringBuffer();
		if (data < 10) {
			buf.append("0");
		}
		buf.append(String.valueOf(data));
		return buf.toString();
	}

	/**
	 * Example: 3723000 ms gives 3723 s, then 62 min and 3 s, then 1 h and 2 min, so "01:02:03".
	 * Below 60 s both divisions are skipped and only the seconds field is filled.
	 */
	private String formatLongToTimeStr(Long l) {
		int second = 0;
		int minute = 0;
		int hour = 0;
		second = l.intValue() / 1000;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		return getTimer(hour, minute, second);
	}

	/**
	 * The back button closes the screen; the right button opens the settings screen for a result.
	 */
	private void initBar() {
		title.setText("");
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back);
		showRightImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setartActy_setting();
			}
		}, R.drawable.btn_action_bottombar_setting_switch);
	}

	/**
	 * Forwards this activity's own extras unchanged, so the settings screen gets the same UID,
	 * class code, AID and type.
	 */
	private void setartActy_setting() {
		Intent intent = new Intent();
		Bundle bundle = getIntent().getExtras();
		intent.putExtras(bundle);
		intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
		startActivityForResult(intent, REQUESTCODE_LIGHTINT_SETTING);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// btn_time_switch either sets or clears the countdown, depending on
			// isCanCancelCountDownTimer, on a pool thread. btn_start_switch pauses or resumes
			// locally and on the device. btn_schedule opens the schedule screen.
			switch (v.getId()) {
			case R.id.btn_time_switch:// 发送倒计时
				ThreadPoolManager.getInstance().execute(new SendCountDownTimerTask());
				break;
			case R.id.btn_start_switch:// 停止或继续倒数计时
				// The local timer is cancelled in both branches; millisInFuture keeps the last
				// tick, so resume restarts from there.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				if (isCountDownStatusON) {
					setTimeButtonState2(true);
					// 发送停止指令
					try {
						if (null != accessory) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
							accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(false));
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				} else {
					setTimeButtonState2(false);
					// 继续倒数计时
					try {
						if (null != accessory) {
							accessory.setIotcHACtrl(gateway.mIotcHACtrl);
							accessory.sendChangeFragranceCountDownStatus(convertIsCountDownStatus(true));
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					startCountDownTimer(millisInFuture);
				}
				break;
			case R.id.btn_schedule:
				/*******************************************************/
				Intent intent = new Intent();
				getIntent().getExtras();
				// Builds a fresh bundle from the gateway looked up by UID; the AID goes under
				// "AID", not the "accessoryAID" key this screen reads.
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.mstrUid);
				bundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
				bundle.putInt("AID", aid);
				intent.putExtras(bundle);

				intent.setClass(Activity_FragranceLamp_Control.this, ScheduleSettingActivity.class);
				startActivity(intent);

				break;
			default:
				break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Glog.E("toco", "mOnCheckedChangeListener------");
			// Fragrance off is sent directly on the UI thread. Fragrance ranks 0 to 2 and the five
			// light modes are sent from pool threads, because those tasks may sleep between
			// commands.
			switch (checkedId) {
			case R.id.btn_fragrance_switch:
				sendChangeFragranceOFF();
				break;
			case R.id.btn_fragrance_1:
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(0));
				break;
			case R.id.btn_fragrance_2:
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(1));
				break;
			case R.id.btn_fragrance_3:
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(2));
				break;
			case R.id.btn_light_switch:
				Glog.E("toco", "mOnCheckedChangeListener------btn_light_switch");
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(LIGHT_SWITCH));
				break;
			case R.id.btn_auto:
				Glog.E("toco", "mOnCheckedChangeListener------btn_auto");
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(LIGHT_AUTO));
				break;
			case R.id.btn_red:
				Glog.E("toco", "mOnCheckedChangeListener------btn_red");
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(LIGHT_RED));
				break;
			case R.id.btn_green:
				Glog.E("toco", "mOnCheckedChangeListener------btn_green");
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(LIGHT_GREEN));
				break;
			case R.id.btn_blue:
				Glog.E("toco", "mOnCheckedChangeListener------btn_blue");
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(LIGHT_BLUE));
				break;
			default:
				break;
			}
		}
	};

	// 异步发送ChangeFragranceVolume
	class SendFragranceTask implements Runnable {
		private int type;

		public SendFragranceTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Glog.E("toco", "sendChangeFragranceVolume---type" + type);
			if (!powerFragranceON) {
				sendChangeFragranceOn();
				try {
					Glog.E("toco", "sendChangeFragranceVolume---Thread.sleep(500)");
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sendChangeFragranceVolume(type);
		}
	}

	// 异步发送倒计时
	class SendCountDownTimerTask implements Runnable {
		public SendCountDownTimerTask() {
		}

		@Override
		public void run() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// A countdown that is set, running or paused, is cleared. Otherwise a new one is
			// started only if an output is on and the wheels are not both at zero.
			if (isCanCancelCountDownTimer) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCountDownTimerEndStatus();
						setCountDownTimerToEnd();
					}
				});
			} else {
				if (!powerFragranceON && !powerLightON) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Activity_FragranceLamp_Control.this, "Invalid", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				int hour = wheelViewHour.getCurrentItem();
				int min = wheelViewMin.getCurrentItem();
				if (hour == 0 && min == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Activity_FragranceLamp_Control.this, getString(R.string.tips_select_timer), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateCountDownTimerBeginStatus();
						setCountDownTimerToBegin();
					}
				});
			}
		}
	}

	/**
	 * Resets the timer area to its idle look: wheels visible, timer text hidden, start label on
	 * btn_time_switch.
	 */
	private void updateCountDownTimerEndStatus() {
		isCanCancelCountDownTimer = false;
		linearLayoutWheel.setVisibility(View.VISIBLE);
		textViewTimer.setVisibility(View.GONE);
		isCountDownStatusON = false;
		setTimeButtonState(true);
	}

	private void updateCountDownTimerBeginStatus() {
		isCanCancelCountDownTimer = true;
		linearLayoutWheel.setVisibility(View.INVISIBLE);
		textViewTimer.setVisibility(View.VISIBLE);
		isCountDownStatusON = true;
		setTimeButtonState(false);
	}

	/**
	 * Repeats the idle UI reset, sets btn_start_switch to its stop label, and sends a zero
	 * countdown time followed 500 ms later by status 1. It runs on the UI thread, so the pause
	 * holds it.
	 */
	private void setCountDownTimerToEnd() {
		isCanCancelCountDownTimer = false;
		linearLayoutWheel.setVisibility(View.VISIBLE);
		textViewTimer.setVisibility(View.GONE);
		isCountDownStatusON = false;
		setTimeButtonState(true);
		if (null != btn_start_switch) {
			btn_start_switch.setText(getString(R.string.btn_stop));
			btn_start_switch.setTextColor(getResources().getColor(R.color.holo_dark));
		}
		try {
			if (null != accessory) {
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

	private void sendChangeFragranceOFF() {
		// The flag is set before the command is sent, so SendFragranceTask sees the new state even
		// if the accessory is missing.
		powerFragranceON = false;
		try {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceOpenStatus(0);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeFragranceOn() {
		powerFragranceON = true;
		try {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceOpenStatus(1);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeFragranceVolume(int airVolume) {
		if (null != accessory) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceRank(airVolume);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The light mode index is sent as the open status; 0 means off, and any other mode counts as
	 * on for powerLightON.
	 */
	private void sendChangeLightState(int type) {
		powerLightON = type != 0;
		try {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(type);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeLightOFF() {
		powerLightON = false;
		try {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(0);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeLightOn() {
		powerLightON = true;
		try {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(1);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private void sendChangeColours(int colours) {
		if (null != accessory) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightColours(colours);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a pool thread and sends one light mode index, LIGHT_SWITCH to LIGHT_BLUE, through
	 * sendChangeLightState.
	 */
	class SendLightColoursTask implements Runnable {
		private int type;

		public SendLightColoursTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Glog.E("toco", powerLightON + "---powerLightON----SendLightColoursTask---***********************************type:" + type);
			sendChangeLightState(type);
		}
	}

	// ===================================================
	// 每3秒轮询一次网关的全部配件状态
	private Runnable runnableGetAllAccessory = new Runnable() {
		@Override
		public void run() {
			if (null != accessory) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				gateway.cmd24GetAllAccessory(accessory.getType());
			}
			// Re-posts itself even when accessory is null, so polling continues until onStop
			// removes it.
			handler.postDelayed(runnableGetAllAccessory, 3000);
		}
	};
	/**
	 * Only receiveAccessoryAll is acted on; the other gateway callbacks are left empty for this
	 * screen.
	 */
	IRegisterGatewaySensorListener mIRegisterGatewaySensorListener = new IRegisterGatewaySensorListener() {
		@Override
		public void receiveSensorAllType(String nUID, ArrayList<Integer> sensorType) {

		}

		@Override
		public void receiveAccessoryAll(String nUID, int equipmentAmout, int cmd, Accessory[] acces, boolean isLastCMD) {
			// The accessory with this screen's AID is used. A reply without it keeps the
			// current accessory but still refreshes the UI. The callback is moved onto the UI
			// thread.
			if (null != acces) {
				// If several entries share this AID, the last one in the array is kept.
				for (Accessory a : acces) {
					if (null != a && a.getAID() == aid) {
						accessory = a;
					}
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
		public void receiveDeleteAccessory(String nUID, int cmdItem, int accID[]) {

		}

		@Override
		public void receive_27_28_AccessoryUpdate(String nUID, int cmd, Accessory[] acces) {

		}

		@Override
		public void receive_27_28_Only_N_DataInfo(String nUID, int cmd, byte[] N_DataInfo, boolean isLastCMD) {

		}

		@Override
		public void receive_29_DevVer(String nUID) {

		}

		@Override
		public void receive_30_Device_Report() {

		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(String nUID, ArrayList<AccessoryDevicePushDataInfo> accDevicePushDataInfo) {

		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(String nUID, ArrayList<AccessoryDevicePushDataInfo> accDevicePushDataInfo) {

		}
	};
	boolean isAutoOnClick = false;
	// ===================================================
}
