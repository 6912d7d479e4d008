/*
 * Shows the per-device electricity consumption screen, the one the chart switch on the
 * day/month/year statistics screen opens. onCreate installs the custom title bar and loads the
 * content layout, then findView hides the three period buttons while still giving them this
 * activity as click listener. Both title-bar buttons are also set invisible, so what the user sees
 * is the layout content alone. A result for request code 0 is passed on to the caller with an
 * intent naming qr_codeActivity, after which the screen closes.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;
import com.tutk.kalaySmartHome.IOTCProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class Activity_EveryDeviceElectricityStatistics extends Activity implements View.OnClickListener
{
	private String TAG="Activity_EveryDeviceElectricityStatistics";
	
    static final int NULLAP=0;

    static final int NOT_CONNECT=0;
	static final int NOT_SEARCHUID=1;
	static final int SEARCHUIDOK=2;
	static final int MAX_LAN_SEARCH_COUNT=4;

    static final String UNKNOWN="";

	public static String mySaveSSid="";
	/**
	 * Because the list is static, one list is shared by every instance of this activity, and it
	 * starts empty.
	 */
	private static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	
	public static String qrCode_ssid="";
	
	public static short munDeviceClassCode=0;
	
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;

    private Button button_day_consumption=null;
    private Button button_moon_consumption=null;
    private Button button_year_consumption=null;
    
    private IOTCProgressDialog ProgressDialog = null;
  
    private boolean isWire=true;
    
    private WifiConfiguration mWifiConfiguration=new WifiConfiguration();
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        actionBar.setCustomView(R.layout.view_titlebar); 
        // The title text is set on the action bar's custom title view before setContentView
        // replaces the content.
        TextView tv =(TextView)findViewById(R.id.bar_text); 
        tv.setText(getText(R.string.title_activity_add_new_device));
        
        /* 初始化介面 */
        setContentView(R.layout.activity_every_consumption);
        
        /* 宣告標題bar按鈕 */
		bar_left_btn  = (ImageButton)findViewById(R.id.bar_left_btn); 
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		
		
		bar_right_btn = (ImageButton)findViewById(R.id.bar_right_btn);
		// Unlike on the daily screen, the right button is hidden here, though it still receives
		// the log-switch icon and this listener.
		bar_right_btn.setVisibility(View.INVISIBLE);
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_log_switch);
		bar_right_btn.setOnClickListener(this);
		
		
		findView();
	}//end OnCreate
	
    private void findView(){
      	button_day_consumption = (Button)findViewById(R.id.button_day_consumption);   
    	// Each period button is made invisible right after lookup; invisible views keep their
    	// layout space but are not given touch events.
    	button_day_consumption.setVisibility(View.INVISIBLE); 
      	button_moon_consumption= (Button)findViewById(R.id.button_moon_consumption);
    	button_moon_consumption.setVisibility(View.INVISIBLE); 
     	button_year_consumption= (Button)findViewById(R.id.button_year_consumption);
    	button_year_consumption.setVisibility(View.INVISIBLE); 
    	
    	
    	
     	button_day_consumption.setOnClickListener(this);
    	button_moon_consumption.setOnClickListener(this);
    	button_year_consumption.setOnClickListener(this);
    	
    }
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Intent intent = new Intent();
		
		// Results for any request code other than 0 are ignored; code 0 forwards resultCode to the
		// caller and closes this screen.
		if(requestCode==0)
		{
			intent = intent.setClass(Activity_EveryDeviceElectricityStatistics.this, qr_codeActivity.class);
	    	setResult(resultCode,intent);

	    	finish();		
		}
    } 	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
    @Override  
    protected void onStart() 
    {  
        super.onStart();

    }
    
    @Override  
    protected void onStop() 
    {  
        super.onStop();
    }	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent=new Intent();
		
		switch(v.getId())
		{
			case R.id.bar_right_btn:
				intent = intent.setClass(Activity_EveryDeviceElectricityStatistics.this, Activity_EveryDeviceElectricityStatistics.class);
				startActivityForResult(intent, 2);				
				break;	
				
			case R.id.bar_left_btn:
				// This closes the screen, but onCreate sets the left button invisible, so this
				// path only runs if the button is made visible first.
				finish();				
				break;				
				
				default:
				break;				
		}
	}
	
}
