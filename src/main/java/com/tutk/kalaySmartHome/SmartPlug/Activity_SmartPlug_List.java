/*
 * Shows the smart plugs known to the app as a list, and lets the user toggle each plug's power,
 * open its detail screen, reconnect its gateway and select plugs for deletion. acc2list is the
 * shared data: syncAcclist fills it from AllDeviceList with PLUG and Plug_1_Dayang accessories,
 * the adapter draws it, and the delete path and gateway data callbacks change it. setListrner
 * registers this activity as listener and sensor delegate on each plug's gateway and asks each
 * accessory for its function data. onDestroy later unhooks only those gateways that still point
 * here. Edit mode, toggled by the right title button, swaps each row's power button for a checkbox
 * whose UID+AID key collects in accessoryWantDelete until the delete dialog is confirmed.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Acts as both gateway listener and click handler: setListrner registers it on each gateway, and
 * the overridden callbacks below either log and ignore an event, merge new data into the list, or
 * redraw it.
 */
public class Activity_SmartPlug_List extends GiSherlockActivity implements IRegisterSmartDevListener,OnClickListener, IRegisterGatewaySensorListener{

	private static final int MAX_Connection_Status_COUNT = 10;
	static final int SEARCHUIDOK = 2;
	static final int NOT_CONNECT = 0;
	/**
	 * Only message code the handler below acts on; it redraws the list.
	 */
	static final int NOT_CONNECTION_STATUS_CHANGED = 1;

	private AVIOCTRLDEFs.SMsgAVIoctrlListWifiApResp p;

	/**
	 * Cancelled and cleared by both quit and onDestroy when set.
	 */
	private Timer timer = null;

	/**
	 * Read from the launching intent's TYPE extra; stays -1 when the intent carries no extras.
	 */
	private int nType = 0;

    /**
     * onDestroy resets this static reference to null, and receive_30_Device_Report tests for null
     * before refreshing through it.
     */
    public static SmartplugDeviceListAdapter smartplugDeviceListAdapter = null;

	String TAG_ActivityLife = "Activity_Life";

    private String TAG = "Activity_SmartPlug_List";
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_ADD = 0;
    private static final int REQUEST_CODE_SMARTHOMEDEVICE_VIEW =1;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_EDIT =2;
	private static final int REQUEST_CODE_SMARTHOMEDEVICE_HISTORY =3;
	/**
	 * onActivityResult reacts to the returned data, not to which of these request codes started
	 * the sub-screen.
	 */
	public static final int REQUEST_CODE_SMARTHOMEDEVICE_DELETE =4;
	private static final int PLUG_MAX_LIMITS=8;
	private ListView listView = null;
	private Button button_plus = null;

    /**
     * Toggled by the right title button and again by a confirmed delete; the adapter reads it in
     * every getView to choose between power buttons and checkboxes.
     */
    private boolean isEditMode = false;
    /**
     * Holds one key per selected row, made by appending the AID number to the UID string, e.g. UID
     * "X1" and AID 3 give "X13"; UIRefresh clears it when edit mode ends.
     */
    ArrayList<String> accessoryWantDelete = new ArrayList<>();
	/**
	 * Plugs currently shown; replaced by syncAcclist and by the merge in
	 * receive_27_28_Only_N_DataInfo, and shrunk by syncAccessorys.
	 */
	List<Accessory> acc2list = new ArrayList<>();
	private ImageButton btnDeleteAccessory;
	/**
	 * Bottom bar holding the delete button; visible only in edit mode.
	 */
	private RelativeLayout rel_dele;
    @SuppressWarnings("deprecation")
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The right title button starts with the select label and this activity as its handler;
        // UIRefresh swaps the label whenever edit mode changes.
        showRightButton(true, this, getString(R.string.activity_gateway_list_select));
        title.setText(getText(R.string.title_activity_smartplug));

		Bundle bundle = getIntent().getExtras();
        nType = 0;

