/*
 * Lists the Wi-Fi networks a gateway reports, marks the one it is using, and sends a chosen SSID
 * with a typed password back to it. The activity registers itself as the gateway's Wi-Fi delegate
 * in onCreate and clears that in onDestroy. The calls form a chain: cmd11GetWifiList is answered
 * through receiveWiFilist, which merges networks into the shared list and calls cmd16GetWiFi. That
 * answer reaches receivesetGetWiFi, which marks the current network, redraws the list and hides
 * the progress dialog. A tap sends cmd15NewSetWifi, answered by receivesetWiFiResponse, whose
 * dialog can return the SSID to the caller with RESULT_OK.
 */
package com.tutk.kalaySmartHome.lighting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_Device_WifiList extends GiSherlockActivity implements OnClickListener, IRegisterGatewayWIFIListener 
{
	/**
	 * Gateway UID from the "dev_uid" extra, used to look up the gateway in AllDeviceList.
	 */
	private String strUid;
	private short classcode;
	private ListView wifiListView = null;
	/**
	 * Backs the adapter; Collections.synchronizedList locks single calls such as add and contains,
	 * but the loops over it here take no lock.
	 */
	private List<_11_Wifilist> list = Collections.synchronizedList(new ArrayList<_11_Wifilist>()); 
	private WiFiListAdapter adapter;
	private TUTK_Gateway mDevice = null;
	private TextView event = null;
	/**
	 * Header SSID: taken first from the optional "device_ssid" extra, then replaced by the SSID
	 * the gateway reports as current.
	 */
	private String device_ssid;
	private ImageView img_whichTwo=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		title.setText(getText(R.string.title_activity_add_device_wifi));
		showRightImageButton(true, this, R.drawable.btn_refresh_switch);
		showLeftImageButton(true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}, R.drawable.btn_back_selector);
		
		setContentView(R.layout.activity_add_devices_wifi_list);

		adapter = new WiFiListAdapter(this);
		wifiListView = (ListView) findViewById(R.id.lstEventList);
		img_whichTwo = (ImageView) findViewById(R.id.img_whichTwo);
		event = (TextView) findViewById(R.id.event);
		wifiListView.setAdapter(adapter);
		wifiListView.setOnItemClickListener(listener);


		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			strUid = bundle.getString("dev_uid");
			if(bundle.containsKey("device_ssid"))
			device_ssid = bundle.getString("device_ssid");
			classcode = bundle.getShort("dev_classcode");
		}

		// If no gateway matches, including when there are no extras and the UID is null, no
		// command is sent and the list stays empty with no progress dialog.
		mDevice = AllDeviceList.getGatewayByUID(strUid);
		if(device_ssid!=null)
		{
			event.setText(device_ssid);
		}
		else
		{
			event.setText("");
		}

		if (mDevice != null) {
			// The delegate is set before the command, so the reply is delivered to this activity's
			// receive methods.
			mDevice.delegate_Gateway_Wifi = this;
			showProgressDialog(true);
			list.clear();
			mDevice.cmd11GetWifiList();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if it still points here, so a delegate registered by another screen is left
		// in place.
		if (mDevice != null && mDevice.delegate_Gateway_Wifi == this) {
			mDevice.delegate_Gateway_Wifi = null;
		}
		super.onDestroy();
	}

	private OnItemClickListener listener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) 
		{
			final EditText edtPassWord = new EditText(Activity_Device_WifiList.this);
			new AlertDialog.Builder(Activity_Device_WifiList.this)
			.setTitle(getString(R.string.activity_gateway_input_password))
			.setView(edtPassWord).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{	
					if (mDevice != null) 
					{
						showProgressDialog(true);
						// Stores the chosen SSID so the response handler can return it; position
						// indexes the list as it is when OK is pressed.
						connectSSID = list.get(position).mSSID;
						mDevice.cmd15NewSetWifi(list.get(position).mSSID, edtPassWord.getText().toString());
					}
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.imgbtn_bar_left:
			finish();
			break;
		case R.id.imgbtn_bar_right:
		{
			if (mDevice != null)
			{
				showProgressDialog(true);
				list.clear();
				adapter.notifyDataSetChanged();
				mDevice.cmd11GetWifiList();
			}
		}
		break;
		}
	}
	
	@Override
	public void receiveWiFilist(String uid, List<_11_Wifilist> wifilist) {
		Glog.E("GianniSchicchi","1.wifilist.size():"+wifilist.size()+",list.size():"+list.size());

		// An entry is appended only when list.contains finds no equal one, judged by
		// _11_Wifilist.equals; after the first append, contains is true, so the inner loop adds
		// each new entry once. Example: list [A,B] and report [B,C] gives [A,B,C]. The adapter is
		// not notified here, only in receivesetGetWiFi.
		for(int i=0;i<wifilist.size();i++){
			if(list.size()==0){
				list.add(wifilist.get(i));
			}else{
				for(int j=0;j<list.size();j++){
					if(!list.contains(wifilist.get(i))){
						list.add(wifilist.get(i));
					}
				}
			}
		}

		Glog.E("GianniSchicchi","5.wifilist.size():"+wifilist.size()+",list.size():"+list.size());
		if(mDevice!=null){
			mDevice.cmd16GetWiFi();
		}

	}

	@Override
	public void receivesetWiFiResponse(String uid, final int response)
	{
		// A response of 1 shows the success text; any other value shows the failure text.
		// RESULT_OK with connectSSID is set only from the positive button, only for a response
		// of 1 and only once an SSID has been chosen.
		new AlertDialog.Builder(this).setTitle(getString(R.string.txtTitlewifisetting)).setMessage(response==1?getString(R.string.tips_edit_dev_ok):getString(R.string.txtwifisettingFailure)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(response == 1 && connectSSID != null)
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("connectSSID", connectSSID);
					intent.putExtras(bundle);
					Activity_Device_WifiList.this.setResult(Activity.RESULT_OK, intent);
				}

				doTransitionBack();	
				showProgressDialog(false);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showProgressDialog(false);
			}
		}).show();
		
	}

	/**
	 * Stays null until the user confirms the password dialog for a tapped network.
	 */
	private String connectSSID = null;

	@Override
	public void receivesetGetWiFi(String uid,Gi_16_GetWifi wifiInfo) {
		Glog.E("toco","---receivesetGetWiFi----wifiInfo.getSSID():"+wifiInfo.getSSID());
		// Sets nWhich to 1 on each entry whose SSID equals the gateway's current one.
		for(int j=0;j<list.size();j++)
		{
			if((list.get(j).mSSID).equals(wifiInfo.getSSID()))
			{
				
				Glog.E("receivesetGetWiFi","00000wifiInfo.getSSID():"+wifiInfo.getSSID());
				list.get(j).nWhich=1;
			}
		}
        
		device_ssid = wifiInfo.getSSID();
		event.setText(device_ssid);
		// Merged entries from receiveWiFilist first reach the screen here.
		adapter.notifyDataSetChanged();
		showProgressDialog(false);
	}

