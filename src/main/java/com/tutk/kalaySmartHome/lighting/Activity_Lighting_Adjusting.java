/*
 * Shows one lighting accessory on a gateway and controls it: a power toggle, colour, saturation
 * and brightness through an HSVMediator, and colour temperature through a seek bar. onCreate finds
 * the gateway and accessory from the intent extras, registers this screen as the gateway's sensor
 * delegate and starts a polling runnable on the handler; onStop removes the runnable and onRestart
 * posts it again. Replies arrive through the IRegisterGatewaySensorListener callbacks, which
 * replace or merge the held accessory and then call updateUI. The accessory, gateway and powerON
 * fields are shared by the click handlers, the callbacks and the refresh code.
 */
package com.tutk.kalaySmartHome.lighting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.HSVMediator;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Activity_Lighting_Adjusting extends GiSherlockActivity implements View.OnClickListener, IRegisterGatewaySensorListener
{
	private static final int REQUESTCODE_LIGHTINT_SETTING = 0x00;
	/**
	 * Circle colours for the colour wheel: green when on, orange when off, grey while a reply is
	 * awaited (see updatePowerStatus).
	 */
	private static final int COLOR_DEVICE_OPEN = Color.rgb(0x8C, 0xC1, 0x1F);
	private static final int COLOR_DEVICE_OFF = Color.rgb(0xE9, 0x57, 0x16);
	private static final int COLOR_DEVICE_LOADING = Color.rgb(200, 200, 200);
	
	private ColorPicker picker;
	private SaturationBar saturation;
	private ImageView powerSwitch;
	private AnimationDrawable powerSwitchAnim = null;
	private Button openSetting, removeAccessory;
	
	private String uid;
	private int aid;
	private AccessoryType type;
	private int prevColor;
	private TUTK_Gateway gateway = null;
	private Accessory accessory;
	
	private Handler handler = new Handler();
	private ClassCode classCode = ClassCode.UNKNOWN;
	
	/**
	 * Flipped locally on a power tap before any reply, then overwritten by setPowerOn from the
	 * accessory's open status once a reply arrives.
	 */
	private boolean powerON = false;
	private HSVMediator lightColorCtrl;
	private ImageButton colorPickerMask, brightnessMask, saturationMask, temperatureMask;
	private Timer timer = null;
	private SeekBar temperatureCtrl;
	private boolean autoColorIsON;
	
	// Polls the gateway for the accessory state every 3 seconds
	private Runnable runnableGetAllAccessory = new Runnable()  {

		@Override
		public void run() {
			// accessory is only set after a gateway was found (onCreate, or callbacks that need
			// the delegate registration), so gateway is non-null here; with no accessory the loop
			// keeps running but sends nothing.
			if (accessory != null) {
				accessory.setIotcHACtrl(gateway.mIotcHACtrl);
				gateway.cmd24GetAllAccessory(accessory.getType());
			}
			
			// Reposts itself every time, so polling continues every 3000 ms until onStop calls
			// removeCallbacks.
			handler.postDelayed(runnableGetAllAccessory, 3000);
		}
	};
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		title.setText("");
		setContentView(R.layout.activity_lighting_adjusting);
		
		if(getIntent()!=null)
		{
			Bundle bundle = getIntent().getExtras();
			uid  = bundle.getString("dev_uid");
			classCode = ClassCode.map(bundle.getShort("dev_classcode"));
			aid = bundle.getInt("accessoryAID");
			type = AccessoryType.map(bundle.getInt("type"));
			
			// Only these four class codes look up a gateway; for any other code gateway and
			// accessory stay null and no polling starts.
			switch (classCode) {
			case TUTK_Light:
			case TUTKGateway:
			case Light_1_Dayang:
			case Light_2_Dayang:
				gateway = AllDeviceList.getGatewayByUID(uid);
				
				if (gateway != null) {
					// Registering as delegate routes the gateway's receive* callbacks to this
					// activity.
					gateway.delegate_Gateway_Sensor = this;
					accessory = AllDeviceList.getAccByUIDAID(uid, aid);
					
					accessory.setIotcHACtrl(gateway.mIotcHACtrl);
					
					try {
						// Sets saturation to 100 each time the screen opens.
						accessory.sendChangeColorSaturation(100);
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				
				// Posted even when no gateway was found; in that case each run only reschedules
				// itself.
				handler.post(runnableGetAllAccessory);
				
				break;
			}
		}
		
		saturation = (SaturationBar) findViewById(R.id.saturationbar);
		picker = (ColorPicker) findViewById(R.id.picker);
		// Must run after picker and saturation are found and before updatePowerStatus, which calls
		// lightColorCtrl.setCircleColor.
		colorPickerSetting();
		
		powerSwitch = (ImageView) findViewById(R.id.power_button);
		powerSwitch.setOnClickListener(this);
		
		openSetting = (Button) findViewById(R.id.btn_stg);
		openSetting.setOnClickListener(this);
		
		removeAccessory = (Button) findViewById(R.id.btn_dlt);
		removeAccessory.setVisibility(View.INVISIBLE);
		
		colorPickerMask = (ImageButton) findViewById(R.id.pickerMask);
		brightnessMask = (ImageButton) findViewById(R.id.valuebarMask);
		saturationMask = (ImageButton) findViewById(R.id.saturationbarMask);
		temperatureMask = (ImageButton) findViewById(R.id.seekBarTemperatureMask);
		
		// Starts in the waiting state: spinning switch, grey circle, and since powerON is still
		// false, all four masks visible until the first reply.
		updatePowerStatus(true);	
		
		if (gateway != null && accessory != null) {	
			title.setText(gateway.mstrName);
		}
		
		temperatureCtrl = (SeekBar) findViewById(R.id.seekBarTemperature);
		
		// The temperature is sent only when the touch ends, so one drag sends one command with the
		// final progress value.
		temperatureCtrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					if (accessory != null)
					{
						accessory.setIotcHACtrl(gateway.mIotcHACtrl);
						accessory.sendChangeColorTemperature(seekBar.getProgress());
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Registers as delegate again and restarts the polling that onStop removed.
		if (gateway != null) {
			gateway.delegate_Gateway_Sensor = this;
			handler.post(runnableGetAllAccessory);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(runnableGetAllAccessory);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the settings screen: a non-empty "updateDeviceName" becomes the title; a
		// "delete" extra is passed back to this screen's caller and the screen closes.
		if (data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey("updateDeviceName")) {
				String name = data.getExtras().getString("updateDeviceName");
				
				if (!TextUtils.isEmpty(name)) {
					title.setText(name);
				}
			}
			else if (data.getExtras().containsKey("delete")) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With waitServerAck true the switch animates and the circle turns grey; with false the
	 * animation stops and the switch image and circle show on (green) or off (orange). The masks
	 * are updated first in both cases.
	 */
	private void updatePowerStatus(boolean waitServerAck) {
		switchMaskVisibilityByIsPowerOn();
		
		if (waitServerAck) {
			powerSwitch.setImageResource(R.drawable.kalay_ani_light_blue_onlineing);
			lightColorCtrl.setCircleColor(COLOR_DEVICE_LOADING);
			// The cast relies on the onlineing drawable being an animation resource; the reference
			// is kept so the false branch can stop it.
			powerSwitchAnim = (AnimationDrawable) powerSwitch.getDrawable();
			powerSwitchAnim.start();
		} else {
			if (powerSwitchAnim != null) {
				powerSwitchAnim.stop();
			}
			powerSwitch.setImageResource(powerON ? R.drawable.btn_powerswitch_on : R.drawable.btn_powerswitch_off);
			lightColorCtrl.setCircleColor(powerON ? COLOR_DEVICE_OPEN : COLOR_DEVICE_OFF);
		}
	}
	
	/**
	 * When the light is off each mask is shown over its control, covering the picker, brightness,
	 * saturation and temperature controls.
	 */
	private void switchMaskVisibilityByIsPowerOn() {
		colorPickerMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		brightnessMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		saturationMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
		temperatureMask.setVisibility(powerON ? View.GONE : View.VISIBLE);
	}
	
	public void colorPickerSetting()
	{	
		try {
			// Builds the mediator from the current accessory colour and hands it the accessory;
			// updateUI later calls setColorUI on it.
			lightColorCtrl = new HSVMediator(picker, saturation,
					(SeekBar) findViewById(R.id.seekBarBrightness), accessory.getColor(), accessory);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent();
		// The settings screen receives the same extras this screen was started with (dev_uid,
		// accessoryAID and the rest).
		Bundle mBundle = getIntent().getExtras();
		switch (view.getId())
		{
			case R.id.btn_stg:
				intent.putExtras(mBundle);
				intent = intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
				startActivityForResult(intent, REQUESTCODE_LIGHTINT_SETTING);
				doTransitionNext();
				break;
			// Optimistic toggle: powerON is flipped, the waiting state is shown, and 1 or 0 is
			// sent; the final image comes from updateUI when the gateway reports.
			case R.id.power_button:
				switchIsPowerOn();
				updatePowerStatus(true);
				try {
					if (accessory != null)
					{
						accessory.setIotcHACtrl(gateway.mIotcHACtrl);
						accessory.sendChangeLightingOpenStatus(convertIsPowerOntoOpenStatus(powerON));
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	

	/**
	 * true maps to 1 and false to 0, the same values setPowerOn reads back from
	 * getLightingOpenStatus.
	 */
	private int convertIsPowerOntoOpenStatus(boolean isPowerOn) {
		return isPowerOn ? 1 : 0;
	}
	
	private void switchIsPowerOn() {
		if (powerON) {
			powerON = false;
		} else {
			powerON = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// The delegate is cleared only if this screen still holds it, so a screen that registered
		// later keeps its callbacks.
		if (gateway != null && gateway.delegate_Gateway_Sensor == this) {
			gateway.delegate_Gateway_Sensor = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void receiveSensorAllType(String uid,
			ArrayList<Integer> alValue) {
		
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int amount,
			Accessory[] all, boolean isLastCMD) {
		

		// The accessory in the reply with this screen's UID and AID replaces the held one. The UI
		// refresh is posted to the main thread because views are touched.
		if(all != null)
		{
			// If several entries match, the last one wins; if none matches, the held accessory is
			// kept, yet the UI is still refreshed.
			for (Accessory a : all) if (a.getUID().equals(this.uid) && a.getAID() == aid) accessory = a;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					updateUI();
				}
				
			});
		}
		
	}
	
	/**
	 * Refreshes power state, then temperature, then colour from the held accessory; nothing
	 * happens while it is null.
	 */
	private void updateUI() {
		if (accessory != null) {
			try {
				setPowerOn();
				temperatureCtrl.setProgress(accessory.getColorTemperature());
				lightColorCtrl.setColorUI(accessory);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An open status other than 1 or 0 leaves powerON as it was, but updatePowerStatus(false)
	 * still ends the waiting animation.
	 */
	private void setPowerOn() throws NoSuchMethodException {
		if (accessory != null) {
			if (accessory.getLightingOpenStatus() == 1) {
				powerON = true;
			} else if (accessory.getLightingOpenStatus() == 0) {
				powerON = false;
			}
			
			updatePowerStatus(false);
		}
	}

	@Override
	public void receive_30_Device_Report() {
		updateUI();		
	}

	@Override
	public void receiveDeleteAccessory(String uid, int amount, int[] aidList) {
		
	}

	@Override
	public void receive_29_DevVer(String uid) {
		
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int amount,
			byte[] _N_DataInfo, boolean isLastCMD) {
		
		// The held accessory is wrapped in a one-element list, merged with the partial data, and
		// the first result replaces it.
		if(amount > 0 && _N_DataInfo != null)
		{
			if (accessory != null) {
				List<Accessory> tranferAcc = new ArrayList<Accessory>();
				tranferAcc.add(accessory);
				
				accessory = (Accessory) AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, tranferAcc, amount, _N_DataInfo).get(0);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateUI();
					}
					
				});
			}
		}		
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount,
			Accessory[] all) {
		
	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		// Only the first entry's status is checked; status 1 shows the report dialog.
		if(pushDataInfo.get(0).status == 1)
		{	
			showDialogDevicePushToClient(Activity_Lighting_Adjusting.this,getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo),"");
		}
		
	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
			ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {
		if(pushDataInfo.get(0).status == 1)
		{	
			showDialogDevicePushToClient(Activity_Lighting_Adjusting.this,getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo),"");
		}
		
	}
}
