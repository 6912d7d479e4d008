/*
 * Retries adding a device after an earlier setup attempt failed. Each tap of the try-again button
 * does one of two things: if the phone is already on a network whose SSID contains the device
 * name, it starts a LAN search right away; otherwise a background scan thread finds the device
 * access point, joins it and registers a connectivity receiver that starts the LAN search once the
 * join is confirmed. LAN search callbacks and the scan thread report through mHandler, which
 * dismisses the progress dialog and, on success, opens step two with the first UID found. A
 * 30-second delayed failure message bounds each attempt, and after three attempts the button only
 * offers to quit. Step two's result is passed back to this activity's caller.
 */
package com.tutk.kalaySmartHome.newAddDevices;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.base.util.EasyPermissions;
import com.tutk.kalaySmartHome.base.util.WifiAdminUtil;
import com.tutk.kalaySmartHome.base.util.WifiConnect;
import com.tutk.kalaySmartHome.base.util.WifiConnect.WifiCipherType;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.widget.dialog.Custom_Ok_Dialog;
import com.tutk.widget.dialog.Custom_Ok_Dialog.DialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the EasyPermissions callbacks because fine location is checked before any Wi-Fi work;
 * without it a tap only re-requests the permission.
 */
public class AddDeviceStepFailActivity extends GiSherlockActivity implements
        EasyPermissions.PermissionCallbacks {

    private WifiAdminUtil mWifiAdminUtil;
    private Context mContext;
    /**
     * Scan result of the network the phone was on before joining the device. It is read from the
     * "last_ssid" extra, replaced by the scan thread when that network reappears, and handed on to
     * step two.
     */
    private ScanResult mLastConnectedSSIDResult;

    /**
     * Replaced wholesale by each scan round rather than appended to.
     */
    private List<ScanResult> mWifiList = new ArrayList<>();

    public final int MAX_LAN_SEARCH_COUNT = 4;
    /**
     * Devices reported by the current LAN search; cleared at the start of each search, and only
     * its first entry is used when moving on.
     */
    private List<SearchResult> mUidList = new ArrayList<>();
    /**
     * Quote-stripped SSID the phone was on when the scan thread began; empty or "<unknown ssid>"
     * means there is no previous network to wait for.
     */
    private String mLastConnecedSSID;
    /**
     * Device access point found by the scan thread; the receiver dereferences it while
     * isConnectDevice is true, so it is set before the receiver is registered.
     */
    private ScanResult mDevScanResult;

    public static final int WIFI_CONNECT_SUC = 101;
    public static final int WIFI_CONNECT_FAIL = 102;

    /**
     * Saved networks fetched during each scan round, searched by getWifiConfigurationBySsid to
     * reuse an existing network id.
     */
    private List<WifiConfiguration> mWifiConfigurationList = new ArrayList<WifiConfiguration>();


    /**
     * Matched as a substring, so access points whose names extend this text also count as the
     * device.
     */
    public final String DEVICE_SSID = "Fragrance_lamp"; // 机器的wifi名字




    /**
     * Used only when no saved configuration exists for the device SSID.
     */
    public final String DEVICE_PASSWORD = "12345678"; // 机器的wifi密码
    /**
     * Request code for step two; its result is relayed in onActivityResult.
     */
    private final int REQUEST_CODE_WIFI = 0;

    /**
     * Chooses which network the receiver waits for: the device network when true, the previous
     * network otherwise.
     */
    private boolean isConnectDevice = true;
    private String mDeviceSSID;
    private ConnectionChangeReceiver mNetworkStateReceiver;
    private WifiConnect.WifiCipherType mWifiEnc = null;
    private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = null;

    /**
     * Class codes handed to every LAN search as the filter for which devices are reported.
     */
    private final int[] LanSearch_matchClassCodeArray = new int[]{0x03ff,
            254, 244, 242, 241, 239, 238, 237, 236, 235, 234, 233, 232, 231, 230, 229, 228, 227,
            2721};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLeftImageButton(true, new OnClickListener() { // 此设置有关流程设置左上角返回键操作
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.btn_back_selector);
        title.setText(getText(R.string.adddev_title));
        setContentView(R.layout.activity_add_device_step_fail);
        mContext = this;
        // Assumes the launching intent carries extras, since getExtras returns null otherwise.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("last_ssid")) {
            mLastConnectedSSIDResult = bundle.getParcelable("last_ssid");
        }
        Button btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        btnTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGreen();
            }
        });

        mWifiAdminUtil = new WifiAdminUtil(this);
        mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();

        // The database is needed by toEnterDevicePassword to reject a UID that was already added.
        if (manager == null)
            manager = new DatabaseManager(this);

        // Asked for at creation as well as on each tap, because every attempt path checks fine
        // location first.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes LAN search callbacks that arrive while paused drop their results
        // and skip posting to the handler.
        actyIsRun = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actyIsRun = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending 30-second failure message and the receiver keeps no work aimed at
        // the destroyed activity.
        mHandler.removeCallbacks(runnableTimeOut);  //删除延时
        mHandler.removeMessages(WIFI_CONNECT_FAIL);
        unregisterNetworkReceiver();
    }

    /**
     * True only between onResume and onPause; Connect_UID and each LAN search callback check it.
     */
    private boolean actyIsRun = false;
    /**
     * Counts attempts across taps; reset only by the dialog listener, which also finishes the
     * activity.
     */
    private int connectNum = 0;

    private void clickGreen() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Taps one to three start attempts, moving the count from 0 to 3, so the fourth tap
            // gets the give-up dialog.
            if (connectNum >= 3) {
                Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceStepFailActivity.this, null,
                        getString(R.string.hint_text_2), getString(R.string.ok));
                dlg.setCanceledOnTouchOutside(true);
                dlg.registDialogListener(mDialogListener);
                dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                dlg.show();

            } else {
                showProgressDialog(true);
                // 连接硬件
                String ssid = mWifiAdminUtil.getSSID();
                // An empty SSID means the phone is on no network, so the device access point must
                // be found by scanning first.
                if (TextUtils.isEmpty(ssid)) {
                    ThreadSerachWifi threadSerachWifi = new ThreadSerachWifi();
                    threadSerachWifi.start();

                } else if (ssid.contains(DEVICE_SSID)) {
                    // Already on the device network, so the join step is skipped and the LAN
                    // search starts directly; mDevScanResult is not set on this path.
                    mDeviceSSID = ssid;
                    Connect_UID();
                } else {
                    ThreadSerachWifi threadSerachWifi = new ThreadSerachWifi();
                    threadSerachWifi.start();
                }
                // Safety net for the attempt: if nothing reports success within 30 seconds, the
                // failure message dismisses the progress dialog, while a success message removes
                // it first.
                mHandler.sendEmptyMessageDelayed(WIFI_CONNECT_FAIL, (1000 * 30));

                connectNum++;
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    /**
     * Shared by the give-up and already-added dialogs: confirming either one resets the attempt
     * count and leaves with RESULT_CANCELED.
     */
    private DialogListener mDialogListener = new DialogListener() {

        @Override
        public void click(int request) {
            connectNum = 0;
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Returns the first saved network whose SSID, after trimming and dropping the double quotes
     * Android stores around it, equals ssid exactly, or null. For example, a saved "\"Lamp\""
     * compares as Lamp.
     */
    private WifiConfiguration getWifiConfigurationBySsid(String ssid) {
        WifiConfiguration wifiCon = null;
        for (WifiConfiguration wifi : mWifiConfigurationList) {
            String tmp = wifi.SSID.trim();
            if (tmp.contains("\""))
                tmp = tmp.replaceAll("\"", "");
            if (tmp.equals(ssid)) {
                wifiCon = wifi;
                break;
            }
        }
        return wifiCon;
    }


    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Unregisters the connectivity receiver, if any; one already unregistered is only logged. */
    private void unregisterNetworkReceiver() {
        if (mNetworkStateReceiver != null) {
            try {
                unregisterReceiver(mNetworkStateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Clearing the reference makes later calls no-ops until a new receiver is registered.
            mNetworkStateReceiver = null;
        }
    }

    private void Connect_UID() {
        // Dropping the receiver first keeps further connectivity broadcasts from starting another
        // search while this one runs.
        unregisterNetworkReceiver();

        if (actyIsRun) {
            // Cleared before each search so success is judged only on devices found this time.
            mUidList.clear();
            // Known devices are passed along when there are any; an empty list is replaced by
            // null.
            if (AllDeviceList.mDeviceList.size() > 0) {
                mIOTCHomeAutomationCtrl.beginLanSearch(15000, mLanSearchResultObserver,
                        LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);
            } else {
                mIOTCHomeAutomationCtrl.beginLanSearch(15000, mLanSearchResultObserver,
                        LanSearch_matchClassCodeArray, null);
            }
        }
    }

    /**
     * The callbacks only post messages to mHandler, which does the UI work, and each one is
     * ignored while the activity is paused.
     */
    private LanSearchResultObserver mLanSearchResultObserver = new LanSearchResultObserver() {

        @Override
        public void timeoutLanSearch() {
            if (actyIsRun) {
                mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
            }
        }

        @Override
        public void lanSearchUpdate(SIOTCDEVINFO newDev) {
            if (actyIsRun) {
                // String.trim also strips NUL characters, so zero-padded byte fields become plain
                // strings.
                mUidList.add(new SearchResult(new String(newDev.uid).trim(), new String(newDev.ip)
                        .trim(), newDev.port));
            }
        }

        @Override
        public void lanSearchCompleted() {
            if (actyIsRun) {
                // An empty list after completion counts as failure, which is why
                // toEnterDevicePassword can read the first entry without checking.
                if (mUidList.isEmpty()) {
                    mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
                } else {
                    mHandler.sendEmptyMessage(WIFI_CONNECT_SUC);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK copies step two's extras into this activity's result so the caller receives
        // them, and RESULT_CANCELED cancels here too. Any other result code leaves this activity
        // open.
        if (requestCode == REQUEST_CODE_WIFI) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();

            } else if (resultCode == RESULT_CANCELED) {
                cancel();
            }
        } else if (requestCode == 16061) {
            // For request code 16061 the activity closes unless location permission is now
            // granted.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                finish();
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermissions with this activity as the callback target.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials are passed on with a rationale string and settings/cancel button labels.
        // Granting needs no action, since clickGreen checks again on each tap.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_text_7),
                R.string.txt_Noti_settings, R.string.btn_Cancel, null, perms);
    }

    /**
     * Registered by the scan thread after it asks Android to join the device network; it runs on
     * each connectivity change until the join is confirmed.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        public ConnectionChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both SSIDs are compared with double quotes removed, since either may be reported in
            // quotes.
            String tmp = mWifiAdminUtil.getSSID();
            if (tmp.contains("\""))
                tmp = tmp.replaceAll("\"", "");

            String tmp2;
            boolean isConnectSsid = false;
            if (isConnectDevice) {
                tmp2 = mDevScanResult.SSID.trim();
            } else {
                tmp2 = mLastConnectedSSIDResult.SSID.trim();
            }

            if (tmp2.contains("\""))
                tmp2 = tmp2.replaceAll("\"", "");
            Parcelable parcelableExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Only a CONNECTED state with a matching SSID counts; intermediate broadcasts
                // while associating are ignored.
                isConnectSsid = state == NetworkInfo.State.CONNECTED;
                if (isConnectSsid && tmp.equals(tmp2)) {
                    if (isConnectDevice) {
                        // On the device network the LAN search starts, and Connect_UID unregisters
                        // this receiver.
                        if (mWifiAdminUtil.isConnect(mDevScanResult)) { // 判断Wifi是否连接上

                            Connect_UID();
                        }
                    } else {
                        // Back on the previous network, the attempt ends: the receiver is removed
                        // and the activity leaves with RESULT_CANCELED.
                        if (mWifiAdminUtil.isConnect(mLastConnectedSSIDResult)) {
                            dismissProgressDialog();
                            try {
                                unregisterReceiver(mNetworkStateReceiver);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            cancel();
                        }
                    }
                }
            }

        }

    }

    private Runnable runnableTimeOut = new Runnable() {
        @Override
        public void run() {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceStepFailActivity.this,
                        getString(R.string.tips_warning), getString(R.string.hint_timeout),
                        getString(R.string.ok));
                dlg.setCanceledOnTouchOutside(true);
                dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);// 需要在show()之前调用
                dlg.show();
            }
        }
    };


    /**
     * Built on the main thread with the activity, so messages from the scan thread and search
     * callbacks are handled there; every message first dismisses the progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == WIFI_CONNECT_SUC) {
                // Wifi连接成功后前往步骤二
                mHandler.removeMessages(WIFI_CONNECT_FAIL);
                toEnterDevicePassword();

            } else if (msg.what == WIFI_CONNECT_FAIL) {
                // Also drops the still-pending delayed copy, for example when a search timeout
                // arrives first.
                mHandler.removeMessages(WIFI_CONNECT_FAIL);
            }
        }
    };
    private DatabaseManager manager = null;

    /**
     * Runs off the main thread because it sleeps between scan rounds; it fills the shared scan
     * fields later read by the receiver and toEnterDevicePassword.
     */
    private class ThreadSerachWifi extends Thread {
        static final int SLEEP_TIME = 2000;

        @Override
        public void run() {
            super.run();
            mLastConnecedSSID = mWifiAdminUtil.getSSID();

            if (!TextUtils.isEmpty(mLastConnecedSSID) && mLastConnecedSSID.contains("\""))
                mLastConnecedSSID = mLastConnecedSSID.replaceAll("\"", "");
            mWifiAdminUtil.openWifi();
            WifiConfiguration wifiCon = null;
            boolean isScanDeviceWifiExist = false;
            boolean isScanLastWifiExist = false;

            int count = 0;
            // Allows at most four scan rounds, with a 2-second pause after each failed one, so
            // about 8 seconds of waiting before giving up.
            while (count < 4) {
                mWifiList.clear();
                isScanLastWifiExist = false;
                isScanDeviceWifiExist = false;
                mWifiAdminUtil.startScan();
                mWifiList = mWifiAdminUtil.getWifiList();

                mWifiConfigurationList = mWifiAdminUtil.getConfiguration();
                for (ScanResult result : mWifiList) {
                    if (null != mLastConnecedSSID && result.SSID.trim().equals(mLastConnecedSSID.trim())) {
                        mLastConnectedSSIDResult = result;
                        isScanLastWifiExist = true;
                    } else if (result.SSID.contains(DEVICE_SSID)) {
                        // With no usable previous SSID there is nothing to return to, so finding
                        // the device alone satisfies both flags. For example, a scan started while
                        // disconnected reads "<unknown ssid>", and one device hit ends the round.
                        if (TextUtils.isEmpty(mLastConnecedSSID) || "<unknown ssid>".equals(mLastConnecedSSID)) {
                            isScanLastWifiExist = true;
                        }
                        isScanDeviceWifiExist = true;
                        mDevScanResult = result;
                        mDeviceSSID = mDevScanResult.SSID;
                    }
                    if (isScanLastWifiExist && isScanDeviceWifiExist)
                        break;
                }

                // A network still missing costs a 2-second sleep and a fresh scan.
                if ((!isScanDeviceWifiExist || !isScanLastWifiExist)) {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    continue;
                }
                break;

            }

            if ((isScanDeviceWifiExist && isScanLastWifiExist)) {
                // "WPA" also matches WPA2 capability strings such as [WPA2-PSK-CCMP][ESS];
                // anything without WPA or WEP is treated as open.
                if (mDevScanResult.capabilities.toUpperCase().contains("WPA"))
                    mWifiEnc = WifiCipherType.WIFICIPHER_WPA;
                else if (mDevScanResult.capabilities.toUpperCase().contains("WEP"))
                    mWifiEnc = WifiCipherType.WIFICIPHER_WEP;
                else
                    mWifiEnc = WifiCipherType.WIFICIPHER_NOPASS;


                // A saved configuration is reused by network id; otherwise a new one is built with
                // the fixed password and the detected cipher.
                wifiCon = getWifiConfigurationBySsid(mDevScanResult.SSID);
                if (wifiCon != null)
                    mWifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
                else
                    mWifiAdminUtil.connect(mDevScanResult.SSID, DEVICE_PASSWORD, mWifiEnc);

                // The receiver is swapped in after the join request and starts the LAN search once
                // connected.
                isConnectDevice = true;
                unregisterNetworkReceiver();
                mNetworkStateReceiver = new ConnectionChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mNetworkStateReceiver, filter);
            } else {
                // Not finding both networks ends the attempt at once instead of waiting for the
                // 30-second message.
                mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
            }

        }
    }

    private void toEnterDevicePassword() {
        // mUidList has at least one entry here because success is only posted for a non-empty
        // result; only the first UID is considered.
        if (manager.haveSmartDevBase(mUidList.get(0).UID)) {
            Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
                    AddDeviceStepFailActivity.this, getString(R.string.tips_warning), getString(R.string.has_been_added), getString(R.string.ok));
            dlg.setCanceledOnTouchOutside(true);
            dlg.registDialogListener(mDialogListener);
            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);// 需要在show()之前调用
            dlg.show();
        } else {
            // Step two gets the UID; the device SSID and scan result when a device SSID is known,
            // though the scan result may be null when the phone was already on the device network;
            // and the previous network when it is known.
            Intent intent = new Intent(mContext, AddDeviceStep2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowHint", true);
            bundle.putString("device_uid", mUidList.get(0).UID);
            if (!TextUtils.isEmpty(mDeviceSSID)) {
                bundle.putString("device_ssid", mDeviceSSID);
                bundle.putParcelable("device_scanResult", mDevScanResult);
            }
            if (mLastConnectedSSIDResult != null) {
                bundle.putParcelable("last_ssid", mLastConnectedSSIDResult);
                Glog.E("-*-","----****mLastConnectedSSIDResult:"+mLastConnectedSSIDResult.SSID);
            }else{
                Glog.E("-*-","----****mLastConnectedSSIDResult====null");
            }
            intent.putExtras(bundle);
            // The request code matches REQUEST_CODE_WIFI so step two's outcome is relayed in
            // onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_WIFI);// 进入第二部
        }

    }
}
