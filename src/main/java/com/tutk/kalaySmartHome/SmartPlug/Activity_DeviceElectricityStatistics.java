/*
 * Shows the day, month and year electricity consumption screen under a custom action-bar title.
 * onCreate installs the title bar, then the content layout, then calls findView, which wires the
 * three period buttons and draws the day button as selected. The right title-bar button opens
 * Activity_EveryDeviceElectricityStatistics for a result. A result for request code 0 is passed
 * back to this activity's caller before the screen closes.
 */
package com.tutk.kalaySmartHome.SmartPlug;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.SmartHome.R;
import com.tutk.SmartHome.qr_codeActivity;

public class Activity_DeviceElectricityStatistics extends Activity implements View.OnClickListener
{
	private String TAG="Activity_DeviceElectricityStatistics";
	
    static final int NULLAP=0;

    static final int NOT_CONNECT=0;
	static final int NOT_SEARCHUID=1;
	static final int SEARCHUIDOK=2;
	static final int MAX_LAN_SEARCH_COUNT=4;

    static final String UNKNOWN="";

	public static String mySaveSSid="";
	public static String qrCode_ssid="";
	
	public static short munDeviceClassCode=0;
	
	private ImageButton bar_left_btn;
	private ImageButton bar_right_btn;

    private Button button_day_consumption=null;
    private Button button_moon_consumption=null;
    private Button button_year_consumption=null;
    
  
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The custom title-bar layout is installed on the action bar before the content view, and
		// its bar_text view receives the title text.
		ActionBar actionBar = getActionBar(); 
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
        actionBar.setCustomView(R.layout.view_titlebar); 
        TextView tv =(TextView)findViewById(R.id.bar_text); 
        tv.setText(getText(R.string.title_activity_add_new_device));
        
        /* 初始化介面 */
        setContentView(R.layout.activity_day_consumption);
        
        /* 宣告標題bar按鈕 */
		bar_left_btn  = (ImageButton)findViewById(R.id.bar_left_btn); 
		// The left button is hidden but keeps its listener, and onClick would finish the activity
		// if the button were shown again.
		bar_left_btn.setVisibility(View.INVISIBLE);
		bar_left_btn.setOnClickListener(this);
		
		
		
		bar_right_btn = (ImageButton)findViewById(R.id.bar_right_btn);
		bar_right_btn.setVisibility(View.VISIBLE);
		// The right button is visible with the chart-switch icon, and onClick maps it to the
		// per-device statistics screen.
		bar_right_btn.setBackgroundResource(R.drawable.btn_action_title_barchart_switch);
		bar_right_btn.setOnClickListener(this);
		
		
		findView();
	}//end OnCreate
	
    private void findView(){
      	button_day_consumption = (Button)findViewById(R.id.button_day_consumption);   
      	button_moon_consumption= (Button)findViewById(R.id.button_moon_consumption);
     	button_year_consumption= (Button)findViewById(R.id.button_year_consumption);
    	
    	
    	// The day button starts in the selected look, with a highlighted background and white
    	// text, while month and year keep their layout defaults.
    	button_day_consumption.setBackgroundResource(R.drawable.btn_statistics1_h);
		button_day_consumption.setTextColor(Color.WHITE);
		
     	// onClick has no case for these three ids, so taps on them reach its default branch.
     	button_day_consumption.setOnClickListener(this);
    	button_moon_consumption.setOnClickListener(this);
    	button_year_consumption.setOnClickListener(this);
    	
    }
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Intent intent = new Intent();
		
		// Only request code 0 is handled: resultCode is handed on to this activity's caller with
		// an intent naming qr_codeActivity, and this screen closes.
		if(requestCode==0)
		{
			intent = intent.setClass(Activity_DeviceElectricityStatistics.this, qr_codeActivity.class);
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
				intent = intent.setClass(Activity_DeviceElectricityStatistics.this, Activity_EveryDeviceElectricityStatistics.class);
				// The child is started with request code 2, which onActivityResult does not match,
				// so its result leaves this screen open.
				startActivityForResult(intent, 2);				
				break;	
				
			case R.id.bar_left_btn:
				finish();				
				break;				
				
				default:
				break;				
		}
	}
	
}