		nType = -1;
		if (bundle != null)
			nType= bundle.getInt("TYPE");

        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_smartplug_list);
        rel_dele = (RelativeLayout)findViewById(R.id.rel_dele);
        btnDeleteAccessory = (ImageButton)findViewById(R.id.btnDeleteAccessory);
        btnDeleteAccessory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With nothing selected, no dialog is shown at all.
                if (accessoryWantDelete.size() == 0) {
                    return;
                }

                Builder buDelete = new AlertDialog.Builder(new ContextThemeWrapper(Activity_SmartPlug_List.this, R.style.HoloAlertDialog));

                TextView textView = new TextView(Activity_SmartPlug_List.this);

                // Converts 10 and 20 density-independent pixels to device pixels for the message
                // padding, e.g. 20 dp becomes 40 px at a display density of 2.0.
                int dp_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, getResources().getDisplayMetrics());
                int dp_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, getResources().getDisplayMetrics());

                textView.setPadding(dp_10, dp_20, dp_10, dp_20);

                textView.setTextSize(20);

                textView.setText(getString(R.string.listView_Device_MENU_Remove));
                buDelete.setView(textView);

                buDelete.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming runs the deletion, which also flips edit mode back off; if no
                        // plug is left, the activity exits through quit.
                        syncAccessorys();
                        if (acc2list.size() == 0) {
                            quit();
                        }
                    }
                });

                // A null listener makes Cancel just dismiss the dialog, keeping the current
                // selection.
                buDelete.setNegativeButton(getString(R.string.cancel), null);

                buDelete.show();
            }
        });
		listView = (ListView) findViewById(R.id.lstSmartplugList);
		// The adapter reads acc2list on each call, so a reassigned acc2list shows up after the
		// next notifyDataSetChanged.
		smartplugDeviceListAdapter = new SmartplugDeviceListAdapter(this);
		listView.setAdapter(smartplugDeviceListAdapter);
		button_plus = (Button)findViewById(R.id.button_plus);
		button_plus.setOnClickListener(this);
		// Loads the plugs and registers for their gateway events.
		setListrner();
	}
	
	/**
	 * Reloads acc2list, then, for each plug whose gateway is known, points that gateway's listener
	 * and sensor delegate at this activity, gives the accessory the gateway's mIotcHACtrl and
	 * sends the function query. Plugs without a gateway are skipped and stay unqueried. Called on
	 * create, on restart and when a sub-screen returns without extras.
	 */
	protected void setListrner(){
		syncAcclist();
		for(int i=0;i<acc2list.size();i++){
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(acc2list.get(i).getUID());
			if (mDev == null)
				continue;
			mDev.listener = this;
			mDev.delegate_Gateway_Sensor = this;

			acc2list.get(i).setIotcHACtrl(mDev.mIotcHACtrl);
			try {
                // A NoSuchMethodException is only printed, so the loop still moves on to the next
                // plug.
                acc2list.get(i).sendCMD27QueryFunction();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Both plug types are requested, and the list that AllDeviceList.getAcclist returns replaces
	 * acc2list wholesale.
	 */
	private void syncAcclist() {
		ArrayList<AccessoryType> type = new ArrayList<>();
		type.add(AccessoryType.PLUG);
		type.add(AccessoryType.Plug_1_Dayang);
		acc2list = AllDeviceList.getAcclist(type);
	}

    /**
     * Deletes each plug whose UID+AID key is in accessoryWantDelete. It tells the gateway to
     * remove the item, drops the plug from acc2list and AllDeviceList, disconnects the gateway
     * when the AID is 0, removes the database row and removes the device entry by UID. Edit mode
     * is flipped first, so a confirm made in edit mode returns to normal mode and UIRefresh then
     * clears the selection.
     */
    private void syncAccessorys() {
        isEditMode = !isEditMode;
        for (int i = 0; i < acc2list.size(); i++) {
			for (int j = 0; j < accessoryWantDelete.size(); j++) {
                Accessory buffAcc = acc2list.get(i);
                if ((buffAcc.getUID() + buffAcc.getAID()).equals(accessoryWantDelete.get(j))) {


                    TUTK_Gateway mDevice = AllDeviceList
                            .getGatewayByUID(buffAcc.getUID());

                    // The delete command takes a count and an array of AIDs, here a single one.
                    int AIDs[] = {buffAcc.getAID()};
                    mDevice.cmd20DeleteAccessoryItems(1, AIDs);

					acc2list.remove(buffAcc);

					AllDeviceList.deleAccItem(buffAcc);

					if (buffAcc.getAID() == 0) {
						mDevice.disconnect();
					}

					DatabaseManager mDBManager = new DatabaseManager(this);

					// The gateway is looked up again after deleAccItem, and its class code decides
					// the last argument: true for any class code other than TUTKGateway.
					TUTK_Gateway currentDevice = AllDeviceList.getGatewayByUID(buffAcc.getUID());

					mDBManager
							.deleteAccessoryByUIDAID(
									buffAcc.getUID(),
									buffAcc.getAID(),
									(currentDevice.musClassCode != ClassCode.TUTKGateway) ? true
											: false);

					AllDeviceList.deleDeviceByUID(buffAcc.getUID());

					// the item at index i was removed, so look at the same index again
					i--;
					break;
                }
            }

        }
		// Runs once after the whole loop, even when no key matched.
		UIRefresh();
    }

    /**
     * Applies isEditMode to the screen. In edit mode the delete bar slides in, the plus button
     * hides and the right button reads cancel. Otherwise the bar slides out, the plus button
     * returns, the label goes back to select and the selection is cleared. The final
     * notifyDataSetChanged makes every row redraw with checkboxes or power buttons.
     */
    void UIRefresh() {
        if (isEditMode) {
                rel_dele.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.bottombar_slide_show));
                rel_dele.setVisibility(View.VISIBLE);

                button_plus.setVisibility(View.GONE);

                showRightButton(true, this, getString(R.string.activity_gateway_list_cancel));
        } else {
			rel_dele.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.bottombar_slide_hide));
			rel_dele.setVisibility(View.GONE);

			button_plus.setVisibility(View.VISIBLE);

			showRightButton(true, this, getString(R.string.activity_gateway_list_select));

			accessoryWantDelete.clear();
        }
        smartplugDeviceListAdapter.notifyDataSetChanged();

    }

	
    /**
     * Reloads and redraws the plugs for any result. Returned extras that contain delete quit the
     * screen when no plug is left. A result with no data or no extras re-runs setListrner, so each
     * gateway's listener points back here. Results carrying other extras do neither.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
 
		Glog.D (TAG,"onActivityResult ...requestCode = " + requestCode + ", resultCode =" + resultCode);
		syncAcclist();
		smartplugDeviceListAdapter.notifyDataSetChanged();
    	if( (data != null) && (data.getExtras() != null)){
			if(data.getExtras().containsKey("delete") && acc2list.size()==0){
				quit();
			}


    	}else{
    		setListrner();
		}
    	super.onActivityResult(requestCode, resultCode, data);
		
    }
    
	/**
	 * Unhooks only those gateways whose listener or delegate is still this activity, so another
	 * screen that has since registered itself keeps its hooks. The static adapter is then cleared,
	 * and the timer is cancelled if one was set.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() 
	{
		Glog.E(TAG_ActivityLife,"+++onDestroy:"+TAG);
        super.onDestroy();
        for (int i = 0; i < acc2list.size(); i++) {
            TUTK_Gateway gw = AllDeviceList.getGatewayByUID(acc2list.get(i).getUID());
            if (gw == null) {
                continue;
            }
            if (gw.listener == this) {
                gw.listener = null;
            }
            if (gw.delegate_Gateway_Sensor == this) {
                gw.delegate_Gateway_Sensor = null;
            }
        }
        smartplugDeviceListAdapter = null;
        if (timer != null) 
		{
			timer.cancel();
			timer = null;
		}
    }

	/**
	 * Stops the timer, deletes the device index rows of type 3 through DatabaseManager, reports
	 * RESULT_OK to the caller and finishes. Reached when the list is empty after a delete.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void quit()
	{
		if (timer != null) 
		{
			timer.cancel();
			timer = null;
		}

        DatabaseManager mDBManager = new DatabaseManager(this);
        mDBManager.deleteDeiviceIndexByType(3);

		setResult(Activity.RESULT_OK);
		finish();
	}
	
	protected void onStop() 
	{
        super.onStop();
	}
	
	/**
	 * Coming back to this screen re-registers it on every gateway, then posts a list refresh to
	 * the UI thread.
	 */
	protected void onRestart() 
	{
		Glog.E(TAG_ActivityLife,"+++onRestart:"+TAG);
		setListrner();
        runOnUiThread(rUIAdapter);
        super.onRestart();
	}
	
	
	/**
	 * Back finishes the activity here and then still passes the key on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The right title button toggles edit mode; the plus button opens the QR code screen with
	 * request code 6, whose result arrives in onActivityResult.
	 */
	@Override
	public void onClick(View src) {
		switch (src.getId())
		{
		case R.id.txt_bar_right:

            isEditMode = !isEditMode;
            UIRefresh();
			break;
		case R.id.button_plus:

			Intent intent = new Intent();
			intent = intent.setClass(this, qr_codeActivity.class);
			startActivityForResult(intent, 6);
			break;
	}

	}
	
	/**
	 * Draws one row per entry of acc2list and reads the activity's isEditMode and
	 * accessoryWantDelete on every call, so any change to them needs notifyDataSetChanged before
	 * it shows.
	 */
	class SmartplugDeviceListAdapter extends BaseAdapter 
	{

		private LayoutInflater mInflater;

		public SmartplugDeviceListAdapter(Context context) 
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			return acc2list.size();
		}

		public Object getItem(int mnPos) 
		{
			return acc2list.get(mnPos);
		}

		/**
		 * The position doubles as the id, so ids shift when items are removed.
		 */
		public long getItemId(int mnPos) 
		{
			return mnPos;
		}
		
		/**
		 * Builds or reuses a row, then fills in the icon, an optional stored picture, the name,
		 * the UID, the connection status and either the power button or the delete checkbox. When
		 * the plug's gateway is unknown, a recycled row is returned unchanged and a fresh row is
		 * returned unfilled. Row-body click handlers are set only while the status text is the
		 * connected text, so other rows do not open the detail screen.
		 */
		public View getView(final int mnPos, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			final Accessory accessory = (Accessory) getItem(mnPos);
			TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(accessory.getUID());

			if (accessory == null) 
			{
				return convertView;
			}
			
			if (mDev == null && convertView != null)
			{
				return convertView;
			}
			
			// ViewHolder caches the child views in the row's tag, so recycled rows skip the
			// lookups.
			if (convertView == null) 
			{
				convertView = this.mInflater.inflate(R.layout.smartplug_device_list, null);
				holder = new ViewHolder();
				holder.root = (RelativeLayout) convertView.findViewById(R.id.itemRoot);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.reconnect = (ImageButton) convertView
						.findViewById(R.id.reconnect);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.img_connectionStatus = (ImageView) convertView.findViewById(R.id.img_connectionStatus);
				holder.img_status = (ImageView) convertView.findViewById(R.id.power_button_list);
				holder.img_del = (CheckBox) convertView.findViewById(R.id.cbx);
				holder.more = (ImageView) convertView.findViewById(R.id.img_more);
				convertView.setTag(holder);
			} else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (mDev == null)
			{
				return convertView;
			}

			if(holder != null)
			{
				int nResId = 0;

				nResId = SmartDevFactory.getIconResIdByAccessoryType(accessory.getType());

                if(!isEditMode){
                    holder.img_del.setVisibility(View.GONE);
                    holder.img_status.setVisibility(View.VISIBLE);
					holder.more.setVisibility(View.VISIBLE);
                }else {
                    // The old listener is removed before setChecked; otherwise restoring the saved
                    // state on a recycled row would fire the previous row's listener and change
                    // the selection.
                    holder.img_del.setOnCheckedChangeListener(null);
                    holder.img_del.setChecked(accessoryWantDelete.contains(accessory.getUID() + accessory.getAID()));
                    holder.img_status.setVisibility(View.GONE);
                    holder.img_del.setVisibility(View.VISIBLE);

                    // Adds or removes this row's UID+AID key, built from the accessory captured
                    // when the row was bound.
                    holder.img_del.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
								accessoryWantDelete.add(accessory.getUID() + accessory.getAID());
                            } else {
								accessoryWantDelete.remove(accessory.getUID() + accessory.getAID());
                            }

                            /** 重新整理各個Cell顯示 */
                            smartplugDeviceListAdapter.notifyDataSetChanged();
                        }
                    });

                    // Shades the checkbox's parent row with a faint translucent black while
                    // pressed and clears it on release or cancel. Returning false on down and up
                    // lets the checkbox still handle the touch, while true on cancel and on any
                    // other action consumes it.
                    holder.img_del.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0x1A, 0x00, 0x00, 0x00));
                                    return false;

                                case MotionEvent.ACTION_CANCEL:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return true;

                                case MotionEvent.ACTION_UP:
                                    ((RelativeLayout) v.getParent())
                                            .setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                                    return false;
                            }
                            return true;
                        }

                    });
					holder.more.setVisibility(View.GONE);
                }

				// A zero id means the factory has no icon for this type, so the layout's image
				// stays.
				if (nResId != 0)
					holder.img.setImageResource(nResId);

				/** DB */
				DatabaseManager mDBManager = null;
				mDBManager = new DatabaseManager(Activity_SmartPlug_List.this);
				String strPicPath = null;

				// Rows with AID 0 take the picture stored for the device UID; other rows use the
				// picture stored per UID and AID.
				if (accessory.getAID() == 0) {
					strPicPath = mDBManager
							.getPicPathByDeviceUID(mDev.mstrUid);
				} else {
					strPicPath = mDBManager
							.getAccessoryPicPathByUIDAID(
									accessory.getUID(),
									accessory.getAID()
							);
				}

				// A stored picture replaces the type icon only when the path names an existing
				// regular file; it is loaded through the shared ImageLoader instance.
				if (strPicPath != null) {
					File myCaptureFile = new File(strPicPath);
					if (myCaptureFile != null && myCaptureFile.isFile()
							&& myCaptureFile.exists()) {
						Uri mUri = Uri.fromFile(myCaptureFile);
						ImageLoader.getInstance().displayImage(mUri.toString(), holder.img);
					}
				}

				holder.title.setText(accessory.getName());


				// The UID text is made invisible, keeping its space in the layout, for class codes
				// that getisWiFiOrGatewayByClassCode accepts.
				boolean isGateway = SmartDevFactory.getisWiFiOrGatewayByClassCode(mDev.musClassCode);
				if (isGateway) {
					holder.info.setVisibility(View.INVISIBLE);
				} else {
					holder.info.setVisibility(View.VISIBLE);
				}
				holder.info.setText(accessory.getUID());
				// The status string drives both the reconnect button and the row clicks, through a
				// comparison with the connected text.
				String strConnStatus = getConnectionStatusString(Activity_SmartPlug_List.this, mDev.mConnStatus);
				
				//if its connected then make reconnect button invisible
				if(strConnStatus.equals(getString(R.string.connConnected)))
					holder.reconnect.setVisibility(View.INVISIBLE);
				else
				{
					holder.reconnect.setVisibility(View.VISIBLE);
				}
				holder.status.setText(strConnStatus);
				
				// When not connected, the btn_poweron_d and icon_name_gr backgrounds are used.
				// When connected, the row shows icon_name_g and, for plug accessories on a
				// TUTKGateway, TUTK_Plug or Plug_1_Dayang gateway, a power icon from
				// getSmartPlugOpenStatus: 1 shows on, and any other value is stored back as 0 and
				// shows off.
				if(mDev.mConnStatus != DevConnStatus.DevConnected)
				{
					holder.img_status.setBackgroundResource(R.drawable.btn_poweron_d);
					holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_gr);
				}
				else if(mDev.mConnStatus == DevConnStatus.DevConnected)
				{
						holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_g);
						if(mDev.musClassCode == ClassCode.TUTKGateway || mDev.musClassCode == ClassCode.TUTK_Plug || mDev.musClassCode == ClassCode.Plug_1_Dayang)
						{
							if(accessory.getType() == AccessoryType.PLUG || accessory.getType() == AccessoryType.Plug_1_Dayang)
							{
								try {
                                    if(accessory.getSmartPlugOpenStatus()==1){
                                        holder.img_status.setBackgroundResource(R.drawable.btn_poweron_n);
                                    }else {
                                        accessory.setSmartPlugOpenStatus(0);
                                        holder.img_status.setBackgroundResource(R.drawable.btn_poweroff_n);
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                            }
						}
		
				}
				else
				{
					holder.img_connectionStatus.setBackgroundResource(R.drawable.icon_name_r);
				}
				
				// The power button uses command 1, which toggles the plug; it is set in both
				// modes, though in edit mode the button is hidden.
				holder.img_status.setOnClickListener(new DeviceListItem_OnClickListener(mnPos, 1));
				
				
				if(strConnStatus.equals(getString(R.string.connConnected)))
				{
					// Command 0 opens the detail screen, and the touch listener gives the same
					// pressed shading as the checkbox rows.
					holder.root.setOnClickListener(new DeviceListItem_OnClickListener(mnPos, 0));
					holder.root.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								v.setBackgroundColor(Color
										.argb(0x1A, 0x00, 0x00, 0x00));
								return false;

							case MotionEvent.ACTION_CANCEL:
								v.setBackgroundColor(Color
										.argb(0x00, 0x00, 0x00, 0x00));
								return true;

							case MotionEvent.ACTION_UP:
								v.setBackgroundColor(Color
										.argb(0x00, 0x00, 0x00, 0x00));
								return false;
							}
							return true;
						}
					});

				}
				else
				{
					// Clearing both listeners stops a recycled row from keeping a connected row's
					// handlers.
					holder.root.setOnClickListener(null);
					holder.root.setOnTouchListener(null);
				}
				final TUTK_Gateway finalMDevice = mDev;
				// Reconnect restarts the gateway's whole connection, so every plug on that gateway
				// is affected.
				holder.reconnect.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						finalMDevice.disconnect();
						finalMDevice.connect(15000);
					}
				});

				// Info and status are set again from the gateway's UID and state, overwriting the
				// text set earlier from the accessory.
				holder.info.setText(mDev.mstrUid);
				holder.status.setText(getConnectionStatusString(Activity_SmartPlug_List.this, mDev.mConnStatus));

			}


			return convertView;
		}
		
		/**
		 * Child views of one row, stored as the row's tag by getView.
		 */
		public final class ViewHolder 
		{
			public RelativeLayout root;
			public ImageView img;
			public ImageView img_connectionStatus;
			public ImageButton reconnect;
			public TextView title;
			public TextView info;
			public TextView status;
			public ImageView img_status;
			public CheckBox img_del;
			public ImageView more;
			public TextView GCM_Prompt;
			Button btnDel;
		}
	}

	
	/**
	 * Bound to the thread that builds the activity; a NOT_CONNECTION_STATUS_CHANGED message
	 * refreshes the list, and any other code is ignored.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case NOT_CONNECTION_STATUS_CHANGED:
				runOnUiThread(rUIAdapter);
				break;
			}
		}
	};

	/**
	 * Shared refresh task, posted through runOnUiThread by onRestart and by the handler.
	 */
	Runnable rUIAdapter = new Runnable() 
	{
		@Override
		public void run() 
		{
			smartplugDeviceListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Maps each of the five listed connection states to its localized text; any other state yields
	 * "!".
	 */
	public static String getConnectionStatusString(Context ctx, DevConnStatus devConnStatus)
	{
		String strResult = "!";
		switch (devConnStatus) {
		case DevConnected:
			strResult = ctx.getString(R.string.connConnected);
			break;
		case DevConnecting:
			strResult = ctx.getString(R.string.connConnecting);
			break;
		case DevDisconnected:
			strResult = ctx.getString(R.string.connDisconnect);
			break;
		case DevConntError:
			strResult = ctx.getString(R.string.connError);
			break;
		case DevConntPwdError:
			strResult = ctx.getString(R.string.connPwdError);
			break;
		default:
			break;
		}
		return strResult;
	}
	
	/**
	 * Click handler for one list position; the position and command are fixed at bind time, and
	 * the accessory is read from acc2list only when the click happens.
	 */
	private class DeviceListItem_OnClickListener implements
			View.OnClickListener 
	{
		private final int mnPos;
		private final int mnCmdId;

		public DeviceListItem_OnClickListener(int nPos, int nCmdId) 
		{
			this.mnPos = nPos;
			this.mnCmdId = nCmdId;
		}

		@Override
		public void onClick(View source) 
		{
			Glog.D(TAG, "DeviceListItem_OnClickListener ...mnPos:" + mnPos + " mnCmdId:" + mnCmdId);
			final Accessory accessory = (Accessory) acc2list.get(mnPos);
			final TUTK_Gateway myAbocom1 = AllDeviceList.getGatewayByUID(accessory.getUID());
			/**
			 * mnCmdId:
			 * 0- Enter AbocomOutlet..
			 * 1- Toggle plug power
			 * 2- Enter AbocomOutlet when connected
			 */
			switch (mnCmdId) 
			{
				// Opens the detail screen with the gateway UID, class code, accessory type id and
				// AID, and does so only outside edit mode.
				case 0:
					if (!isEditMode)
					switch (accessory.getType()) {
						case PLUG:
						case Plug_1_Dayang:
							Bundle mBut;
							Intent mIn;
							mBut = new Bundle();
							mBut.putString("dev_uid", myAbocom1.mstrUid);
							mBut.putShort("dev_classcode", (short) myAbocom1.musClassCode.getValue());
							mBut.putInt("accessoryType", accessory.getType().getTypeID());
							mBut.putInt("accessoryAID", accessory.getAID());
							mIn = new Intent();
							mIn.putExtras(mBut);
							mIn = mIn.setClass(Activity_SmartPlug_List.this, view_device_abocom_outlet.class);
							startActivityForResult(mIn, 1);
							break;
					}
					break;
				case 1: // Switch
					switch (myAbocom1.musClassCode) {
						case TUTKGateway:
						case TUTK_Plug:
						case Plug_1_Dayang:
						    if(accessory.getType()== AccessoryType.PLUG || accessory.getType()== AccessoryType.Plug_1_Dayang)
							{
								Glog.E(TAG, "myAbocom1.mbON:" + String.valueOf(myAbocom1.mbON));
                                // The accessory gets the gateway's mIotcHACtrl before sending, as
                                // setListrner does.
                                accessory.setIotcHACtrl(myAbocom1.mIotcHACtrl);
								try {
                                    // Flips the stored state, 1 to 0 and any other value to 1,
                                    // then sends the new value; e.g. a plug at 0 becomes 1 and the
                                    // command carries 1. The icon changes only when the list next
                                    // redraws.
                                    accessory.setSmartPlugOpenStatus(accessory.getSmartPlugOpenStatus()==1?0:1);
                                    accessory.sendChangeSmartPlugOpenStatus(accessory.getSmartPlugOpenStatus());
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                            }
							break;
					}
					break;
				// Command 2 opens the same screen with only the gateway UID, and only while
				// connected; otherwise it shows a short toast.
				case 2:
					switch (myAbocom1.musClassCode) {
						case TUTKGateway:
						case TUTK_Plug:
						case Plug_1_Dayang:
							if (myAbocom1.mConnStatus == DevConnStatus.DevConnected) {
								Bundle mBut;
								Intent mIn;
								mBut = new Bundle();
								mBut.putString("dev_uid", myAbocom1.mstrUid);
								mIn = new Intent();
								mIn.putExtras(mBut);
								mIn = mIn.setClass(Activity_SmartPlug_List.this, view_device_abocom_outlet.class);
								startActivityForResult(mIn, 1);
							} else {
								Toast.makeText(Activity_SmartPlug_List.this, "NOT ready!", Toast.LENGTH_SHORT).show();
							}
							break;
					}
					break;
			}
		}
	}

	/**
	 * Stores the new state on the gateway and redraws; getView then recomputes the status text,
	 * icons and reconnect visibility from it.
	 */
	@Override
	public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode) {
		Glog.E("Gianni", "Plug+++++connectionStatusChanged,UID:" + strUid + "  ,devConnStatus:" + devConnStatus.getValue());
		TUTK_Gateway mDev = AllDeviceList.getGatewayByUID(strUid);
		mDev.mConnStatus = devConnStatus;
		smartplugDeviceListAdapter.notifyDataSetChanged();
	}

	@Override
	public void didCompleteReadData(String strUid, int sessionID,
									int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteReadData!!!");
	}

	@Override
	public void didCompleteWriteData(int nRDT_WriteRetVal,
									 String strUid, int sessionID,
									 int channelIdx, int read_length, Object val) {
		Glog.D(TAG, "Ignore - didCompleteWriteData!!!");
	}

	@Override
	public void didResponse_queryDevicePassword(String strUid,
												short usPassResponse) {
		Glog.D(TAG, "Ignore - didResponse_queryDevicePassword!!!");
	}

	@Override
	public void receiveAccessoryAll(String uid, int paringStatus, int len, Accessory[] _SwitchDataInfo, boolean isRefleshAll) {
		Glog.D(TAG, "receiveAccessoryAll!!! UID:" + uid);
	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] acpArray) {
	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uid, int len, byte[] _N_DataInfo, boolean isRefreshAll) {
		Glog.D(TAG, "receive_27_28_Only_N_DataInfo!!! UID:" + uid);
		// The new data is merged into both the screen list and AllDeviceList.mAccessoryList, and
		// each merge result replaces the old list, so both hold the update.
		acc2list = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, acc2list, len, _N_DataInfo);
		AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, len, _N_DataInfo);
		smartplugDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Only refreshes; the null check covers calls that arrive after onDestroy cleared the static
	 * adapter.
	 */
	@Override
	public void receive_30_Device_Report() {
		if (smartplugDeviceListAdapter != null) {
			smartplugDeviceListAdapter.notifyDataSetChanged();
		}
	}

	@Override
    public void receiveDeleteAccessory(String uid, int len,
                                       int[] aids) {
        Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:" + uid);
    }

	@Override
	public void receive_29_DevVer(String uid){

	}

	/**
	 * Only the first entry's status is checked; status 1 shows the report dialog with an empty
	 * last argument.
	 */
	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> adpi) {
		if (adpi.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo),"");
		}
	}

	/**
	 * Handled the same way as the 32 report: a status of 1 on the first entry shows the report
	 * dialog.
	 */
	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
														  ArrayList<AccessoryDevicePushDataInfo> adpi) {
		if (adpi.get(0).status == 1){
			showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle),
					getString(R.string.ctxReportInfo), "");
		}
	}

	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> allType) {
			Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:" + uid);
	}
}
