package general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import appteam.WifiAdmin;

/**
 * Sets up a device that is not on the router yet: joins the device's own AP, then checks the
 * device as CheckDeviceAlive does and gives it the router's SSID and password (command 15).
 * Not joining the AP within 30 s is reported as error -6, a refused router as -4.
 */
public class EasyWiFiSetting extends CheckDeviceAlive {

	private String mDevAP, mDevAPPwd;
	private WifiAdmin mWifiAdmin;
	private BroadcastReceiver mReceiver;
	private Runnable mJoinTimeout = new Runnable() {
		@Override
		public void run() {
			stopWaiting();
			error(-6);
		}
	};

	public EasyWiFiSetting(Context context, CheckDevListener devListener, CheckRDTDevListener rdtListener, String name, String uid, String pwd,
			String devAP, String devAPPwd, String wifiSSID, String wifiPwd) {
		super(context, devListener, rdtListener, name, uid, pwd);
		mDevAP = devAP;
		mDevAPPwd = devAPPwd;
		mWifiSSID = wifiSSID;
		mWifiPwd = wifiPwd;
		mWifiAdmin = new WifiAdmin(context);
	}

	public void startSetWiFi() {
		if (onDeviceAP()) {
			startCheck();
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null && info.isConnected() && onDeviceAP()) {
					stopWaiting();
					startCheck();
				}
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mWifiAdmin.openWifi();
		mWifiAdmin.addNetwork(mWifiAdmin.CreateWifiInfo(mDevAP, mDevAPPwd, TextUtils.isEmpty(mDevAPPwd) ? 1 : 3));
		mHandler.postDelayed(mJoinTimeout, 30000);
	}

	@Override
	public void quit(boolean isIntent) {
		stopWaiting();
		super.quit(isIntent);
	}

	private boolean onDeviceAP() {
		String ssid = mWifiAdmin.getSSID();
		return ssid != null && ssid.replace("\"", "").equals(mDevAP);
	}

	private void stopWaiting() {
		mHandler.removeCallbacks(mJoinTimeout);
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
