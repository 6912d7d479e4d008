/*
 * Lists the Wi-Fi networks from a WifiAdmin scan and returns the one the user taps, with its SSID
 * under "SSID" and an encryption number under "enc", using RESULT_OK. The adapter reads
 * WifiAdmin.getWifiList() on every call instead of keeping its own copy, so the rows follow
 * whatever list the scan object currently holds. The row whose SSID equals mSSID, which starts as
 * the "ssid" extra, gets a check mark. Back finishes without a result.
 */
package com.tutk.kalaySmartHome.addDevices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import appteam.WifiAdmin;

import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;

public class SelectAPActivity extends GiSherlockActivity implements View.OnClickListener { 
	private ListView lvNickname;
	
	private SSIDAdapter mAdapter;
    /**
     * This field has the same name as its type, so every WifiAdmin.getWifiList() call below goes
     * through this instance.
     */
    private WifiAdmin WifiAdmin;
    private String mSSID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// The screen stays on while this activity's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		title.setText(getText(R.string.title_activity_add_device_wifi));
        showRightImageButton(true, this, R.drawable.btn_action_logrefr_switch);
        
        setContentView(R.layout.activity_add_devices_wifi_list);
        lvNickname = (ListView) findViewById(R.id.lstEventList);
        
        // The extra must be present, because getView calls mSSID.equals for every row.
        mSSID = getIntent().getStringExtra("ssid");
        
        //get scan wifi list
        WifiAdmin = new WifiAdmin(SelectAPActivity.this);
        // The adapter is attached right after the scan is started, so what it shows depends on the
        // list WifiAdmin holds at each later call.
        WifiAdmin.startScan();
    	mAdapter = new SSIDAdapter(SelectAPActivity.this);
        lvNickname.setAdapter(mAdapter);
        
        lvNickname.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{	
				// The tapped position is used as an index into the list the adapter displayed.
				mSSID = WifiAdmin.getWifiList().get(position).SSID;
				String sEnc = WifiAdmin.getWifiList().get(position).capabilities;

				// Empty capabilities, or only the ESS/IBSS tag, give 1 and any text containing
				// "WPA2" gives 6. Other non-empty text, such as "[WPA-PSK-TKIP]", gives 4.
				int EncType = 1; // default, open
				if(sEnc.replace("[ESS]", "").replace("[IBSS]", "").trim().length() != 0)
					if(sEnc.contains("WPA2"))
						EncType = 6;
					else
						EncType = 4;

				Intent intent = new Intent();
				intent.putExtra("SSID", mSSID);
				intent.putExtra("enc", EncType);
				setResult(RESULT_OK, intent);
				finish();

			}
		});
    }
    
    @Override
	public void onClick(View v) {
    
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret = false;
    	
    	switch (keyCode) 
    	{
			case KeyEvent.KEYCODE_BACK:
			{		
				finish();
				ret = false;
				break; 	
			}
			default:
			{
				ret = super.onKeyDown(keyCode, event);
				break;
			}		    
    	}
    	
    	return ret;
    }

    public class SSIDAdapter extends BaseAdapter
    {
    	private LayoutInflater mInflater;
    	    	
    	public SSIDAdapter(Context context)
    	{
    		mInflater = LayoutInflater.from(context);
    	}

		@Override
		public int getCount()
		{
			// A null list gives zero rows rather than an exception.
			return WifiAdmin.getWifiList()!=null?WifiAdmin.getWifiList().size():0;
		}

		@Override
		public Object getItem(int position)
		{
			return WifiAdmin.getWifiList().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports the same id, -1.
			return -1;
		}

		public class ViewHolder
		{
			public TextView Nickname;
			public ImageView imgCheck;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 ViewHolder holder = null;
			 // If the list became null after getCount, no row view is produced.
			 if(WifiAdmin.getWifiList() == null) return null;
			 // A new row is inflated only when there is no recycled view; recycled views keep
			 // their holder in the tag.
			 if (convertView == null)
			 {
				 convertView = mInflater.inflate(R.layout.item_nickname, null);
				 holder = new ViewHolder();
				 holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
	             holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
	             convertView.setTag(holder);
			 } 
			 else 
			 {
				 holder = (ViewHolder) convertView.getTag();
			 }  
			 
			 if(holder != null)
			 {
	             holder.Nickname.setText(WifiAdmin.getWifiList().get(position).SSID);
	             
	             // Comparing from mSSID means a row with a null SSID is simply left unchecked.
	             if(mSSID.equals(WifiAdmin.getWifiList().get(position).SSID)){
	            	 holder.imgCheck.setVisibility(View.VISIBLE);
	             }else{
	            	 holder.imgCheck.setVisibility(View.GONE);
	             }
			 }

			 return convertView;			
		}
    	
    }
}
