/*
 * Lets the user pick a home Wi-Fi network that both the gateway and the phone can see, sends its
 * SSID and password to the gateway, then opens a naming or password screen. On start it asks the
 * gateway for its Wi-Fi list (cmd11), then for its current network (cmd16), and offers only
 * networks that also appear in the phone's own scan. On connect, if the phone is already on the
 * device hotspot, the settings go straight to the gateway. Otherwise the phone first returns to
 * the hotspot, watched by a broadcast receiver and a repeating gateway reconnect. Gateway
 * callbacks, the receiver and a main-thread Handler share boolean flags that decide which step
 * runs next.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.kalaySmartHome.base.util.NetworkUtil;
import com.tutk.kalaySmartHome.base.util.WifiAdminUtil;
import com.tutk.kalaySmartHome.base.util.WifiConnect.WifiCipherType;
import com.tutk.smarthome.cmdtype.Gi_16_GetWifi;
import com.tutk.smarthome.cmdtype._11_Wifilist;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewayWIFIListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.dialog.Custom_Ok_Dialog;
import com.tutk.widget.dialog.Custom_Ok_Dialog.DialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiNetworkActivity extends GiSherlockActivity implements OnClickListener, OnItemClickListener
{
	public final static String TAG = WifiNetworkActivity.class.getSimpleName();
	
	/**
	 * Handler message codes: MSG_CONNECT_ROUTE rejoins the chosen router and MSG_TO_NEXT_PAGE
	 * opens the next setup screen.
	 */
	private static final int MSG_CONNECT_ROUTE = 101;
	private static final int MSG_TO_NEXT_PAGE = 102;
	public static final long TIME_OUT = 45 * 1000;
	/**
	 * TIME_OVER is the 60 000 ms delay before connectNetworkTimeOut runs after the settings are
	 * sent directly.
	 */
	public static final long TIME_OVER = 60*1000;
	private TextView mSSIDTxt;
	private ImageView mHintPasswordImg;
	private EditText mPasswordEdt;
	private ListView mWifiListView;
	private String mWifiSSID;
	private String mWifiPassword;
	private ScanResult mScanResultAP;			// 选择Wifi AP
	private ScanResult mDevScanResult;		// 设备热点
	private SSIDAdapter mAdapter;
	private WifiAdminUtil wifiAdminUtil;
	/**
	 * mDeviceSSID comes from the "device_ssid" extra and is passed to contains() in the SSID
	 * checks, so it must be non-null.
	 */
	private String mDeviceSSID;
	private String mDeviceUID;
	/**
	 * The length of mDevUidPwd picks the next screen: 8 to 20 characters leads to
	 * EnterNameActivity, any other length to UpdateDevPwdActivity.
	 */
	private String mDevUidPwd;
	/**
	 * Recomputed by isConnectDevSsid on each connect press; a gateway disconnect and message 6
	 * also set it to true.
	 */
	private boolean isNeedReConnect = false;
	/**
	 * Becomes true only when the gateway answers the set-Wi-Fi command with code 1. A later
	 * DevConnected event while the phone is off the hotspot then advances the flow.
	 */
	private boolean SecondConnect = false;
	/**
	 * Makes the receiver wait for any usable connection instead of tracking the hotspot; it is
	 * cleared after the first such event.
	 */
	private boolean isConnectNetWork = false;
	/**
	 * Means the phone is being moved onto the device hotspot; the next DevConnected callback
	 * consumes it and sends the settings.
	 */
	private boolean isConnectDevice = false;
	/**
	 * Returned to the caller by quit() as "connectLastAp"; only the back key and the title-bar
	 * close button set it.
	 */
	private boolean isConnectLastAp = false;
	/**
	 * Stops the next screen from being started twice; onResume resets it so the flow can advance
	 * again after a return.
	 */
	private boolean isToNextPage = false;
	private ConnectionChangeReceiver mNetworkStateReceiver;

	/**
	 * Passed on as "type_enc": onClick sets 3 for WPA, 2 for WEP and 1 for an open network, based
	 * on the AP capabilities.
	 */
	private byte type_enc = 0;
	private WifiCipherType wifi_enc = null;

	/**
	 * ScanResultList holds the phone's scan, apList the networks shared with the gateway and shown
	 * in the list, and list_wifi the gateway's reported networks behind a synchronized wrapper.
	 */
	private List<ScanResult> ScanResultList = new ArrayList<ScanResult>();
	private List<ScanResult> apList = new ArrayList<ScanResult>();
	private List<WifiConfiguration> wifiConfigurationList = new ArrayList<WifiConfiguration>();
	private List<_11_Wifilist> list_wifi =  Collections.synchronizedList(new ArrayList<_11_Wifilist>());
	private TUTK_Gateway mTUTK_Gateway = null;
	/**
	 * Watches the gateway session. A disconnect only flags that a reconnect is needed. A connect
	 * stops the 15-second retry loop, then, depending on the flags, either advances the flow or
	 * sends the Wi-Fi settings.
	 */
	private IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {
		
		@Override
		public void connectionStatusChanged(String strUid, DevConnStatus eStatus, int connErrCode) {
			if(eStatus == DevConnStatus.DevDisconnected)
			{
				isNeedReConnect = true;
			}else if(eStatus == DevConnStatus.DevConnected)
			{
				// Stops runnableConnect from reposting itself, because the session is now up.
				mHandler.removeCallbacks(runnableConnect);
				// After the settings were accepted, a connection seen while the phone is off the
				// device hotspot moves the flow to the next page.
				if(SecondConnect && !isConnectDevSsid())
				{
					mHandler.sendEmptyMessage(MSG_TO_NEXT_PAGE);
				}
				// Set in onClick when the phone had to switch to the hotspot first. Clearing it
				// before sending means one connect sends the settings once.
				if(isConnectDevice)
				{
					isConnectDevice = false;
					setIpCamWifi();
				}
			}
		}
		
		@Override
		public void didCompleteWriteData(int nRDT_WriteRetVal, String strUid,
				int nsessionId, int nchannle, int wcmd, Object pData) {
			
		}
		
		@Override
		public void didCompleteReadData(String uid, int cmd, int channel,
				int error, Object pData) {
		
		}

		@Override
		public void didResponse_queryDevicePassword(String strDevUid,
				short nPassResponse) {
		}
	};
	/**
	 * Handles the gateway's Wi-Fi replies: the network list, the set-Wi-Fi result and the current
	 * network. Each handler does nothing while the activity is paused.
	 */
	private IRegisterGatewayWIFIListener mIRegisterGatewayWIFIListener = new IRegisterGatewayWIFIListener() {

		@Override
		public void receiveWiFilist(String uid, List<_11_Wifilist> wifiList) {
			if(isActyRun)
			{
				// Copies the reply into list_wifi, then asks for the gateway's current network;
				// receivesetGetWiFi builds the visible list from both.
				list_wifi.clear();
				for (int i = 0; i < wifiList.size(); i++) {
					list_wifi.add(wifiList.get(i));
				}
				if (mTUTK_Gateway!=null) {
					Glog.E("-*-99", "----****mTUTK_Gateway.cmd16GetWiFi():");
					mTUTK_Gateway.cmd16GetWiFi();
				}
			}
		}
		
		@Override
		public void receivesetWiFiResponse(String uid, int code) {
			if(isActyRun)
			{
				// Code 1 is treated as success: the receiver is armed to wait for a usable
				// connection before the gateway is reconnected. Any other code resends the same
				// SSID and password.
				if (code == 1) {
					SecondConnect = true;
					isConnectNetWork = true;
					registerNetworkReceiver();	// 注册网络广播监听
				} else {
					setIpCamWifi();
				}
			}
		}
		
		@Override
		public void receivesetGetWiFi(String uid, final Gi_16_GetWifi info) {
			
			if(isActyRun)
			{
				// Rebuilds apList from scratch on each reply, so a refresh does not keep stale
				// entries.
				apList.clear();
				for (int i = 0; i < list_wifi.size(); i++) {
					// Marks the gateway entry whose SSID equals the gateway's current network by
					// setting nWhich to 1.
					if (list_wifi.get(i).mSSID.equals(info.getSSID())) {
						Glog.E("receivesetGetWiFi", "00000wifiInfo.getSSID():"+info.getSSID());
						list_wifi.get(i).nWhich=1;
					}
				}
				// Rescans on the phone so that only networks seen by both sides are offered.
				ScanResultList = getScanResultList();				// 获取扫描结果列表  
				if(list_wifi!=null&&list_wifi.size()>0)
				{
					for (int i = 0; i < list_wifi.size(); i++) {
						for (int j = 0; j < ScanResultList.size(); j++) {
							// This is an exact match of the trimmed gateway SSID against the
							// trimmed scan SSID. For example, gateway "HomeNet_5G" does not match
							// scan "HomeNet".
							// Only the first scan hit counts for each gateway entry, and the
							// contains check stops one scan result from being added twice.
							if (list_wifi.get(i).mSSID.trim().equals(ScanResultList.get(j).SSID.trim())) {
								if(!apList.contains(ScanResultList.get(j))){
									apList.add(ScanResultList.get(j));
								}
								break;
							}
						}
					}
				}
				// wifi列表中第一个显示
				String ssid = mSSIDTxt.getText().toString().trim();
				if(TextUtils.isEmpty(ssid) && !apList.isEmpty())
				{
					mScanResultAP = apList.get(0);
					showRouteSsidText(apList.get(0).SSID);
					switchPasswordIcon(apList.get(0));
				}
				
				Glog.E("-*-99", "----****receivesetGetWiFi---ScanResultList.size:"+ScanResultList.size());
				Glog.E("-*-99", "----****receivesetGetWiFi---list_wifi.size:"+list_wifi.size());
				Glog.E("-*-99", "----****receivesetGetWiFi---apList.size:"+apList.size());
				
				// apList is the same list the adapter was built with in onCreate, so this only
				// keeps the adapter's reference in step before the redraw.
				mAdapter.addScanResultList(apList);
				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
				// Closes the waiting dialog shown by sendCmdListWifiAp once the list is ready, and
				// drops the reference.
				if (mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog=null;
				}
			}
			
		}
	};
	private boolean isActyRun = false;
	/**
	 * Posted TIME_OVER after the settings are sent directly. If the waiting dialog is still
	 * showing, it is replaced by an OK dialog whose button records setShowResetDailog(true) and
	 * closes the screen through quit().
	 */
	private Runnable connectNetworkTimeOut = new Runnable() {
		
		@Override
		public void run() {
			if(isActyRun&&mDialog!=null&&mDialog.isShowing())
			{
				mDialog.dismiss();
				mDialog = null;
				
				// 通知重新添加设备
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(WifiNetworkActivity.this
						,null
						,getString(R.string.hint_text_3)
						,getString(R.string.ok));
				dlg.setCanceledOnTouchOutside(true);
				dlg.registDialogListener(new DialogListener() {
					
					@Override
					public void click(int request_state) {
						KalayHomeApplication.getInstance().setShowResetDailog(true);
						quit();
					}
				});
				dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle bundle) {
		// Reads the extras, attaches both listeners to the application's gateway, starts a gateway
		// connect if the gateway is not connected, and requests the gateway's Wi-Fi list.
		super.onCreate(bundle);
		showLeftImageButton(true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isConnectLastAp = true;
				quit();
			}
		}, R.drawable.btn_tbar_delete);
		title.setText(getText(R.string.txtWiFiSetting));
		setContentView(R.layout.activity_wifi_network);
		
		mSSIDTxt = (TextView)findViewById(R.id.txt_ssid);
		mHintPasswordImg = (ImageView)findViewById(R.id.img_hint_password);
		mPasswordEdt = (EditText)findViewById(R.id.edt_device_password);
		mWifiListView = (ListView)findViewById(R.id.lv_wifi);
		Button btnConnect = (Button)findViewById(R.id.btn_connect);
		btnConnect.setOnClickListener(this);
		ImageButton imgBtnRefresh = (ImageButton)findViewById(R.id.imgBtn_refresh);
		imgBtnRefresh.setOnClickListener(this);
		mWifiListView.setOnItemClickListener(this);
		
		// 初始化数据
		wifiAdminUtil = new WifiAdminUtil(this);
		
		ScanResultList = getScanResultList();
		// The extras are required: getExtras() is dereferenced directly, and the device SSID, scan
		// result, UID and password are read from it.
		Bundle bundle1 = getIntent().getExtras();
		mDeviceSSID = bundle1.getString("device_ssid");
		mDevScanResult = bundle1.getParcelable("device_scanResult");
		mDeviceUID = bundle1.getString("device_uid");
		mDevUidPwd = bundle1.getString("uid_pwd");
		
		mTUTK_Gateway = KalayHomeApplication.getInstance().getmTUTK_Gateway();
		// Replacing the gateway's listeners routes its callbacks to this activity while it is
		// open.
		mTUTK_Gateway.listener = mIRegisterSmartDevListener;	
		mTUTK_Gateway.delegate_Gateway_Wifi =mIRegisterGatewayWIFIListener;	
		Glog.E("-*-99", "----****DevConnStatus:"+mTUTK_Gateway.mConnStatus);
		if(mTUTK_Gateway != null && mTUTK_Gateway.mConnStatus!=DevConnStatus.DevConnected)
			mTUTK_Gateway.connect(10);
		// "last_ssid" preselects a previously used AP, so the field is filled before the gateway
		// list arrives.
		if(bundle1.containsKey("last_ssid"))
		{
			mScanResultAP = bundle1.getParcelable("last_ssid");
			mWifiSSID = mScanResultAP.SSID;
			showRouteSsidText(mWifiSSID);
			switchPasswordIcon(mScanResultAP);
			Glog.E("-*-99", "----****mWifiSSID:"+mWifiSSID);
		}
		sendCmdListWifiAp();
		// The adapter wraps apList itself, so clearing or refilling apList changes what is shown
		// once the adapter is notified.
		mAdapter = new SSIDAdapter(WifiNetworkActivity.this, apList);
		mWifiListView.setAdapter(mAdapter);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		isToNextPage = false;
		// isActyRun gates every gateway callback and the timeout runnable, so anything arriving
		// while the screen is paused is dropped.
		isActyRun = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isActyRun = false;
	}
	@Override
	protected void onDestroy() {
		// Stops the retry loop so it does not keep reconnecting the gateway after the screen is
		// gone.
		mHandler.removeCallbacks(runnableConnect);
		unregisterNetworkReceiver();
		super.onDestroy();
	}

	private void showRouteSsidText(String SSID)
	{
		// Strips double quotes, so a configured SSID written as "Home" in quotes shows as Home. An
		// empty or null SSID leaves the field unchanged.
		if(!TextUtils.isEmpty(SSID))
		{
			String ssid = SSID;
			if(ssid.contains("\""))
				ssid = ssid.replaceAll("\"", "");
			
			mSSIDTxt.setText(ssid);
		}
	}
	
	// 根据Wifi 加密形式切换显示密码图标
	private void switchPasswordIcon(ScanResult scanResult)
	{
		// Clears any password typed for the previous AP, and disables input for open networks.
		mPasswordEdt.setText("");
		if(isWifiCipherNoPass(scanResult))
		{
			mHintPasswordImg.setImageResource(R.drawable.ic_password);
			mPasswordEdt.setEnabled(false);
		}else
		{
			mHintPasswordImg.setImageResource(R.drawable.ic_password);
			mPasswordEdt.setEnabled(true);
		}
	}
	
	/**
	 * Starts a scan and returns the results in a new list, with duplicates (as judged by the
	 * HashSet) and blank SSIDs removed; the order is lost. It also refreshes
	 * wifiConfigurationList, which getWifiConfigurationBySsid searches.
	 */
	private List<ScanResult> getScanResultList()
	{
		wifiAdminUtil.startScan();
		List<ScanResult> scanResultList =wifiAdminUtil.getWifiList();
		this.wifiConfigurationList = wifiAdminUtil.getConfiguration();
		Set<ScanResult> set = new HashSet<ScanResult> ();
		set.addAll(scanResultList);
		List<ScanResult> newlist = new ArrayList<ScanResult>();
		newlist.addAll(set);
		List<ScanResult> uselist = new ArrayList<ScanResult> ();
		
		for (ScanResult scan : newlist) {
			if(scan.SSID != null && !scan.SSID.equals(""))
			uselist.add(scan);
		}
		return uselist;
	}
	
	/**
	 * Shows the waiting dialog and empties list_wifi before asking the gateway; receivesetGetWiFi
	 * later dismisses the dialog.
	 */
	private void sendCmdListWifiAp(){
		showDialogMessage(getResources().getString(R.string.waiting));
		list_wifi.clear();
		if(	mTUTK_Gateway!=null){
			Glog.E("-*-99", "----****mTUTK_Gateway.cmd11GetWifiList()");
			mTUTK_Gateway.cmd11GetWifiList();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the next setup screen. A cancel there also cancels this screen; a success
		// forwards that screen's extras to this activity's caller.
		if(requestCode==0)
		{
			if(resultCode==RESULT_CANCELED)
			{
				quit();
			}else if(resultCode==RESULT_OK)
			{
				Bundle bnd = data.getExtras();
				Intent mIntent = new Intent();
				mIntent.putExtras(bnd);
				WifiNetworkActivity.this.setResult(RESULT_OK, mIntent);
				WifiNetworkActivity.this.finish();
			}
		}
	}
	
	private void quit()
	{
		// Always returns RESULT_CANCELED. "connectLastAp" is true after the back key or the close
		// button, and false when the timeout dialog ends the flow.
		Bundle bnd = new Bundle();
		bnd.putBoolean("connectLastAp", isConnectLastAp);
		Intent mIntent = new Intent();
		mIntent.putExtras(bnd);
		WifiNetworkActivity.this.setResult(RESULT_CANCELED, mIntent);
		WifiNetworkActivity.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled here instead of by the default finish, so the result carries
		// connectLastAp.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			isConnectLastAp = true;
			quit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.btn_connect:
			// 判断网络是否可用
			if(!NetworkUtil.isWifiActive(this) && !NetworkUtil.isGprsActive(this))
			{
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(WifiNetworkActivity.this
						,getString(R.string.tips_warning)
						,getText(R.string.tips_network_exception).toString()
						,getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
				return;
			}
			
			// The SSID comes from the text field, which holds the selected AP's SSID with its
			// quotes removed.
			mWifiSSID = mSSIDTxt.getText().toString();
			if(mScanResultAP == null || TextUtils.isEmpty(mWifiSSID.trim()))
			{
				Toast.makeText(WifiNetworkActivity.this
		                   , getString(R.string.tips_select_wifi),Toast.LENGTH_SHORT).show();
				return;
			}
			
			mWifiPassword = mPasswordEdt.getText().toString();
			// Open networks may be sent with an empty password; secured ones need a typed
			// password.
			if(!isWifiCipherNoPass(mScanResultAP) 
					&& TextUtils.isEmpty(mWifiPassword))
			{
				Toast.makeText(WifiNetworkActivity.this
				                    , getString(R.string.hint_enter_device_pwd),Toast.LENGTH_SHORT).show();
			}else
			{
				// WPA is checked before WEP, so a capabilities string listing both, e.g.
				// "[WPA2-PSK-CCMP][WEP]", counts as WPA with type_enc 3.
				if(mScanResultAP.capabilities.toUpperCase().contains("WPA")){
					wifi_enc = WifiCipherType.WIFICIPHER_WPA;
					type_enc = 3;
				}
				else if(mScanResultAP.capabilities.toUpperCase().contains("WEP")){
					wifi_enc = WifiCipherType.WIFICIPHER_WEP;
					type_enc = 2;
				}
				else{
					wifi_enc = WifiCipherType.WIFICIPHER_NOPASS;
					type_enc = 1;
				}
				
				// 已连接设备热点则直接发送command
				
				showDialogMessage(getResources().getString(R.string.waiting));
				
				// On the device hotspot, the settings go straight to the gateway; otherwise the
				// phone must first get back onto the hotspot.
				if(isConnectDevSsid())
				{
					isNeedReConnect = false;
				}else
				{
					isNeedReConnect = true;
				}
				
				Log.d(TAG, "Debug  isNeedReConnect " + isNeedReConnect);
				if(isNeedReConnect)
				{
					// If the hotspot is visible, the phone joins its saved configuration, and the
					// receiver, with isConnectDevice set, waits for the hotspot link. If no saved
					// configuration matches, only the receiver is registered.
					if(isDevWifiExist())
					{
						isConnectDevice = true;
						WifiConfiguration wifiCon = getWifiConfigurationBySsid(mDeviceSSID);
						if(wifiCon != null)
							wifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
						registerNetworkReceiver();	// 注册网络广播监听
					}else
					{
						// Hotspot not found: the gateway session is dropped and a reconnect loop
						// starts after 1 s, repeating every 15 s until a DevConnected callback
						// removes it.
						mHandler.post(runnableDisConnect);
						mHandler.postDelayed(runnableConnect,
								1000);
					}
				}else
				{
					isConnectDevice = false;
					setIpCamWifi();

					// Starts the 60 s guard; connectNetworkTimeOut ends the flow if the waiting
					// dialog is still up by then.
					mHandler.postDelayed(connectNetworkTimeOut, TIME_OVER);
				}
				
			}
			break;
		case R.id.imgBtn_refresh:
			// Refresh empties the shared apList through the adapter, then asks the gateway again.
			mAdapter.clearList();
			mAdapter.notifyDataSetChanged();
			sendCmdListWifiAp();
			break;
		default:
			break;
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int index, long id) {
		
		// Items are ScanResult objects from apList.
		ScanResult scanResult = (ScanResult)listView.getItemAtPosition(index);
		mScanResultAP = scanResult;
		
		showRouteSsidText(scanResult.SSID);
		switchPasswordIcon(scanResult);
	}
	
	// 判断当前连接是否为设备热点
	private boolean isConnectDevSsid()
	{
		// Substring match, so a current SSID reported as "Cam_01" in quotes still matches a device
		// SSID of Cam_01. getSSID must not return null.
		String ssid = wifiAdminUtil.getSSID();
		return  ssid.trim().contains(mDeviceSSID);
	}
	
	private boolean isDevWifiExist()
	{
		// Tries two scans 500 ms apart and returns true on the first result whose trimmed SSID
		// contains mDeviceSSID. It sleeps on the calling thread, which is the UI thread when
		// called from onClick.
		for (int i = 0; i < 2; i++)
		{
			wifiAdminUtil.startScan();
			List<ScanResult> scanResultList = wifiAdminUtil.getWifiList();
			if(scanResultList != null)
			{
				for (ScanResult scanResult:scanResultList)
				{
					if(scanResult.SSID.trim().contains(mDeviceSSID))
						return true;
				}
			}
			
			try 
			{
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private boolean isWifiCipherNoPass(ScanResult scanResult)
	{
		// Anything without WPA or WEP in its capabilities, ignoring case, counts as open: "[ESS]"
		// is open, "[WPA2-PSK-CCMP][ESS]" is not.
		return  !scanResult.capabilities.toUpperCase().contains("WPA")
						&& !scanResult.capabilities.toUpperCase().contains("WEP");
	}
	
	private WifiConfiguration getWifiConfigurationBySsid(String mSSID)
	{
		// Searches the configurations saved by the last getScanResultList call. Saved SSIDs are
		// quoted, so they are trimmed and unquoted before an exact comparison. Returns the first
		// match, or null.
		WifiConfiguration wifiCon = null;
		for (WifiConfiguration conf : wifiConfigurationList)
		{
			String SSID = conf.SSID.trim();
			if(SSID.contains("\""))
				SSID  = SSID.replaceAll("\"", "");
			if(SSID.equals(mSSID))
			{
				wifiCon = conf;
				break;
			}
		}
		return wifiCon;
	}
	
	// 注册网络广播接收器
	private void registerNetworkReceiver()
	{
		// Unregisters any earlier receiver first, so only one instance listens at a time.
		if (mNetworkStateReceiver != null) unregisterNetworkReceiver();
		mNetworkStateReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);	
	}
	
	private void unregisterNetworkReceiver()
	{
		// Catches the IllegalArgumentException thrown for a receiver that is not registered, so a
		// repeat call, or the call from onDestroy, only logs it.
		try
		{
			unregisterReceiver(mNetworkStateReceiver);
		}catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送设置Wifi命令
	 */
	private void setIpCamWifi() {
		// mWifiPassword is set in onClick before any path reaches here. It is sent to the
		// gateway as typed.
		if(mTUTK_Gateway != null)
			mTUTK_Gateway.cmd15NewSetWifi(mWifiSSID, mWifiPassword);
	}

	/**
	 * Runs in two modes. With isConnectNetWork set, it waits for any connected, available network
	 * and then restarts the gateway session. Otherwise it compares the phone's SSID with the
	 * device hotspot. With isConnectDevice, it restarts the gateway once the hotspot is joined;
	 * without it, it schedules MSG_CONNECT_ROUTE after the phone leaves the hotspot.
	 */
	private class ConnectionChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(isConnectNetWork)
			{
				if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) 
				{
					NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					if(info!=null){
						Log.e("TAG", "info.getSubtypeName():"+info.getSubtypeName());
						if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {//这句话的意思是网络为连接状态并且可用
                                    // Restart sequence: cancel any pending retry, disconnect the
                                    // gateway now, and reconnect after 1 s, then every 15 s until
                                    // DevConnected.
                                    mHandler.removeCallbacks(runnableConnect);
                                    mHandler.post(runnableDisConnect);
                                    mHandler.postDelayed(runnableConnect,
                                    		1000
                                    );
	                                // One-shot: both the flag and the receiver are dropped after
	                                // the first usable connection.
	                                isConnectNetWork = false;
	                                unregisterNetworkReceiver();
						}
					}
				}
			}else
			{
				// 连接状态改变
				String ssid = wifiAdminUtil.getSSID();
				if(ssid != null && ssid.contains("\""))
					ssid = ssid.replaceAll("\"", "");
				
				String devSsid = mDeviceSSID;
				if(devSsid.contains("\""))
					devSsid = devSsid.replaceAll("\"", "");
				
				Parcelable parcelableExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	            if (null != parcelableExtra)
	            {
	                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	                NetworkInfo.State state = networkInfo.getState();
	                
	                if (isConnectDevice)
	                {   
	                	// 是否连接上设备热点
	                	boolean isConnected = state == NetworkInfo.State.CONNECTED;
	                	Log.d(TAG, "Debug   isConnected " + isConnected + " tmp  " + ssid  + " tmp2  " + devSsid);
	                	// Needs a CONNECTED state, an SSID equal to the unquoted device SSID, and
	                	// agreement from wifiAdminUtil.isConnect for the hotspot scan result.
	                	if(isConnected&&ssid.equals(devSsid))
	                	{
	                		if(wifiAdminUtil.isConnect(mDevScanResult))
	                		{
	                            mHandler.removeCallbacks(runnableConnect);
	                            mHandler.post(runnableDisConnect);
	                            mHandler.postDelayed(runnableConnect,
	                            		1000
	                            );

	                			unregisterNetworkReceiver();
	                		}
	                	}
	                }else
	                {
	                	// 是否已断开设备热点
	                	boolean isDisConnected = state == NetworkInfo.State.DISCONNECTED;
	                	Log.d(TAG, "Debug   isDisConnected " + isDisConnected + " tmp  " + ssid  + " tmp2  " + devSsid);
	                	if(isDisConnected&&!ssid.equals(devSsid))
	                	{
	                		if(!wifiAdminUtil.isConnect(mDevScanResult))
	                		{
		                		// Waits 5 s after the phone leaves the hotspot before rejoining
		                		// the chosen router.
		                		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_ROUTE, 5*1000);	
		                		unregisterNetworkReceiver();
	                		}
	                	}
	                	
	                }
	            }
			}
		}
	}
	
	/**
	 * Created on the activity's thread, so its messages and the runnables posted to it run on the
	 * main thread.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CONNECT_ROUTE:
				
				// Rejoins the router. A saved configuration for mWifiSSID is preferred; otherwise
				// an open AP is joined from its scan result, and a secured one with the typed
				// password and the cipher chosen in onClick.
				if(TextUtils.isEmpty(mWifiPassword))
				{
					WifiConfiguration wifiCon = getWifiConfigurationBySsid(mWifiSSID);
					if(wifiCon != null)
						wifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
					else
						wifiAdminUtil.connectSpecificAP(mScanResultAP);
				}else
				{
					WifiConfiguration wifiCon = getWifiConfigurationBySsid(mWifiSSID);
					if(wifiCon != null)
						wifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
					else
						wifiAdminUtil.connect(mWifiSSID, mWifiPassword, wifi_enc);
				}
				break;
			case MSG_TO_NEXT_PAGE:	// 跳到下一步界面
			{
				// Only the first MSG_TO_NEXT_PAGE starts a screen; later ones are ignored until
				// onResume resets the flag.
				if(!isToNextPage)
				{
					disDialogMessage();
					isToNextPage = true;
					Intent newIntent = new Intent();
	                
					// For example, a 6-character password leads to UpdateDevPwdActivity and a
					// 12-character one to EnterNameActivity.
					if(mDevUidPwd.length() >= 8 && mDevUidPwd.length() <= 20 )
					{
		                newIntent.setClass(WifiNetworkActivity.this, EnterNameActivity.class);
					}else
					{
						newIntent.setClass(WifiNetworkActivity.this, UpdateDevPwdActivity.class);
					}
					
	                // Passes on the device identity and the chosen router settings; the result
	                // comes back through onActivityResult with request 0.
	                Bundle bn = new Bundle();
	                bn.putString("device_uid", mDeviceUID);
	                bn.putString("uid_pwd", mDevUidPwd);
	                bn.putString("wifi_SSID", mWifiSSID);
	                bn.putString("wifi_pwd", mWifiPassword);
	                bn.putByte("type_enc", type_enc);
	                newIntent.putExtras(bn);
	                
	                startActivityForResult(newIntent, 0);
				}
				
			}	
				break;
			case 6:
                isNeedReConnect = true;
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * Shows each SSID with a lock icon for secured networks. It keeps a reference to the given
	 * list, not a copy, so clearList empties apList itself.
	 */
	public class SSIDAdapter extends BaseAdapter
	{
		private List<ScanResult> myList;
		private LayoutInflater mInflater;
		public SSIDAdapter(Context context, List<ScanResult> scanResultList)
		{
			mInflater = LayoutInflater.from(context);
			this.myList = scanResultList;
		}
		public void addScanResultList(List<ScanResult> scanResultList)
		{
			this.myList = scanResultList;
		}
		
		public void clearList(){
			myList.clear();
		}
		@Override
		public int getCount() 
		{
			// getCount allows a null list, but getItem and getView expect a position inside it.
			return myList == null ? 0 : myList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Reuses convertView through the ViewHolder tag; the result is null only when the list
			// is null.
			View view = null;
			ViewHolder holder = null;
			if(this.myList != null)
			{
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_wifi_network, null);
					holder = new ViewHolder();
					holder.txtSSID = (TextView) convertView.findViewById(R.id.txt_SSID);
					holder.imgPassword = (ImageView) convertView.findViewById(R.id.img_password);
					
					convertView.setTag(holder);
				}else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				if(holder != null)
				{
					holder.txtSSID.setText(this.myList.get(position).SSID);
					if(isWifiCipherNoPass(this.myList.get(position)))
					{
						holder.imgPassword.setVisibility(View.GONE);
					}else
					{
						holder.imgPassword.setVisibility(View.VISIBLE);
					}
				}
				view = convertView;
			}
			return view;
		}
		
		public class ViewHolder
		{
			public TextView txtSSID;
			public ImageView imgPassword;
		}
	}

	/**
	 * Turns each byte into one character until the first zero byte or the end, e.g. bytes 65, 66,
	 * 0, 67 give "AB". Bytes are sign-extended, so negative values map to U+FF80 through U+FFFF.
	 */
	private static String getString(byte[] str) {

		StringBuilder sBuilder = new StringBuilder();
		
		for (int i = 0; i < str.length; i++) {
			if(str[i] == 0)
				break;
			sBuilder.append((char)str[i]);
		}
		return sBuilder.toString();
	}
	
    /**
     * Reconnect loop: it reattaches the Wi-Fi listener, asks the gateway to connect, and reposts
     * itself every 15 s until removeCallbacks stops it.
     */
    private Runnable runnableConnect = new Runnable() {
        @Override
        public void run() {
        	
        		mTUTK_Gateway.delegate_Gateway_Wifi = mIRegisterGatewayWIFIListener;
        		if(mTUTK_Gateway != null){
        			mTUTK_Gateway.connect(10);
        		}
         
            mHandler.postDelayed(runnableConnect, 15000);
        }
    };
    /**
     * Drops the gateway session. It is posted just before runnableConnect, so each reconnect
     * starts from a closed session.
     */
    private Runnable runnableDisConnect = new Runnable() {
        @Override
        public void run() {
        	
        		mTUTK_Gateway.delegate_Gateway_Wifi = mIRegisterGatewayWIFIListener;
        		if(mTUTK_Gateway != null){
        			mTUTK_Gateway.disconnect();
        		}
         
        }
    };
}
