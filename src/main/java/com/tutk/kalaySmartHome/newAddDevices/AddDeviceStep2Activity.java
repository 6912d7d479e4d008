/*
 * Runs the second step of adding a device. The activity reads the UID, mode and Wi-Fi details from
 * the launching extras, collects a password (and a UID in one mode), and enables Next once the
 * inputs are filled. Next checks the network and looks for duplicates, then queries the device's
 * class code through mQueryDeviceObserver, connects through mIRegisterSmartDevListener and sends a
 * client-authentication command with the password. Parsed replies are posted to mHandler, which
 * either opens the next screen or shows a failure dialog. A 60-second runnable bounds the whole
 * exchange, and its isTimeOut flag stops the query retries.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.SmartHome.device.SmartDevFactory;
import com.tutk.kalaySmartHome.KalayHomeApplication;
import com.tutk.kalaySmartHome.base.util.NetworkUtil;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.QueryDeviceObserver;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;
import com.tutk.widget.dialog.Custom_Ok_Dialog;

import general.CheckDeviceAlive;

import java.util.ArrayList;

public class AddDeviceStep2Activity extends GiSherlockActivity implements View.OnClickListener{

	/**
	 * Serves as the log tag, and is also prepended to the logged array-copy exception text.
	 */
	public static final String TAG = AddDeviceStep2Activity.class.getSimpleName();
	private TextView hint_pwd;
	/**
	 * One failure dialog is kept and shown again while the failure text stays the same, and is
	 * dropped when the text changes.
	 */
	private Custom_Ok_Dialog mConnectTextDialog; //弹出信息log interface
	/**
	 * Last failure text shown; mHandler compares each new failure against it to decide whether the
	 * dialog can be reused.
	 */
	private String mContentText;
	private LinearLayout layout_uid,layout_input_uid;
	private EditText edt_device_uid;
	/**
	 * Only sent on to WifiNetworkActivity when the mode is FROM_GREEN_LED.
	 */
	private ScanResult mDevScanResult;//传递下一个界面的对象
	private boolean isDevExist = false; //是否存在设备
	/**
	 * Becomes true only on the hardware back key in FROM_GREEN_LED mode, and is returned to the
	 * caller under "connectLastAp".
	 */
	private boolean isConnectLastAp = false;

	private String mDeviceSSID; //设备传递SSID路由器
	private String mUid; //设备UID
	/**
	 * Stays null unless the extras carry "last_ssid"; it is forwarded only when it is non-null.
	 */
	private ScanResult mLastConnectedSSIDResult; //访问的最后SSID
	private String mPassword = ""; //设备密码
	
	private CheckDeviceAlive mCheckDev = null;
	/**
	 * The mode decides which UID layout is visible, whether the UID must be typed, and which
	 * screen follows a successful authentication.
	 */
	private LedBtnType mCurrentType = LedBtnType.FROM_GREEN_LED;  //取得是否是绿灯或蓝灯
	
	private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = null;
	/**
	 * Set by runnableTimeOut; queryDeviceTimeOut reads it to choose between retrying the query and
	 * reporting message 6.
	 */
	private boolean isTimeOut = false;
	/**
	 * Posted 60000 ms after Next. It closes the waiting dialog and warns of the timeout, but it
	 * does not cancel the query; it only raises isTimeOut so that the next query timeout stops
	 * retrying.
	 */
	private Runnable runnableTimeOut = new Runnable() {

		@Override
		public void run() {
			isTimeOut = true;
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
				mDialog = null;
			}

			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceStep2Activity.this, getString(R.string.tips_warning), getString(R.string.hint_timeout), getString(R.string.ok));
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-bar back button always cancels with no extras, unlike the hardware back key in
		// green-LED mode.
		showLeftImageButton(true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		},R.drawable.btn_back_selector);
		title.setText(getText(R.string.adddev_title)); //设置标题
		
		setContentView(R.layout.activity_add_device_step2);
		TextView txtUid = (TextView)findViewById(R.id.txt_hint_uid);
		hint_pwd = (TextView)findViewById(R.id.hint_pwd);
		EditText edtPassword = (EditText)findViewById(R.id.edt_device_password);
		final Button btnNext = (Button)findViewById(R.id.btn_next);
		// Next stays disabled until the password watcher sees a non-empty password.
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		mUid = bundle.getString("device_uid");
		// Mode choice: a "device_ssid" key means green LED; otherwise "input_uid" true means the
		// UID is typed, and false or a missing key means only the password is typed.
		if(bundle.containsKey("device_ssid")){
			mDeviceSSID = bundle.getString("device_ssid");
			mDevScanResult = (ScanResult)bundle.getParcelable("device_scanResult");
			mCurrentType = LedBtnType.FROM_GREEN_LED;
		}else{
			if(bundle.containsKey("input_uid")){
				if(bundle.getBoolean("input_uid")){
					mCurrentType = LedBtnType.FROM_BLUE_LED_INPUT_UID;
				}else{
					mCurrentType = LedBtnType.FROM_BLUE_LED_INPUT_PWD;
				}
			}else{
				mCurrentType = LedBtnType.FROM_BLUE_LED_INPUT_PWD;
			}
		}
		
		// A missing key reads as false, so the password hint stays hidden.
		boolean isShowHint = bundle.getBoolean("isShowHint");
		if(isShowHint){
			hint_pwd.setVisibility(View.VISIBLE);
		}else{
			hint_pwd.setVisibility(View.GONE);
		}
		if(bundle.containsKey("last_ssid")){
			mLastConnectedSSIDResult = (ScanResult)bundle.getParcelable("last_ssid");
			// The log reads SSID, so a "last_ssid" key present with a null value would throw here.
			Glog.E("-*-", "----****mLastConnectedSSIDResult:" + mLastConnectedSSIDResult.SSID);
		}else{
			Glog.E("-*-", "----****mLastConnectedSSIDResult====null");
		}
		if (!TextUtils.isEmpty(mUid)) {
			txtUid.setText(mUid);			
		}
		// When the caller already knows the UID is registered, the warning is shown and closing it
		// cancels this step.
		if(bundle.containsKey("device_isExist")){
			isDevExist = bundle.getBoolean("device_isExist");
			if (isDevExist == true) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, getString(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated).toString(), getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			}
			
		}
		
		layout_uid = (LinearLayout)findViewById(R.id.layout_uid);
		layout_input_uid = (LinearLayout)findViewById(R.id.layout_input_uid);
		edt_device_uid = (EditText)findViewById(R.id.edt_device_uid);
		// The green-LED and password-only modes show the fixed UID text; the UID-input mode shows
		// the editable field instead.
		if(mCurrentType==LedBtnType.FROM_GREEN_LED)
		{
			layout_uid.setVisibility(View.VISIBLE);
			layout_input_uid.setVisibility(View.GONE);
		}else if(mCurrentType==LedBtnType.FROM_BLUE_LED_INPUT_UID)
		{
			layout_uid.setVisibility(View.GONE);
			layout_input_uid.setVisibility(View.VISIBLE);
		}else if(mCurrentType==LedBtnType.FROM_BLUE_LED_INPUT_PWD)
		{
			layout_uid.setVisibility(View.VISIBLE);
			layout_input_uid.setVisibility(View.GONE);
		}
		
		edt_device_uid.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
	
			// The typed text replaces mUid. In UID-input mode an empty UID disables Next, and a
			// non-empty UID enables it only if a password is already typed.
			public void afterTextChanged(Editable input_name) {
				mUid = input_name.toString().trim();
	
				if(mUid.isEmpty()){
					if(mCurrentType==LedBtnType.FROM_BLUE_LED_INPUT_UID){
						btnNext.setEnabled(false);
					}
				}else{
					if(mCurrentType==LedBtnType.FROM_BLUE_LED_INPUT_UID && !btnNext.isEnabled() && !mPassword.isEmpty()){
						btnNext.setEnabled(true);
					}
				}
			}
		});
		
		edtPassword.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
			}
	
			// An empty password always disables Next, and any non-empty password enables it in
			// every mode; onClick still ignores an empty UID.
			public void afterTextChanged(Editable input_name) {
				mPassword = input_name.toString().trim();
				if(mPassword.isEmpty()){
					btnNext.setEnabled(false);
				}else{
					if(mCurrentType==LedBtnType.FROM_BLUE_LED_INPUT_UID){
						if(!btnNext.isEnabled() && !mPassword.isEmpty()){
							btnNext.setEnabled(true);
						}						
					}else{
						if(!btnNext.isEnabled()){
							btnNext.setEnabled(true);
						}
					}
				}
			}
		});

	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removes the pending timer so the timeout dialog cannot be shown after the activity is
		// destroyed.
		mHandler.removeCallbacks(runnableTimeOut);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bProcessed = false;
    	// The back key is consumed here (the method still returns false). Green-LED mode returns
    	// connectLastAp=true with the cancel, other modes cancel with no extras, and all other
    	// keys go to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if(mCurrentType == LedBtnType.FROM_GREEN_LED){
    			isConnectLastAp = true;
    			Bundle bundle = new Bundle();
    			bundle.putBoolean("connectLastAp", isConnectLastAp);
    			Intent intent = new Intent();
    			intent.putExtras(bundle);
    			setResult(RESULT_CANCELED, intent);
    			finish();		
    		}else{
    			setResult(RESULT_CANCELED);
    			finish();
    		}
    	}else{
    		bProcessed = super.onKeyDown(keyCode, event);
    	}
    	return bProcessed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the next-step screen started by mHandler. A null intent cancels this step;
		// RESULT_CANCELED or -1 (RESULT_OK) passes that screen's extras up with the same code, and
		// any other code leaves this activity open.
		if(requestCode == 0){
			if(data == null)
			{
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			if(resultCode == RESULT_CANCELED){
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(extras);
				intent.putExtras(extras);
				setResult(RESULT_CANCELED, intent);
				finish();
			}else if(resultCode == -1){
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(-1, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// An empty UID makes Next do nothing. With neither Wi-Fi nor mobile data active, only
			// a warning is shown. A UID already present in AllDeviceList shows a warning whose
			// click cancels this step; otherwise the query starts.
			if(!TextUtils.isEmpty(mUid)){
				if(!NetworkUtil.isWifiActive(this) && !NetworkUtil.isGprsActive(this)){
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, getString(R.string.tips_warning), getText(R.string.tips_network_exception).toString(), getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
					break;
				}
				boolean isExist = false;
				for(SmartDevBase dev : AllDeviceList.mDeviceList){
					if (mUid.equals(dev.mstrUid)) {
						isExist = true;
						break;
					}
				}
				if (isExist == true) {
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, getString(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated).toString(), getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
					dlg.registDialogListener(new Custom_Ok_Dialog.DialogListener() {
						
						@Override
						public void click(int request) {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				}else{
					//定开始第一步 取得设备的设备类
					beginQueryDeviceClassCodeAndProdName();
                    showDialogMessage(getResources().getString(R.string.waiting));
					// Clearing the flag and removing any earlier runnable before posting keeps a
					// single 60-second timer per attempt.
					isTimeOut = false;
					mHandler.removeCallbacks(runnableTimeOut);
					mHandler.postDelayed(runnableTimeOut, 60000);
				}

			}
			break;
		}
	}
	
	//对应状态
    private enum LedBtnType
    {
    	FROM_GREEN_LED,
    	FROM_BLUE_LED_INPUT_UID,
    	FROM_BLUE_LED_INPUT_PWD,
    }

	/**
	 * The controller is created once and reused for each retry made from queryDeviceTimeOut.
	 */
	private void beginQueryDeviceClassCodeAndProdName(){
		if(mIOTCHomeAutomationCtrl == null){
			mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();
		}
		// The outcome arrives through mQueryDeviceObserver's callbacks.
		mIOTCHomeAutomationCtrl.queryDeviceClassCodeAndProdName(mUid, mPassword, 15, mQueryDeviceObserver);
	}
	
	private TUTK_Gateway mTUTK_Gateway = null;
	/**
	 * Keeps the gateway for sendQueryPwd and for the parsing in didCompleteReadData; connection
	 * progress is reported to mIRegisterSmartDevListener.
	 */
	private void connectDevice(ClassCode usDevClassCode){
		mTUTK_Gateway = (TUTK_Gateway)SmartDevFactory.onStart_NewSmartDev(mUid, usDevClassCode, mPassword, "", "", 0, mIRegisterSmartDevListener);
	}
	
	/**
	 * Does nothing until connectDevice has produced a gateway.
	 */
	private void sendQueryPwd(){
		if(mTUTK_Gateway != null){
			mTUTK_Gateway.cmd7ClientAuthentication(mPassword);
		}
	}
	
	private QueryDeviceObserver mQueryDeviceObserver = new QueryDeviceObserver(){

		@Override
		public void queryDeviceCompleted(String strProdName,
				ClassCode usDevClassCode) {
			// Only the Fragrance_Lamp class code proceeds; any other code leaves the waiting
			// dialog up until the 60-second timer fires.
			if(usDevClassCode == ClassCode.Fragrance_Lamp){
				//开始连接设备
				connectDevice(usDevClassCode);
			}
		}

		@Override
		public void queryDevicePasswordCompleted(String strPassword,
				short pPassResponse) {
		}

		@Override
		public void queryDeviceWiFiListAndSetWiFiCompleted(
				ArrayList<CMD_11_WifiInfo> c11WiFiList, int c15WiFiResponse) {

		}

		// Failures are ignored here, so only the timer ends the wait.
		@Override
		public void queryDeviceFailed(int nErrorCodeMain, int nErrCodeSub) {
		}

		// Retries the query on each timeout until the runnable has set isTimeOut; after that,
		// message 6 shows the connection-timeout dialog.
		@Override
		public void queryDeviceTimeOut() {
			if(isTimeOut){
				mHandler.sendEmptyMessage(6);
			}else{
				beginQueryDeviceClassCodeAndProdName();
			}
		}
	};
	
	private IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener(){

		@Override
		public void connectionStatusChanged(String strUid,
				DevConnStatus devConnStatus, int nIotcErrCode) {
			// Authentication is sent only once the connection is reported as established.
			if(devConnStatus==DevConnStatus.DevConnected){
				sendQueryPwd();
			}
		}

		@Override
		public void didCompleteReadData(String strUid, int sessionID,
				int channelIdx, int read_length, Object val) {
			// The value is treated as a byte array. checkRDTRecvData returns the length of each
			// command in the buffer, and the loop cuts consecutive slices: lengths {12, 20} in a
			// 32-byte read give bytes 0–11, then 12–31. The loop stops at a length larger than the
			// whole buffer. If a copy throws, the exception is logged and the zero-filled slice is
			// still parsed.
			byte[] read_buff = (byte[])val;
			//一次读取可能包含多条命令，逐条拆分后解析
			int[] rdtCMDIndex = IOTCHomeAutomationCtrl.checkRDTRecvData(mTUTK_Gateway.mIotcHACtrl.devVer, read_buff.length, read_buff);
			int idx = 0;
			for(int iCMDNum = 0; iCMDNum < rdtCMDIndex.length && read_buff.length >= rdtCMDIndex[iCMDNum]; iCMDNum++){
				byte[] read_buffs = new byte[rdtCMDIndex[iCMDNum]];
				try {
					System.arraycopy(read_buff, idx, read_buffs, 0, rdtCMDIndex[iCMDNum]);
				} catch (IndexOutOfBoundsException e) {
					Glog.E(TAG, TAG + "IndexOutOfBoundsException:" + e);
				}
				idx += rdtCMDIndex[iCMDNum];
				
				IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut = mTUTK_Gateway.mIotcHACtrl.new SHACMDRESULTALL();
				boolean bRet = IOTCHomeAutomationCtrl.parseRDTRecvData(mTUTK_Gateway.mIotcHACtrl.devVer, read_buffs.length, read_buffs, pDataOut);
				if(bRet && pDataOut.data != null){
					Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****pDataOut.data.operation--:" + pDataOut.data.operation);
					if(pDataOut.data.operation == CMDType.TYPE_7_CLIENT_AUTHENTICATION){
						Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "*****************************************************************************");
						Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****收到了--收到了--收到了");
						SHACMDRESULT_4_Cmd_7_Client_Authentication newData = (SHACMDRESULT_4_Cmd_7_Client_Authentication)pDataOut.data;
						Glog.E("TYPE_7_CLIENT_AUTHENTICATION", "----****pResponse:" + (int)newData._7_password.pResponse);
						// A response of 1 posts success (2), and any other value posts wrong
						// password (5). Posting through mHandler delivers the result on the thread
						// that created the activity's handler.
						if(newData._7_password.pResponse == 1){
							mHandler.sendEmptyMessage(2);
						}else{
							mHandler.sendEmptyMessage(5);
						}
					}
				}
			}
		}

		@Override
		public void didCompleteWriteData(int nRDT_WriteRetVal,
				String strUid, int sessionID, int channelIdx,
				int read_length, Object val) {
			
		}

		@Override
		public void didResponse_queryDevicePassword(String strUid,
				short usPassResponse) {
		}
		
	};
	
    /**
     * Message 2 means success; 3, 4, 5, 6 and 8 each map to one failure text and are handled
     * otherwise alike.
     */
    private Handler mHandler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==2)//连接成功
			{
				// On success the timer is cancelled and the gateway is stored in the application
				// object for later screens, then the extras for the next screen are built.
				disDialogMessage();
		        
		        mHandler.removeCallbacks(runnableTimeOut);
		        
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putString("device_uid", mUid);
		        bundle.putString("uid_pwd", mPassword);
		        KalayHomeApplication.getInstance().setmTUTK_Gateway(mTUTK_Gateway);
		        if(mCurrentType == LedBtnType.FROM_GREEN_LED){
					bundle.putString("device_ssid", mDeviceSSID);
			        bundle.putParcelable("device_scanResult", mDevScanResult);
			        if(mLastConnectedSSIDResult!=null){
			        	bundle.putParcelable("last_ssid", mLastConnectedSSIDResult);
			        	Glog.E("-*-99", "----startActivityForResult****SSID:" + mLastConnectedSSIDResult.SSID);
			        }
			        intent.setClass(AddDeviceStep2Activity.this, WifiNetworkActivity.class); 
		        }else{
		        	// Passwords of 8 to 20 characters go straight to naming; for example
		        	// "12345678" goes to EnterNameActivity, while "1234" goes to
		        	// UpdateDevPwdActivity.
		        	if(mPassword.length()>=8 && mPassword.length()<=20)
	    			{
	    				intent.setClass(AddDeviceStep2Activity.this, EnterNameActivity.class);
	    			}else
	    			{
	    				intent.setClass(AddDeviceStep2Activity.this, UpdateDevPwdActivity.class);
	    			}
		        }
		        intent.putExtras(bundle);
		        // Request code 0 routes that screen's result back to onActivityResult.
		        startActivityForResult(intent, 0);
			}else if(msg.what==3 || msg.what==4 || msg.what==5 || msg.what==6 || msg.what==8) 
			{
				disDialogMessage();
				
				String contentText = null;
		        switch (msg.what) 
        		{
        		case 3://断开连接
        			contentText = getString(R.string.connstus_disconnect);
					break;
        		case 4://无效的设备
        			contentText = getString(R.string.connstus_unknown_device);
					break;
        		case 5://密码错误
        			contentText = getString(R.string.connstus_wrong_password);
					break;
        		case 6://连接超时
        			contentText = getString(R.string.connection_timeout);
					break;
        		case 8://连接失败
        			contentText = getString(R.string.connstus_connection_failed);
					break;
        		}
		        
		        // Repeated identical failures reuse and re-show the same dialog. For example,
		        // wrong password twice shows one dialog twice, and a later timeout text builds a
		        // new one.
		        if(!TextUtils.isEmpty(contentText))
		        {
		        	if(TextUtils.isEmpty(mContentText))
			        {
			        	mContentText = contentText;
			        }else
			        {
			        	if(!mContentText.equals(contentText))
			        	{
			        		mContentText = contentText;
			        		mConnectTextDialog = null;
			        	}
			        }
			        
		        	if(mConnectTextDialog == null)
		        	{
			        	mConnectTextDialog = new Custom_Ok_Dialog(AddDeviceStep2Activity.this, getString(R.string.tips_warning), contentText,
				        		getText(R.string.ok).toString());
			        	mConnectTextDialog.setCanceledOnTouchOutside(true);
				        Window window = mConnectTextDialog.getWindow();
				        window.setWindowAnimations(R.style.setting_dailog_animstyle);
		        	}
			        mConnectTextDialog.show();
		        }
			}
		}
	};
}
