/*
 * Drives an Android screen that shows and sets the light and fragrance state of one gateway
 * accessory, plus a countdown that the accessory is told about. onCreate looks up the gateway and
 * accessory from the intent extras, installs the two listeners below and starts
 * runnableGetAllAccessory, which asks the gateway for all accessories every 3 seconds. Each reply
 * replaces accessory, and updateUI mirrors its light, fragrance and countdown values onto the
 * radio buttons, the wheel and the timer text. A button press goes through showFState, showLState
 * or showSState, which disable the controls, arm a 5-second timeout on the shared
 * timerSendDataTimeOut and hand the command to a ThreadPoolManager task. An accessory-update reply
 * calls all three with -1, which cancels that timer and enables the controls again; if no reply
 * comes, the timeout shows a hint dialog instead.
 */
package com.tutk.kalaySmartHome.fragranceLamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.schedule.ScheduleSettingActy;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.ThreadPoolManager;
import com.tutk.widget.dialog.Custom_Ok_Dialog;
import com.tutk.widget.spinnerwheel.AbstractWheel;
import com.tutk.widget.spinnerwheel.OnWheelChangedListener;
import com.tutk.widget.spinnerwheel.OnWheelClickedListener;
import com.tutk.widget.spinnerwheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Activity_FragranceLamp_Control_New extends GiSherlockActivity {

	public final String TAG = Activity_FragranceLamp_Control_New.class
			.getSimpleName();

	/**
	 * Looked up by dev_uid in onCreate; its mIotcHACtrl is attached to accessory again before each
	 * send below.
	 */
	private TUTK_Gateway gateway = null;
	/**
	 * Replaced on each poll reply by the element whose AID equals aid; while it is null, sends,
	 * polls and UI refreshes skip their work.
	 */
	private Accessory accessory = null;

	/**
	 * Request code used by setartActy_setting; onActivityResult acts only on this code.
	 */
	private final int REQUESTCODE_LIGHTINT_SETTING = 0;
	/**
	 * Ten minutes in ms (10*60*1000 = 600,000); setCountDownTimeStatus rebuilds the countdown
	 * display when the device's remaining time and the local one differ by more than this.
	 */
	public final long TIMER_MAX_LIMITS = 10 * 60 * 1000;
	/**
	 * Created while the activity object is built on the UI thread, so posted work runs there; it
	 * carries the 3-second poll, the delayed finish after a disconnect and the toast in
	 * SendCountDownTimerTask.
	 */
	private Handler handler = new Handler();

	/* ----view---- */
	private TextView text_divice_disconnection;
	/**
	 * Status texts beside the light, fragrance and timer controls; each shows the label of the
	 * pending command and is cleared when a reply or the timeout arrives.
	 */
	private TextView l_state, f_state, s_state;

	private LinearLayout layout_schedule;

	/**
	 * deviceType
	 */
	private ClassCode classCode = ClassCode.UNKNOWN;

	/**
	 * 灯 开关状态
	 */
	private boolean powerLightON = false;
	/**
	 * 香薰 开关状态
	 */
	private boolean powerFragranceON = false;

	/**
	 * True while the time button acts as a cancel button because a countdown is shown;
	 * SendCountDownTimerTask uses it to choose between stopping and starting a countdown.
	 */
	private boolean isCanCancelCountDownTimer = false;
	/**
	 * Mirrors the device's countdown status, where 1 means running, as read in
	 * setCountDownTimeStatus; true makes updateCountDownTimeStatus start the local timer.
	 */
	private boolean isCountDownStatusON = false;
	private boolean isPressedWheel = false;

	private String uid;

	private Button btn_time_switch;

	// 开启定时器时需要
	private boolean isFristInitTimer = true;

	private int lightBrightnessVolume, fanAirVolume;
	private TextView textViewTimer;
	/**
	 * Last countdown hours, minutes and seconds reported by the accessory; getMillisInFuture
	 * converts them to milliseconds.
	 */
	private int fanCoutDownTimeHour, fanCoutDownTimeMinute,
			fanCoutDownTimeSecond;
	/**
	 * Remaining countdown in ms as seen locally: updated by every onTick, set from the device
	 * values when a stopped countdown is shown, and zeroed when both outputs are off or the timer
	 * finishes.
	 */
	private long millisInFuture;

	String[] timeString = { "" };
	private ArrayList<String> mDatas = null;

	private AbstractWheel ampm = null;
	private ArrayWheelAdapter<String> ampmAdapter = null;

	/**
	 * Index of the wheel item last reached, recorded by mOnWheelChangedListener; getSelectTime
	 * reads the item text at this index to build the countdown length.
	 */
	private int wheelChangedNum = 0;
	private OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			wheelChangedNum = newValue;
			Glog.E("toco", "--onChanged----newValue:" + newValue);
			Glog.E("toco", "--onChanged----StringFilter:" + StringFilter((String) ampmAdapter.getItemText(wheelChangedNum)));
		}
	};
	/**
	 * Filled by getSelectTime from the chosen item: one of them takes the item's number and the
	 * other is set to 0, and both are 0 for an item with neither word.
	 */
	private int wheelChangedHour = 0, wheelChangedMinute = 0;

	/* ---------control-------- */
	private final int LIGHT_SWITCH = 0;
	/**
	 * With LIGHT_SWITCH these are the values 0 to 4 that the light buttons send and that
	 * setLightState reads back from the light open status, where 0 is the only value that counts
	 * as off.
	 */
	private final int LIGHT_AUTO = 1;
	private final int LIGHT_RED = 2;
	private final int LIGHT_GREEN = 3;
	private final int LIGHT_BLUE = 4;

	/**
	 * Fragrance button values 0 to 3: 0 sends open status 0, and 1 to 3 are sent as fragrance rank
	 * 0 to 2 by SendFragranceTask.
	 */
	private final int FRAGRANCE_SWITCH = 0;
	private final int FRAGRANCE_ON_1 = 1;
	private final int FRAGRANCE_ON_2 = 2;
	private final int FRAGRANCE_ON_3 = 3;

	private RadioGroup radiogroup_light, radiogroup_fragrance;
	private RadioButton btn_fragrance_switch, btn_fragrance_1, btn_fragrance_2, btn_fragrance_3;
	private RadioButton btn_light_switch, btn_auto, btn_red, btn_green, btn_blue;

	/**
	 * Set in onResume and cleared in onPause; callbacks, timeouts and countdown-end handling do
	 * nothing while it is false, so no dialog or view change is attempted for a paused screen.
	 */
	private boolean isActyRun = true;

	/**
	 * Handles the time button and the schedule row; the schedule branch needs AllDeviceList to
	 * still hold a gateway for uid and hands the schedule screen its uid, class code and aid.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_time_switch:
				showSState(0);
				break;
			case R.id.layout_schedule:
				Intent intent = new Intent();
				getIntent().getExtras();
				TUTK_Gateway mDevice = AllDeviceList.getGatewayByUID(uid);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", mDevice.mstrUid);
				bundle.putShort("dev_classcode", (short) mDevice.musClassCode.getValue());
				bundle.putInt("AID", aid);
				intent.putExtras(bundle);
				intent.setClass(Activity_FragranceLamp_Control_New.this,
						ScheduleSettingActy.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Empty on purpose for this screen's flow: commands are sent only from click listeners, and
	 * setChecked calls in setLightState and setFragranceState do not fire click listeners, so
	 * redrawing from a poll sends nothing.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	/**
	 * One Timer shared by the light, fragrance and countdown commands; a -1 call cancels it and
	 * sets it to null, since a cancelled Timer throws IllegalStateException on any later schedule.
	 */
	private Timer timerSendDataTimeOut = null;

	/** 发送数据超时秒数 */
	private int mTimeoutInSec = 5;

	/**
	 * Maps each radio button to the mode value passed to showFState or showLState; the value
	 * equals the button's position in its group, starting at 0.
	 */
	private View.OnClickListener mmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_fragrance_switch:
				showFState(0);
				break;
			case R.id.btn_fragrance_1:
				showFState(1);
				break;
			case R.id.btn_fragrance_2:
				showFState(2);
				break;
			case R.id.btn_fragrance_3:
				showFState(3);
				break;
			case R.id.btn_light_switch:
				showLState(0);
				break;
			case R.id.btn_auto:
				showLState(1);
				break;
			case R.id.btn_red:
				showLState(2);
				break;
			case R.id.btn_green:
				showLState(3);
				break;
			case R.id.btn_blue:
				showLState(4);
				break;

			default:
				break;
			}

		}
	};

	private AccessoryType type;
	/**
	 * Accessory id from the accessoryAID extra; it selects which element of a poll reply becomes
	 * accessory.
	 */
	private int aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initBar();

		setContentView(R.layout.acty_fragrance_lamp_new);
		initView();

		// getExtras must be non-null here; uid, classCode, aid and type are read before the
		// gateway lookup.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();

			uid = bundle.getString("dev_uid");
			classCode = ClassCode.map(bundle
					.getShort("dev_classcode"));
			aid = bundle.getInt("accessoryAID");
			type = AccessoryType.map(bundle
					.getInt("type"));
			gateway = AllDeviceList.getGatewayByUID(uid);

			// Without a gateway the poll below still re-posts every 3 seconds but sends nothing,
			// because accessory stays null.
			if (gateway != null) {
				Glog.E("sendChangeLightColours",
						"SendLightColoursTask---***********************************gateway != null---type:"
								+ type);
				// These assignments replace whatever listeners the gateway held before, so
				// callbacks for this gateway reach only this activity until it is destroyed.
				gateway.listener = mIRegisterSmartDevListener;
				gateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
				// The accessory is looked up only when the gateway exists, and gets the gateway's
				// mIotcHACtrl before any command is sent.
				accessory = AllDeviceList.getAccByUIDAID(uid, aid);
				if (accessory != null) {
					accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				}
			}

			/**
			 * 注册Runnable到Handler
			 */
			handler.post(runnableGetAllAccessory);

			if (gateway != null && accessory != null) {

				if (gateway.mstrName != null && !gateway.mstrName.equals("")) {
					title.setText(gateway.mstrName);
				} else {
					title.setText(gateway.mstrName);
				}
			}
		}
	}

	/**
	 * Must run after setContentView so findViewById finds the layout's views; every radio button
	 * shares mmOnClickListener and both groups share the empty mOnCheckedChangeListener.
	 */
	private void initView() {
		radiogroup_light = (RadioGroup) findViewById(R.id.radiogroup_light);
		radiogroup_fragrance = (RadioGroup) findViewById(R.id.radiogroup_fragrance);
		radiogroup_fragrance.setOnCheckedChangeListener(mOnCheckedChangeListener);
		radiogroup_light.setOnCheckedChangeListener(mOnCheckedChangeListener);

		btn_fragrance_switch = (RadioButton) findViewById(R.id.btn_fragrance_switch);
		btn_fragrance_1 = (RadioButton) findViewById(R.id.btn_fragrance_1);
		btn_fragrance_2 = (RadioButton) findViewById(R.id.btn_fragrance_2);
		btn_fragrance_3 = (RadioButton) findViewById(R.id.btn_fragrance_3);

		btn_fragrance_switch.setOnClickListener(mmOnClickListener);
		btn_fragrance_1.setOnClickListener(mmOnClickListener);
		btn_fragrance_2.setOnClickListener(mmOnClickListener);
		btn_fragrance_3.setOnClickListener(mmOnClickListener);

		btn_light_switch = (RadioButton) findViewById(R.id.btn_light_switch);
		btn_auto = (RadioButton) findViewById(R.id.btn_auto);
		btn_red = (RadioButton) findViewById(R.id.btn_red);
		btn_green = (RadioButton) findViewById(R.id.btn_green);
		btn_blue = (RadioButton) findViewById(R.id.btn_blue);

		btn_light_switch.setOnClickListener(mmOnClickListener);
		btn_auto.setOnClickListener(mmOnClickListener);
		btn_red.setOnClickListener(mmOnClickListener);
		btn_green.setOnClickListener(mmOnClickListener);
		btn_blue.setOnClickListener(mmOnClickListener);

		btn_time_switch = (Button) findViewById(R.id.btn_time_switch);
		btn_time_switch.setOnClickListener(mOnClickListener);

		layout_schedule = (LinearLayout) findViewById(R.id.layout_schedule);
		textViewTimer = (TextView) findViewById(R.id.textView_timer);

		f_state = (TextView) findViewById(R.id.f_state);
		l_state = (TextView) findViewById(R.id.l_state);
		s_state = (TextView) findViewById(R.id.s_state);

		text_divice_disconnection = (TextView) findViewById(R.id.text_divice_disconnection);

		layout_schedule.setOnClickListener(mOnClickListener);
		initDatas();

		if (gateway != null && accessory != null) {

			if (gateway.mstrName != null && !gateway.mstrName.equals("")) {
				title.setText(gateway.mstrName);
			} else {
				title.setText(gateway.mstrName);
			}
		}

	}

	/**
	 * Fills the wheel from the dormantTimers string array and starts it on item 0 in the morning
	 * or item 1 in the afternoon, since Calendar.AM_PM is 0 for AM and 1 for PM.
	 */
	private void initDatas() {
		ampm = (AbstractWheel) findViewById(R.id.ampm);
		String sports[] = this.getResources().getStringArray(
				R.array.dormantTimers);
		ampmAdapter = new ArrayWheelAdapter<String>(this, sports);
		ampmAdapter.setItemResource(R.layout.wheel_text_centered);
		ampmAdapter.setItemTextResource(R.id.text);
		ampm.addChangingListener(mOnWheelChangedListener);

		// A tap on an item scrolls the wheel to that item.
		ampm.addClickingListener(new OnWheelClickedListener() {

			@Override
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				if (null != ampm)
					ampm.setCurrentItem(itemIndex);
			}
		});
		ampm.setViewAdapter(ampmAdapter);

		Calendar calendar = Calendar.getInstance(Locale.US);
		int index = calendar.get(Calendar.AM_PM);

		ampm.setCurrentItem(index);

	}

	/**
	 * Returns the countdown length in ms for the item at wheelChangedNum and, as a side effect,
	 * fills wheelChangedHour and wheelChangedMinute for the send. An item with the minute word and
	 * the digits 30 gives 30*60*1000 = 1,800,000 ms; one with the hour word and 2 gives
	 * 2*3,600,000 = 7,200,000 ms; any other item gives 0. Items matched by either word must
	 * contain digits, or parsing throws NumberFormatException.
	 */
	private long getSelectTime() {
		long selectTime = 0;
		if (ampmAdapter != null) {
			String itemText = (String) ampmAdapter.getItemText(wheelChangedNum);
			String minute = getString(R.string.minute);
			String hour = getString(R.string.hour);
			// The minute word is tested first, so an item holding both words counts as minutes.
			if (itemText.contains(minute)) {
				wheelChangedHour = 0;
				wheelChangedMinute = Integer.parseInt(StringFilter(itemText));
				selectTime = Long.parseLong(StringFilter(itemText)) * 60 * 1000;
			} else if (itemText.contains(hour)) {
				wheelChangedHour = Integer.parseInt(StringFilter(itemText));
				wheelChangedMinute = 0;
				selectTime = Long.parseLong(StringFilter(itemText)) * 60 * 60
						* 1000;
			} else {
				wheelChangedHour = 0;
				wheelChangedMinute = 0;
			}
		}
		return selectTime;
	}

	/**
	 * Deletes every character that is not an ASCII digit and keeps the rest in order, so a 1 and a
	 * 5 separated by other characters give 15; the pattern is compiled on each call.
	 */
	public String StringFilter(String str) throws PatternSyntaxException {
		// 只允许数字
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * Any non-zero light open status counts as on, and 0 to 4 check the matching button; another
	 * value leaves state at -1 so no button changes, and a null accessory reads nothing.
	 * NoSuchMethodException from the accessory getters is only printed.
	 */
	private void setLightState() {
		int state = -1;
		try {
			if (accessory != null) {
				// 灯 开关状态
				powerLightON = accessory.getLightOpenStatus() == 0 ? false
						: true;
				switch (accessory.getLightOpenStatus()) {
				case 0:
					state = LIGHT_SWITCH;
					break;
				case 1:
					state = LIGHT_AUTO;
					break;
				case 2:
					state = LIGHT_RED;
					break;
				case 3:
					state = LIGHT_GREEN;
					break;
				case 4:
					state = LIGHT_BLUE;
					break;
				}
				Glog.E("toco", "----setLightState----powerLightON:" + powerLightON);
				Glog.E("toco", "----setLightState----accessory.getLightColours():" + accessory.getLightColours());
			}

			switch (state) {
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
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fragrance counts as on only when its open status is exactly 1; then rank 0, 1 or 2 checks
	 * button 1, 2 or 3, and any other rank leaves the buttons as they were. Off checks the switch
	 * button.
	 */
	private void setFragranceState() {
		int state = -1;
		try {
			if (accessory != null) {
				// 香薰 开关状态
				powerFragranceON = accessory.getFragranceOpenStatus() == 1;
				if (!powerFragranceON) {
					state = FRAGRANCE_SWITCH;
				} else {
					Glog.E("setFragranceState",
							"----setFragranceState----powerFragranceON:"
									+ powerFragranceON);
					Glog.E("setFragranceState",
							"----setFragranceState----accessory.getFragranceRank():"
									+ accessory.getFragranceRank());
					if (accessory.getFragranceRank() == 0) {
						state = FRAGRANCE_ON_1;
					} else if (accessory.getFragranceRank() == 1) {
						state = FRAGRANCE_ON_2;
					} else if (accessory.getFragranceRank() == 2) {
						state = FRAGRANCE_ON_3;
					}
				}
			}

			switch (state) {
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
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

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

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-installs only the sensor delegate, not gateway.listener, and restarts the poll that
		// onStop removed.
		if (gateway != null) {
			/** 回调数据监听注册 */
			gateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
			/**
			 * 注册Runnable到Handler,定时获取网关accessory
			 */
			handler.post(runnableGetAllAccessory);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the 3-second poll while the screen is hidden; onRestart posts it again.
		handler.removeCallbacks(runnableGetAllAccessory);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are cleared only if they are still this screen's, so ones installed later by
		// another screen stay in place.
		if (gateway != null) {
			if (gateway.listener == mIRegisterSmartDevListener)
				gateway.listener = null;
			if (gateway.delegate_Gateway_Sensor == mIRegisterGatewaySensorListener)
				gateway.delegate_Gateway_Sensor = null;
		}
		// Cancelling drops any pending timeout task so no dialog is built for a destroyed
		// activity; the running countdown is stopped as well.
		if (timerSendDataTimeOut != null) {
			timerSendDataTimeOut.cancel();
			timerSendDataTimeOut = null;
		}
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the settings screen opened by setartActy_setting: a non-empty new name updates
		// the title, while a delete result is passed back to this screen's caller and the screen
		// closes.
		if (requestCode == REQUESTCODE_LIGHTINT_SETTING) {
			if (data != null && data.getExtras() != null) {
				if (data.getExtras().containsKey("updateDeviceName")) {
					String name = data.getExtras().getString("updateDeviceName");
					if (!TextUtils.isEmpty(name)) {
						title.setText(name);
					}
				} else if (data.getExtras().containsKey("delete")) {

					setResult(RESULT_OK, data);

					finish();
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 定时获取网关accessory
	 * 
	 */
	private boolean isAutoOnClick = false;
	/**
	 * Polls every 3000 ms by re-posting itself on handler; each pass re-attaches the control
	 * handle and asks for all accessories of this accessory's type, and the answer arrives in
	 * receiveAccessoryAll.
	 */
	private Runnable runnableGetAllAccessory = new Runnable() {
		@Override
		public void run() {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				gateway.cmd24GetAllAccessory(accessory.getType());
			}
			handler.postDelayed(runnableGetAllAccessory, 3000);
		}
	};

	/**
	 * 网关回调接口
	 */
	IRegisterGatewaySensorListener mIRegisterGatewaySensorListener = new IRegisterGatewaySensorListener() {
		@Override
		public void receiveAccessoryAll(String mstrUid, int comFlag,
				int num_accessory, Accessory[] accessory, boolean bLastCMD) {
			// The element with this screen's AID replaces the current accessory. The view work is
			// posted to the UI thread, and replies arriving while the activity is paused are
			// dropped.
			if (isActyRun && accessory != null) {
				// If several elements carry aid the last one wins; if none match, the previous
				// accessory stays and updateUI redraws it.
				for (Accessory a : accessory)
					if (a != null && a.getAID() == aid)
						Activity_FragranceLamp_Control_New.this.accessory = a;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUI();
					}
				});
			}
		}

		@Override
		public void receiveSensorAllType(String mstrUid,
				ArrayList<Integer> arrayList) {
		}

		@Override
		public void receive_30_Device_Report() {
		}

		@Override
		public void receive_29_DevVer(String mstrUid) {
		}

		@Override
		public void receiveDeleteAccessory(String mstrUid, int code, int[] aids) {
		}

		@Override
		public void receive_27_28_AccessoryUpdate(String mstrUid, int code,
				Accessory[] accessorys) {
			// Any update reply while running ends all three pending commands: each -1 call cancels
			// the shared timeout timer, enables the controls and clears its status text.
			if (isActyRun) {
				showFState(-1);
				showLState(-1);
				showSState(-1);
			}
		}

		@Override
		public void receive_27_28_Only_N_DataInfo(String json, int amount,
				byte[] N, boolean isSucess) {
			
		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(String mstrUid,
				ArrayList<AccessoryDevicePushDataInfo> APDIs) {
		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(String mstrUid,
				ArrayList<AccessoryDevicePushDataInfo> APDIs) {
		}
	};

	private CountDownTimer countDownTimer = null;

	/**
	 * 智能设备回调接口
	 */
	IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {

		@Override
		public void connectionStatusChanged(String strUid,
				DevConnStatus devConnStatus, int nIotcErrCode) {
			// Any status other than DevConnected shows the disconnection text and closes the
			// screen 2 seconds later, but only while the screen is running.
			if (devConnStatus == DevConnStatus.DevConnected) {
				Glog.E("toco", "------connectionStatusChanged====DevConnected");
			} else {
				if (isActyRun) {
					Glog.E("toco", "------connectionStatusChanged!!!==DevConnected");
					text_divice_disconnection.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 2000);
				}
			}
		}

		@Override
		public void didResponse_queryDevicePassword(String strUid,
				short usPassResponse) {
		}

		@Override
		public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
				int sessionID, int channelIdx, int data_lenght, Object UserData) {
		}

		@Override
		public void didCompleteReadData(String strUid, int sessionID,
				int channelIdx, int data_lenght, Object UserData) {
		}
	};

	/**
	 * 发送香薰命令，超时未回应则提示
	 */
	private void showFState(int type) {
		// For type 0 to 3 the controls stay disabled until a reply or the 5,000 ms timeout
		// (mTimeoutInSec * 1000); -1 only cancels the timer and restores the controls.
		if (isActyRun) {
			Glog.E("toco", "mOnCheckedChangeListener------showFState");
			btn_set_Enabled(false);
			if (type >= 0) {
				// Reuses the shared Timer, so a timeout scheduled earlier by another command keeps
				// its own task on the same timer thread.
				if (timerSendDataTimeOut == null)
					timerSendDataTimeOut = new Timer();
				timerSendDataTimeOut.schedule(new TimerTask() {
					@Override
					public void run() {
						Activity_FragranceLamp_Control_New.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isActyRun) {
											Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
													Activity_FragranceLamp_Control_New.this,
													null,
													getString(R.string.hint_text_4),
													getString(R.string.ok));
											dlg.setCanceledOnTouchOutside(true);
											dlg.registDialogListener(null);
											dlg.getWindow()
													.setWindowAnimations(
															R.style.setting_dailog_animstyle);
											dlg.show();
											btn_set_Enabled(true);
											f_state.setText("");
										}
									}
								});
					}
				}, mTimeoutInSec * 1000);
			} else {
				if (timerSendDataTimeOut != null) {
					timerSendDataTimeOut.cancel();
				}
				timerSendDataTimeOut = null;
			}

			switch (type) {
			case -1:
				btn_set_Enabled(true);
				f_state.setText("");
				break;
			case FRAGRANCE_SWITCH:
				f_state.setText(getString(R.string.mode_4));
				// The off command is sent on the calling thread, while the on levels go to the
				// pool because SendFragranceTask may sleep 500 ms.
				sendChangeFragranceOFF();
				break;
			case FRAGRANCE_ON_1:
				f_state.setText(getString(R.string.mode_1));
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(0));
				break;
			case FRAGRANCE_ON_2:
				f_state.setText(getString(R.string.mode_2));
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(1));
				break;
			case FRAGRANCE_ON_3:
				f_state.setText(getString(R.string.mode_3));
				ThreadPoolManager.getInstance().execute(new SendFragranceTask(2));
				break;
			}
		}

	}

	/**
	 * Enables or disables the time button and all nine mode buttons together; the wheel and the
	 * schedule row are not touched.
	 */
	private void btn_set_Enabled(boolean iboolean) {
		btn_time_switch.setEnabled(iboolean);
		btn_fragrance_switch.setEnabled(iboolean);
		btn_fragrance_1.setEnabled(iboolean);
		btn_fragrance_2.setEnabled(iboolean);
		btn_fragrance_3.setEnabled(iboolean);
		btn_light_switch.setEnabled(iboolean);
		btn_auto.setEnabled(iboolean);
		btn_red.setEnabled(iboolean);
		btn_green.setEnabled(iboolean);
		btn_blue.setEnabled(iboolean);
	}

	/**
	 * 发送灯光命令，超时未回应则提示
	 */
	private void showLState(int type) {
		// Same flow as showFState for the light: every value 0 to 4, including 0, goes to
		// SendLightColoursTask, which sends it as the light open status.
		if (isActyRun) {
			Glog.E("toco", "mOnCheckedChangeListener------showFState");
			btn_set_Enabled(false);
			if (type >= 0) {
				if (timerSendDataTimeOut == null)
					timerSendDataTimeOut = new Timer();
				timerSendDataTimeOut.schedule(new TimerTask() {
					@Override
					public void run() {
						Activity_FragranceLamp_Control_New.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isActyRun) {
											Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
													Activity_FragranceLamp_Control_New.this,
													null,
													getString(R.string.hint_text_4),
													getString(R.string.ok));
											dlg.setCanceledOnTouchOutside(true);
											dlg.registDialogListener(null);
											dlg.getWindow()
													.setWindowAnimations(
															R.style.setting_dailog_animstyle);
											dlg.show();
											btn_set_Enabled(true);
											l_state.setText("");
										}
									}
								});
					}
				}, mTimeoutInSec * 1000);
			} else {
				if (timerSendDataTimeOut != null) {
					timerSendDataTimeOut.cancel();
				}
				timerSendDataTimeOut = null;
			}

			switch (type) {
			case -1:
				btn_set_Enabled(true);
				l_state.setText("");
				break;
			case LIGHT_SWITCH:
				l_state.setText(getString(R.string.mode_4));
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(0));
				break;
			case LIGHT_AUTO:
				l_state.setText(getString(R.string.light_auto));
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(1));
				break;
			case LIGHT_RED:
				l_state.setText(getString(R.string.light_red));
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(2));
				break;
			case LIGHT_GREEN:
				l_state.setText(getString(R.string.light_green));
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(3));
				break;
			case LIGHT_BLUE:
				l_state.setText(getString(R.string.light_blue));
				ThreadPoolManager.getInstance().execute(new SendLightColoursTask(4));
				break;
			}
		}

	}

	/**
	 * 发送定时命令，超时未回应则提示
	 */
	private void showSState(int type) {
		// Only 0, from the time button, and -1 are handled; 0 starts SendCountDownTimerTask, and a
		// timeout here also returns the countdown views to their idle state.
		if (isActyRun) {
			Glog.E("toco", "mOnCheckedChangeListener------showSState");
			btn_set_Enabled(false);
			if (type >= 0) {
				if (timerSendDataTimeOut == null)
					timerSendDataTimeOut = new Timer();
				timerSendDataTimeOut.schedule(new TimerTask() {
					@Override
					public void run() {
						Activity_FragranceLamp_Control_New.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isActyRun) {
											Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
													Activity_FragranceLamp_Control_New.this,
													null,
													getString(R.string.hint_text_4),
													getString(R.string.ok));
											dlg.setCanceledOnTouchOutside(true);
											dlg.registDialogListener(null);
											dlg.getWindow()
													.setWindowAnimations(
															R.style.setting_dailog_animstyle);
											dlg.show();
											btn_set_Enabled(true);
											updateCountDownTimerEndStatus();
											s_state.setText("");
										}
									}
								});
					}
				}, mTimeoutInSec * 1000);
			} else {
				if (timerSendDataTimeOut != null) {
					timerSendDataTimeOut.cancel();
				}
				timerSendDataTimeOut = null;
			}

			switch (type) {
			case -1:
				btn_set_Enabled(true);
				s_state.setText("");
				break;
			case 0:
				s_state.setText(getString(R.string.mode_4));
				ThreadPoolManager.getInstance().execute(new SendCountDownTimerTask());
				break;
			}
		}

	}

	/**
	 * Runs on the UI thread after each poll reply; when both outputs are off, the local countdown
	 * is dropped and isFristInitTimer set so the next device values rebuild the timer display from
	 * scratch.
	 */
	private void updateUI() {
		if (accessory != null) {
			setLightState();
			setFragranceState();
			try {
				if (!powerLightON && !powerFragranceON) {
					if (countDownTimer != null)
						countDownTimer.cancel();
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
	 * true shows the start label on the bg_btn_main_color background; false shows the cancel label
	 * on bg_btn_one_hui.
	 */
	private void setTimeButtonState(boolean isTime) {
		if (isTime) {
			btn_time_switch.setText(getString(R.string.control_text_5));
			btn_time_switch.setTextColor(ContextCompat.getColor(this,
					R.color.white));
			btn_time_switch.setBackground(ContextCompat.getDrawable(this,
					R.drawable.bg_btn_main_color));
		} else {
			btn_time_switch.setText(getString(R.string.btn_cancel));
			btn_time_switch.setTextColor(ContextCompat.getColor(this,
					R.color.white));
			btn_time_switch.setBackground(ContextCompat.getDrawable(this,
					R.drawable.bg_btn_one_hui));
		}
	}

	/**
	 * getSelectTime must run before the sends because it fills wheelChangedHour and
	 * wheelChangedMinute. The local long shadows the field, which onTick updates instead. The
	 * device gets the hours and minutes with 0 seconds, then after a 1-second pause the running
	 * status 1.
	 */
	private void setCountDownTimerToBegin() {
		long millisInFuture = getSelectTime();

		textViewTimer.setText(formatLongToTimeStr(millisInFuture));

		startCountDownTimer(millisInFuture);

		Glog.E("toco", "--setCountDownTimerToBegin----wheelChangedHour:" + wheelChangedHour);
		Glog.E("toco", "--setCountDownTimerToBegin----wheelChangedMinute:" + wheelChangedMinute);
		if (accessory != null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceCountDownTime(wheelChangedHour, wheelChangedMinute, 0);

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
	 * Encodes the flag as 1 for true and 0 for false, the same encoding setCountDownTimeStatus
	 * reads back.
	 */
	private int convertIsCountDownStatus(boolean status) {
		return status ? 1 : 0;
	}

	/**
	 * Replaces any running countdown with one ticking every 1000 ms; a length of 0 finishes at
	 * once. onFinish, while running, shows 00:00:00, marks both outputs off and redraws the
	 * buttons, and setLightState and setFragranceState then reset the flags from the last polled
	 * accessory.
	 */
	private void startCountDownTimer(long millisInFuture) {

		if (countDownTimer != null)
			countDownTimer.cancel();

		Glog.E("toco", "--startCountDownTimer----millisTotal:" + millisInFuture);
		countDownTimer = new CountDownTimer(millisInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				textViewTimer.setText(formatLongToTimeStr(millisUntilFinished));
				Activity_FragranceLamp_Control_New.this.millisInFuture = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				if (isActyRun) {
					isCountDownStatusON = false;

					textViewTimer.setText("00:00:00");

					setTimeButtonState(true);
					Activity_FragranceLamp_Control_New.this.millisInFuture = 0;

					powerLightON = false;
					powerFragranceON = false;

					showHint();
					setLightState();
					setFragranceState();
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * Shows the hint_text_8 dialog when the countdown ends; skipped while the screen is paused.
	 */
	private void showHint() {
		if (isActyRun) {
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, null,
					getString(R.string.hint_text_8), getString(R.string.ok));
			dlg.setCanceledOnTouchOutside(true);
			dlg.registDialogListener(null);
			dlg.getWindow()
					.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
	}

	/**
	 * Called from updateUI after each poll; it records the device values every time but rebuilds
	 * the display only on the first read or after a drift. Device 3,600,000 ms against local
	 * 2,400,000 ms differ by 1,200,000 > 600,000, so the timer restarts from the device value;
	 * smaller differences leave the local CountDownTimer running untouched.
	 */
	private void setCountDownTimeStatus() throws NoSuchMethodException {
		if (accessory != null) {
			isCountDownStatusON = accessory.getFragranceCountDownStatus() == 1;
			fanCoutDownTimeHour = accessory.getFragranceCoutDownTimeHour();
			fanCoutDownTimeMinute = accessory.getFragranceCoutDownTimeMinute();
			fanCoutDownTimeSecond = accessory.getFragranceCoutDownTimeSecond();

			if (!isFristInitTimer
					&& Math.abs(getMillisInFuture() - millisInFuture) > TIMER_MAX_LIMITS)
				isFristInitTimer = true;

			Log.d(TAG, "setCountDownTimeStatus  hour  "
					+ fanCoutDownTimeHour
					+ "  minute  "
					+ fanCoutDownTimeMinute
					+ " second  "
					+ fanCoutDownTimeSecond);

			if (isFristInitTimer) {
				isFristInitTimer = false;

				updateCountDownTimeStatus();
			}
		}
	}

	/**
	 * Three cases: running on the device starts the local timer from the device time; stopped with
	 * all zeros shows the wheel and start button; stopped with time left shows that time as fixed
	 * text with the cancel button and no ticking timer.
	 */
	private void updateCountDownTimeStatus() {
		if (isCountDownStatusON) {
			isCanCancelCountDownTimer = true;
			setTimeButtonState(false);
			ampm.setVisibility(View.INVISIBLE);
			textViewTimer.setVisibility(View.VISIBLE);

			startCountDownTimer(getMillisInFuture());
		} else {
			if (fanCoutDownTimeHour == 0 && fanCoutDownTimeMinute == 0
					&& fanCoutDownTimeSecond == 0) {
				isCanCancelCountDownTimer = false;
				setTimeButtonState(true);
				ampm.setVisibility(View.VISIBLE);
				textViewTimer.setVisibility(View.GONE);
			} else {
				isCanCancelCountDownTimer = true;
				setTimeButtonState(false);
				ampm.setVisibility(View.INVISIBLE);
				textViewTimer.setVisibility(View.VISIBLE);

				millisInFuture = getMillisInFuture();

				textViewTimer.setText(getTimer(fanCoutDownTimeHour,
						fanCoutDownTimeMinute, fanCoutDownTimeSecond));
			}
		}

	}

	/**
	 * Hours, minutes and seconds to ms, e.g. 1 h 30 min 15 s gives 5,415 * 1000 = 5,415,000; the
	 * product is computed as an int before widening to long, so it stays exact only up to about
	 * 596 hours.
	 */
	private long getMillisInFuture() {
		return (fanCoutDownTimeHour * 60 * 60 + fanCoutDownTimeMinute * 60 + fanCoutDownTimeSecond) * 1000;
	}

	/**
	 * Joins the parts as HH:MM:SS with getTwoLength padding, e.g. 1, 2, 5 gives 01:02:05.
	 */
	private String getTimer(int hour, int minute, int second) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getTwoLength(hour));
		stringBuffer.append(":");
		stringBuffer.append(getTwoLength(minute));
		stringBuffer.append(":");
		stringBuffer.append(getTwoLength(second));
		return stringBuffer.toString();
	}

	/**
	 * Adds a leading 0 below 10: 7 gives 07, 12 stays 12 and 100 stays three digits.
	 */
	private String getTwoLength(int data) {
		StringBuffer stringBuffer = new StringBuffer();
		if (data < 10) {
			stringBuffer.append("0");
		}
		stringBuffer.append(String.valueOf(data));
		return stringBuffer.toString();
	}

	/**
	 * Splits milliseconds into HH:MM:SS, dropping the sub-second rest: 3,725,000 ms is 3,725 s,
	 * then 62 min 5 s, then 1 h 2 min 5 s, giving 01:02:05. The long is narrowed with intValue
	 * before dividing.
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

		return getTimer(hour, minute, second);
	}

	/**
	 * Runs before setContentView; clears the title until onCreate sets the gateway name and makes
	 * the back image close the screen.
	 */
	private void initBar() {
		title.setText("");
		
		showLeftImageButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.btn_back);
	}

	/**
	 * Opens the sensor settings screen with this screen's own extras; its result comes back
	 * through onActivityResult under REQUESTCODE_LIGHTINT_SETTING.
	 */
	private void setartActy_setting() {
		Intent intent = new Intent();
		Bundle bundle = getIntent().getExtras();
		intent.putExtras(bundle);
		intent.setClass(Activity_FragranceLamp_Control_New.this,
				Activity_Gateway_Sensor_Setting.class);
		startActivityForResult(intent, REQUESTCODE_LIGHTINT_SETTING);
	}

	/**
	 * Runs on the pool after the time button. With a countdown shown it clears the countdown on
	 * the device; otherwise it starts one only when the light or fragrance is on, and else shows
	 * the hint_text_4 toast. View and send work moves to the UI thread, and the timeout armed by
	 * showSState stays pending until an update reply cancels it.
	 */
	class SendCountDownTimerTask implements Runnable {

		public SendCountDownTimerTask() {
		}

		@Override
		public void run() {
			// The local countdown is stopped first in every branch; only the begin branch starts a
			// new one.
			if (countDownTimer != null)
				countDownTimer.cancel();

			if (isActyRun) {
				if (isCanCancelCountDownTimer) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							updateCountDownTimerEndStatus();

							setCountDownTimerToEnd();
						}
					});
				} else {
					if (powerFragranceON || powerLightON) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								updateCountDownTimerBeginStatus();

								setCountDownTimerToBegin();

							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										Activity_FragranceLamp_Control_New.this,
										getString(R.string.hint_text_4),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Sets the flag at once, before any reply, so a following SendFragranceTask sends the on
	 * command first.
	 */
	private void sendChangeFragranceOFF() {
		powerFragranceON = false;
		try {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceOpenStatus(0);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets powerFragranceON at once and sends open status 1.
	 */
	private void sendChangeFragranceOn() {
		powerFragranceON = true;
		try {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceOpenStatus(1);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the fragrance rank, 0 to 2 when called from SendFragranceTask, with the gateway's
	 * control handle attached.
	 */
	private void sendChangeFragranceVolume(int volume) {
		if (accessory != null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceRank(volume);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the raw value as the light open status; any non-zero value marks the light on locally
	 * until setLightState reads the device's value.
	 */
	private void sendChangeLightState(int brightness) {
		powerLightON = brightness != 0;
		try {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(brightness);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends open status 0 and marks the light off locally.
	 */
	private void sendChangeLightOFF() {
		powerLightON = false;
		try {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(0);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends open status 1 and marks the light on locally.
	 */
	private void sendChangeLightOn() {
		powerLightON = true;
		try {
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightOpenStatus(1);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a colour value through sendChangeLightColours after attaching the control handle.
	 */
	private void sendChangeColours(int volume) {
		if (accessory != null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeLightColours(volume);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the views to idle, with the wheel visible, the timer text gone and the start label;
	 * sends nothing.
	 */
	private void updateCountDownTimerEndStatus() {
		isCountDownStatusON = false;
		isCanCancelCountDownTimer = false;
		ampm.setVisibility(View.VISIBLE);
		textViewTimer.setVisibility(View.GONE);
		setTimeButtonState(true);
	}

	/**
	 * Shows the timer text in place of the wheel and the cancel label, so the next press of the
	 * time button takes the cancel branch of SendCountDownTimerTask.
	 */
	private void updateCountDownTimerBeginStatus() {
		isCanCancelCountDownTimer = true;
		ampm.setVisibility(View.INVISIBLE);
		textViewTimer.setVisibility(View.VISIBLE);
		setTimeButtonState(false);
		isCountDownStatusON = false;
	}

	/**
	 * Resets the views like updateCountDownTimerEndStatus, then sends a zero countdown time and,
	 * 500 ms later, countdown status 1.
	 */
	private void setCountDownTimerToEnd() {
		isCanCancelCountDownTimer = false;
		ampm.setVisibility(View.VISIBLE);
		textViewTimer.setVisibility(View.GONE);
		isCountDownStatusON = false;

		setTimeButtonState(true);
		if (accessory != null) {
			try {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				accessory.sendChangeFragranceCountDownTime(0, 0, 0);

				try {
					Thread.sleep(500);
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
	 * Sets the fragrance level from the pool: if the local flag says off, it first sends open
	 * status 1 and waits 500 ms before sending the rank; the flag comes from the last poll or an
	 * earlier send.
	 */
	class SendFragranceTask implements Runnable {

		/** 香薰档位 0,1,2 */
		private int type = 0;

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

	/**
	 * Sends one light button value from the pool, with a single command and no pause, unlike
	 * SendFragranceTask.
	 */
	class SendLightColoursTask implements Runnable {

		private int type = 0;

		public SendLightColoursTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Glog.E("toco", powerLightON + "---powerLightON----SendLightColoursTask---***********************************type:" + type);
			// The button index 0-4 is sent unchanged as the light open status.
			// sendChangeLightState marks the light as on for every value other than 0, until the
			// next poll reads the real status.
			sendChangeLightState(type);
		}
	}

}