/**
 * Maps nSignal to icons: above 40 gives four bars, 31–40 three, 21–30 two, and 20 or less,
 * including negatives, one. Example: 35 gives three bars.
 */
private void setSignal(_11_Wifilist wifiInfo,ImageView mImgView)
{
	if (wifiInfo.nSignal > 40) {
		mImgView.setImageDrawable(ContextCompat.getDrawable(this,
				R.drawable.ic_wifi_list_signal_4));
		} else if (wifiInfo.nSignal > 30) {              
			mImgView.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.ic_wifi_list_signal_3));
	
		} else if (wifiInfo.nSignal > 20) {
			mImgView.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.ic_wifi_list_signal_2));
		} else {
			mImgView.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.ic_wifi_list_signal_1));
		}
	
}

	public class WiFiListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public WiFiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return list.size() != 0 ? super.isEnabled(position) : false;
		}

		/**
		 * Rows are inflated from event_list once and then reused; the ViewHolder kept in the tag
		 * saves the findViewById lookups.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();

				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.img_whichTwo = (ImageView) convertView.findViewById(R.id.img_whichTwo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Glog.E("toco","++++--nSignal:"+list.get(position).nSignal);
			holder.event.setText(list.get(position).mSSID);
			setSignal(list.get(position), holder.img_whichTwo);

			return convertView;
		}

		private final class ViewHolder {
			public TextView event;
			public ImageView img_whichTwo;

		}
	}
}
