/*
 * Controls one smart-plug accessory behind a gateway and shows its power readings. onCreate reads
 * the gateway UID and accessory AID from the intent extras, looks up both in AllDeviceList,
 * registers itself as the gateway's sensor delegate and sends a CMD27 query. Gateway replies
 * arrive through the listener callbacks. receive_27_28_Only_N_DataInfo merges new data into the
 * shared AllDeviceList.mAccessoryList and, like receive_30_Device_Report, calls updateUI, which
 * reads the accessory again and redraws on/off state, watts, amps and volts. Tapping the plug
 * image flips the stored open status, sends it and animates until the next update; onDestroy drops
 * the delegate registration.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_Setting;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public class view_device_abocom_outlet extends GiSherlockActivity implements IRegisterSmartDevListener,View.OnClickListener,Serializable, IRegisterGatewaySensorListener
{
    String TAG="view_device_abocom_outlet";
    
    private ImageButton bar_left_btn;
    private ImageButton bar_right_btn;
    
    private RelativeLayout view_device_abocom_outlet_block_middle=null;
    private ImageView view_device_abocom_outlet_0_imageView =null;
    /**
     * This is set when the plug image is tapped, and updateUI stops it when the next data update
     * arrives.
     */
    private AnimationDrawable anim=null;

    private TextView view_device_abocom_outlet_watt_quantity=null;  
    private TextView view_device_abocom_outlet_txtVoltage_quantity=null;
    private TextView view_device_abocom_outlet_txtCurrent_quantity=null;
    
    private Button btn_first=null;
    private Button btn_second=null;
    private Button btn_third=null;
    private Button btn_fourth=null;
    
    private String strUid=null;
    private Short classcode =0;
    /**
     * back() cancels and clears this timer if it has been set.
     */
    private Timer timer=null;
    private AccessoryType nAccessoryType;

    private Accessory CurrentAccessory;

    TUTK_Gateway mDevice=null;
    
    /**
     * This is the accessory's AID on the gateway; together with strUid it selects the accessory in
     * AllDeviceList.
     */
    private int nAID=0;
    
    // Re-sends the CMD27 query when a message with what == 1 arrives
    protected Handler handler_resendCMD27 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch(msg.what)
            {
                case 1:
                    // CurrentAccessory is null until onCreate looks it up, and it becomes null
                    // again if updateUI no longer finds it, in which case nothing is sent; a
                    // NoSuchMethodException is only printed.
                    if(CurrentAccessory!=null)
                    {
                        try
                        {
                            CurrentAccessory.sendCMD27QueryFunction();
                        }
                        catch (NoSuchMethodException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
   
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The custom title bar is set on the action bar before setContentView, and its text is set
        // to the plug title.
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.view_titlebar);
        TextView tv=(TextView)findViewById(R.id.bar_text);
        tv.setText(getText(R.string.title_activity_plug));
        
        setContentView(R.layout.kalay_view_device_abocom_outlet);
        
        bar_left_btn = (ImageButton) findViewById(R.id.bar_left_btn); 
		// Both title buttons are hidden, but the left one still routes to back() through onClick.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);

		bar_right_btn = (ImageButton) findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
        
        Glog.E("Live", "onCreate:"+TAG); 
        
        findView();
        
        // The launching intent must carry extras holding dev_uid, dev_classcode, accessoryType and
        // accessoryAID, because a null bundle would throw on the next line.
        Bundle bundle=this.getIntent().getExtras();
        strUid=bundle.getString("dev_uid");
        classcode = bundle.getShort("dev_classcode");
        nAccessoryType = AccessoryType.map(bundle.getInt("accessoryType"));
        nAID= bundle.getInt("accessoryAID");
        
        // The gateway must already be in AllDeviceList, and assigning delegate_Gateway_Sensor
        // replaces any earlier delegate so that its sensor callbacks come to this activity.
        mDevice=AllDeviceList.getGatewayByUID(strUid);
        mDevice.delegate_Gateway_Sensor=this;
        

        
        CurrentAccessory=AllDeviceList.getAccByUIDAID(strUid, nAID);
        // The accessory is handed the gateway's mIotcHACtrl before any command is sent from it,
        // and the query below relies on that order.
        CurrentAccessory.setIotcHACtrl(mDevice.mIotcHACtrl);
                

 
        
        try
		{
			// This is the initial CMD27 query; the readings on screen are drawn only by updateUI,
			// which runs from the data callbacks.
			CurrentAccessory.sendCMD27QueryFunction();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
                        
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the settings screen returns data holding a "delete" key, that data is passed on
		// with RESULT_OK and this screen also closes, so the opener sees the deletion.
		if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("delete")){
			setResult(Activity.RESULT_OK, data);

			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}    
    
    private void findView()
    {
        view_device_abocom_outlet_0_imageView=(ImageView) findViewById(R.id.view_device_abocom_outlet_0_imageView);
        view_device_abocom_outlet_watt_quantity=(TextView)findViewById(R.id.view_device_abocom_outlet_watt_quantity);
        view_device_abocom_outlet_txtVoltage_quantity=(TextView)findViewById(R.id.view_device_abocom_outlet_txtVoltage_quantity);
        view_device_abocom_outlet_txtCurrent_quantity=(TextView)findViewById(R.id.view_device_abocom_outlet_txtCurrent_quantity);
        btn_first=(Button)findViewById(R.id.btn_first);
        btn_second=(Button)findViewById(R.id.btn_second);
        btn_third=(Button)findViewById(R.id.btn_third);
        btn_fourth=(Button)findViewById(R.id.btn_fourth);
        
        // Only btn_first gets a click listener, btn_fourth is hidden, and btn_second and btn_third
        // lose their backgrounds because setBackgroundResource(0) removes them.
        btn_fourth.setVisibility(View.INVISIBLE);
        
        btn_first.setOnClickListener(this);
        btn_second.setBackgroundResource(0);
        btn_third.setBackgroundResource(0);
        
        // The plug image uses btnListener rather than this activity's onClick.
        view_device_abocom_outlet_0_imageView.setOnClickListener(btnListener);
    }

    @Override
    protected void onDestroy()
    {
        // The delegate is cleared only if it still points at this activity, so a screen that
        // registered later keeps its registration.
        if(mDevice!=null && mDevice.delegate_Gateway_Sensor==this)
        {
            mDevice.delegate_Gateway_Sensor=null;
        }
        super.onDestroy();
    }

    private void back()
    {
        if(timer!=null)
        {
            timer.cancel();
            timer=null;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event, with a repeat count of 0, runs back(), and the event is
        // still passed on to the default handler afterwards.
        if ((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0))
        {
            back();
        }
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View clickView)
    {
        Intent intent=new Intent();
        
        switch(clickView.getId())
        {
            case R.id.btn_first:
                // The extras this activity was started with are forwarded unchanged, so the
                // settings screen gets the same UID, class code, accessory type and AID, and its
                // result returns through onActivityResult.
                Bundle bundle=getIntent().getExtras();
                
                intent.putExtras(bundle);
                intent=intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(intent, 2); 
                break;
            case R.id.bar_left_btn:
                back();
                break;
        }
    }


    private View.OnClickListener btnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {     
                case R.id.view_device_abocom_outlet_0_imageView:

                    // The animated background is set first and then read back as an
                    // AnimationDrawable so it can be started, and it runs until updateUI stops it.
                    view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.kalay_ani_light_blue_onlineing); 
                    anim= (AnimationDrawable)view_device_abocom_outlet_0_imageView.getBackground();
                    anim.start();
                    
                    try
					{
                    	// The stored status is flipped locally before sending: 1 becomes 0 and any
                    	// other value becomes 1 (0 gives 1, 2 gives 1), and the new value is read
                    	// back and sent.
                    	CurrentAccessory.setSmartPlugOpenStatus(CurrentAccessory.getSmartPlugOpenStatus()==1?0:1);
                    	CurrentAccessory.sendChangeSmartPlugOpenStatus(CurrentAccessory.getSmartPlugOpenStatus());
					}
					catch (NoSuchMethodException e)
					{
						e.printStackTrace();
					}
                    

                    break;
                    
            }
        }
        
    };
    // ~~~~~~~~~~~~~~~~ DataListener ~~~~~~~~~~~~~~~~
    @Override
    public void connectionStatusChanged(String strUid, DevConnStatus devConnStatus, int nIotcErrCode)
    {
        // The connection and read/write callbacks only log, so they leave the screen unchanged.
        Glog.E(TAG, "connectionStatusChanged");
    }

    @Override
    public void didCompleteReadData(String strUid, int sessionID, int channelIdx, int read_length, Object val)
    {
        Glog.E(TAG, "didCompleteReadData");
    }

    @Override
    public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid, int sessionID, int channelIdx, int read_length, Object val)
    {
        Glog.E(TAG, "didCompleteWriteData");
    }
    
    @Override
    public void didResponse_queryDevicePassword(String strUid, short usPassResponse)
    {
        Glog.E(TAG, "didResponse_queryDevicePassword");
    }

    @Override
    public void receiveAccessoryAll(String uid, int paringStatus, int amount, Accessory[] accessorys, boolean isLastCMD)
    {
        // The full accessory list is ignored here, because this screen refreshes only from the
        // 27/28 data-info and 30 report callbacks.
        Glog.D(TAG, "Ignore - receiveAccessoryAll!!! UID:"+uid);
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String uid, int amount, Accessory[] accessorys)
    {
    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String uid, int amount, byte[] _N_DataInfo, boolean isLastCMD)
    {
        // The merged list replaces the shared AllDeviceList.mAccessoryList, which is why updateUI
        // looks the accessory up again instead of keeping the old reference.
        AllDeviceList.mAccessoryList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AllDeviceList.mAccessoryList, amount, _N_DataInfo);
        updateUI();
    }

    @Override
    public void receive_30_Device_Report()
    {
        updateUI();
    }

    @Override
    public void receiveDeleteAccessory(String uid, int amount,  int[] aid)
    {
        Glog.D(TAG, "Ignore - receiveDeleteAccessory!!! UID:"+uid);
    }

    @Override
    public void receive_29_DevVer(String uid)
    {
        
    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo)
    {
        // Only the first entry's status is checked: 1 opens the report-info dialog and other
        // values do nothing, so the list must hold at least one entry.
        if (pushDataInfo.get(0).status == 1)
        {
            showDialogDevicePushToClient(this, getString(R.string.ctxReportInfoTitle), getString(R.string.ctxReportInfo), "");
        }
    }
    
    @Override
    public void receive_33_Device_Push_To_Client_Function(String uid, ArrayList<AccessoryDevicePushDataInfo> pushDataInfo) {}

    @Override
    public void receiveSensorAllType(String uid, ArrayList<Integer> allType)
    {
        Glog.D(TAG, "Ignore - receiveSensorAllType!!! UID:"+uid);
    }
    
    // ~~~~~~~ UI ~~~~~~~~~ 
    private void updateUI()
    {
    	// The accessory is read again because the shared list may have been replaced; if none is
    	// found, the only change is that the tap animation stops.
    	CurrentAccessory=AllDeviceList.getAccByUIDAID(strUid, nAID);
        if(anim!=null)anim.stop();
        
        if (CurrentAccessory != null)
    	{
            try
			{
            	// A status of 0 shows the off image and any other value shows the on image.
            	if(CurrentAccessory.getSmartPlugOpenStatus()==0)
                {
                	view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_off);
                	Glog.D(TAG, "receive_27_28_AccessoryUpdate = nIsOpen = "+ CurrentAccessory.getSmartPlugOpenStatus());  	
                }
                else
                {
                	view_device_abocom_outlet_0_imageView.setBackgroundResource(R.drawable.btn_lightcontrol_on);
                	Glog.D(TAG, "receive_27_28_AccessoryUpdate = nIsOpen = "+ CurrentAccessory.getSmartPlugOpenStatus());  	
                }
            	
                // Each reading is shown as its value, a space and the unit, so a watt value of
                // 12.5 becomes "12.5 W".
                view_device_abocom_outlet_watt_quantity.setText(CurrentAccessory.getWatt()+" "+"W");
                view_device_abocom_outlet_txtCurrent_quantity.setText(CurrentAccessory.getAmpere()+" "+"A");
                
                // A voltage string containing "-" is parsed as a double and 256.0 is added: "-24"
                // gives -24.0 + 256.0 = 232.0, shown as "232.0 V", while other strings are shown
                // as given.
                if(!CurrentAccessory.getVolt().contains("-"))
                {
                	view_device_abocom_outlet_txtVoltage_quantity.setText(CurrentAccessory.getVolt()+" "+"V");
                }
                else
                {
                	view_device_abocom_outlet_txtVoltage_quantity.setText(Double.parseDouble(CurrentAccessory.getVolt())+256.0+" "+"V");
                }
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
    	}
    }
    

}
