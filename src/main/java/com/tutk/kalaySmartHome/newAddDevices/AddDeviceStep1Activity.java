/*
 * Walks the user through the first step of adding a device: it finds the device's Wi-Fi access
 * point, joins it and runs a LAN search for device UIDs. clickGreen either searches at once when
 * the phone is already on the device network, or starts ThreadSerachWifi, which scans, joins that
 * network and registers ConnectionChangeReceiver; the receiver calls Connect_UID once the join is
 * confirmed. Search callbacks and a 30-second fallback post success or failure to mHandler, which
 * opens step 2, an already-added warning or the failure screen. Results of every child screen
 * return through onActivityResult, which passes a success up or rejoins the previous network
 * before cancelling.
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
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.GiSherlockActivity;
import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.base.util.EasyPermissions;
import com.tutk.kalaySmartHome.base.util.WifiAdminUtil;
import com.tutk.kalaySmartHome.base.util.WifiConnect;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.LanSearchResultObserver;
import com.tutk.smarthome.cmdtype.SIOTCDEVINFO;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.widget.dialog.Custom_Ok_Dialog;
import com.tutk.widget.dialog.Dialog_Add_Device;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceStep1Activity extends GiSherlockActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks
{
    public static final String TAG = AddDeviceStep1Activity.class.getSimpleName();
    /**
     * Request code for every child screen started here (failure, step 2, QR code, LAN search), so
     * all their results arrive in the same branch of onActivityResult.
     */
    private final int REQUEST_CODE_WIFI = 0;

    /**
     * What-codes posted to mHandler; WIFI_CONNECT_FAIL also serves as the 30-second fallback and
     * is removed by its literal value 102 in the handler.
     */
    public static final int WIFI_CONNECT_SUC=101;
    public static final int WIFI_CONNECT_FAIL=102;

    /**
     * SSID of the device network, set from the current connection in clickGreen or from a scan hit
     * in ThreadSerachWifi; step 2 receives it only when it is non-empty.
     */
    private String mDeviceSSID;

    /**
     * Matched as a substring of scan SSIDs, not as a full name; DEVICE_PASSWORD is used only when
     * no saved configuration exists for the device network.
     */
    public static final String DEVICE_SSID="Fragrance_lamp";
    public static final String DEVICE_PASSWORD="12345678";

    /**
     * Scan result of the device network, read by ConnectionChangeReceiver while isConnectDevice is
     * true.
     */
    private ScanResult mDevScanResult;
    /**
     * SSID the phone was on when the scan thread started, with double quotes removed.
     */
    private String mLastConnecedSSID;
    /**
     * Scan result matching that SSID; it is handed to the failure and step-2 screens as last_ssid
     * and is used to rejoin when the failure screen asks for it.
     */
    private ScanResult mLastConnectedSSIDResult;

    private WifiAdminUtil mWifiAdminUtil;
    private WifiConnect.WifiCipherType mWifiEnc = null;
    /**
     * Filled by ThreadSerachWifi on its own thread; mWifiConfigurationList holds the saved
     * networks searched by getWifiConfigurationBySsid.
     */
    private List<ScanResult> mWifiList = new ArrayList<>();
    /**
     * Devices reported by the current LAN search. It is cleared before each search and appended on
     * each report without removing duplicates, and only the first entry is read.
     */
    private List<SearchResult> mUidList = new ArrayList<>();
    private List<WifiConfiguration> mWifiConfigurationList = new ArrayList<>();

    /**
     * Each registration first goes through unregisterNetworkReceiver, so at most one receiver is
     * held in this field.
     */
    private ConnectionChangeReceiver mNetworkStateReceiver = null;
    /**
     * Selects the receiver's target: true waits for the device network, false for the previously
     * used network.
     */
    private boolean isConnectDevice = true;
    /**
     * Number of scan rounds in ThreadSerachWifi. Each round that misses is followed by a 2000 ms
     * pause, so a complete miss sleeps 4 × 2000 = 8000 ms on top of scan time.
     */
    public static final int MAX_LAN_SEARCH_COUNT = 4;


    // Device class codes accepted by the LAN search
    private final int[] LanSearch_matchClassCodeArray = {
            0x03FF, 0x00FE, 0x00F4, 0x00F2, 0x00F1, 0x00EF, 0x00EE, 0x00ED, 0x00EC, 0x00EB, 0x00EA, 0x00E9, 0x00E8, 0x00E7, 0x00E6, 0x00E5, 0x00E4, 0x00E3, 0xAA1};
    private IOTCHomeAutomationCtrl mIOTCHomeAutomationCtrl = null;
    /**
     * Callbacks of the LAN search started by Connect_UID; each outcome is posted to mHandler,
     * which handles the screen changes.
     */
    private LanSearchResultObserver mLanSearchResultObserver = new LanSearchResultObserver() {

        @Override
        public void timeoutLanSearch() {
            mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
        }

        @Override
        public void lanSearchUpdate(SIOTCDEVINFO newDev) {
            // The byte arrays become strings in the platform charset, and trim drops leading and
            // trailing characters up to U+0020, including any NUL bytes at the ends.
            mUidList.add(new SearchResult(new String(newDev.uid).trim(), new String(newDev.ip).trim(), newDev.port));
        }

        @Override
        public void lanSearchCompleted() {
            // An empty list counts as failure, so the success message is only sent when mUidList
            // has an entry for toEnterDevicePassword to read.
            if (mUidList.isEmpty()) {
                mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
            }else{
                mHandler.sendEmptyMessage(WIFI_CONNECT_SUC);
            }
        }
    };
    /**
     * Posted with a 60000 ms delay when rejoining the previous network. If the progress dialog is
     * still showing then, the receiver has not confirmed the rejoin, and a timeout warning
     * appears; the activity stays open.
     */
    private Runnable runnableTimeOut = new Runnable() {
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceStep1Activity.this, getString(R.string.tips_warning), getString(R.string.hint_timeout), getString(R.string.ok));
                dlg.setCanceledOnTouchOutside(true);
                dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                dlg.show();
            }
        }
    };

    /**
     * Created with the looper of the thread that constructs the activity, so outcomes posted from
     * the scan thread and from search callbacks are handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both outcomes end the progress dialog shown by clickGreen.
            dismissProgressDialog();
            if (msg.what == WIFI_CONNECT_SUC) {
                // Removes the pending 30-second fallback so a success is not followed by the
                // failure screen.
                mHandler.removeMessages(102);
                toEnterDevicePassword();
            } else if (msg.what == WIFI_CONNECT_FAIL) {
                // Drops any other queued failure, so the failure screen opens once even when the
                // LAN timeout and the 30-second fallback both fire. A join of the device network
                // after the fallback starts no search behind the failure screen.
                mHandler.removeMessages(102);
                unregisterNetworkReceiver();
                Intent intent = new Intent(AddDeviceStep1Activity.this,AddDeviceStepFailActivity.class);
                Bundle bundle = new Bundle();
                // last_ssid is added only when the scan saw the previously used network; the
                // failure screen's answer returns through onActivityResult.
                if (mLastConnectedSSIDResult != null) {
                    bundle.putParcelable("last_ssid", mLastConnectedSSIDResult);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_WIFI);
            }
        }
    };

    /**
     * Local database, used to check whether a found UID was already added.
     */
    private DatabaseManager manager = null;

    /**
     * Closing the already-added warning ends this step as cancelled.
     */
    private Custom_Ok_Dialog.DialogListener mDialogListener = new Custom_Ok_Dialog.DialogListener() {
        public void click(int request) {
            cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLeftImageButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }, R.drawable.btn_back_selector);
        title.setText(getText(R.string.adddev_title));
        setContentView(R.layout.activity_add_device_step1);
        TextView txtLanSearch = (TextView) findViewById(R.id.txt_lan_search);
        txtLanSearch.setOnClickListener(this);
        TextView txtSearchDevice = (TextView) findViewById(R.id.txt_search_device);
        txtSearchDevice.setOnClickListener(this);
        mWifiAdminUtil = new WifiAdminUtil(this);
        // Wi-Fi is turned on at start; ThreadSerachWifi turns it on again before scanning.
        mWifiAdminUtil.openWifi();
        mIOTCHomeAutomationCtrl = new IOTCHomeAutomationCtrl();

        if(manager == null) {
            manager = new DatabaseManager(this);
        }

        // The permission is requested up front with request code 0; clickGreen checks it again and
        // asks again instead of scanning when it is missing.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the rejoin timeout and any queued failure, so a destroyed activity shows no dialog
        // and starts no failure screen.
        mHandler.removeCallbacks(runnableTimeOut);
        mHandler.removeMessages(WIFI_CONNECT_FAIL);
        unregisterNetworkReceiver();

    }

    /**
     * Returns the first saved network whose SSID, trimmed and with all double quotes removed,
     * equals ssid exactly, or null. The list is filled only by ThreadSerachWifi, so before any
     * scan this returns null. Example: a saved SSID "Home" in quotes becomes Home and matches
     * Home.
     */
    private WifiConfiguration getWifiConfigurationBySsid(String ssid) {
        WifiConfiguration wifiCon = null;
        for (WifiConfiguration wifi : mWifiConfigurationList) {

            String tmp = wifi.SSID.trim();
            if (tmp.contains("\"")) {
                tmp = tmp.replaceAll("\"", "");
            }

            if (tmp.equals(ssid)) {
                wifiCon = wifi;
                break;
            }
        }
        return wifiCon;
    }

    /**
     * Ends this step with RESULT_CANCELED; the back button, the already-added dialog and each
     * unfinished path of onActivityResult use it.
     */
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
            // Cleared even when unregistering threw, so the next registration starts from an empty
            // field.
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Starts the LAN search on the network the phone is on. The receiver is removed first so later
     * connectivity broadcasts do not start a second search, and the list is cleared so results of
     * an earlier run are not reused.
     */
    private void Connect_UID() {

        unregisterNetworkReceiver();
        // The search reports its own end, so the 30-second fallback of clickGreen is dropped.
        mHandler.removeMessages(WIFI_CONNECT_FAIL);
        mUidList.clear();

        if (AllDeviceList.mDeviceList.size() > 0) {
            // Passes the known device list only when it is non-empty and null otherwise. Each
            // search runs for up to 15000 ms.
            mIOTCHomeAutomationCtrl.beginLanSearch(15000, mLanSearchResultObserver, LanSearch_matchClassCodeArray, AllDeviceList.mDeviceList);
        } else {
            mIOTCHomeAutomationCtrl.beginLanSearch(15000, mLanSearchResultObserver, LanSearch_matchClassCodeArray, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WIFI) {
            if (resultCode == RESULT_CANCELED) {
                // Rejoins the previous network only when the child returned data, the scan found
                // that network, the child set connectLastAp and a saved configuration for it
                // exists; any missing piece cancels this step.
                if (data != null && mLastConnectedSSIDResult != null) {
                    boolean isConnectLastAp = data.getExtras().getBoolean("connectLastAp");
                    if (isConnectLastAp) {
                        WifiConfiguration wifiCon = getWifiConfigurationBySsid(mLastConnectedSSIDResult.SSID);
                        if (wifiCon != null) {
                            mWifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
                            showProgressDialog(true);
                            // The rejoin gets 60000 ms; after that runnableTimeOut reports a
                            // timeout unless the receiver has confirmed it.
                            mHandler.postDelayed(runnableTimeOut, 60000);
                            // Switches the receiver to wait for the previous network instead of
                            // the device network.
                            isConnectDevice = false;
                            unregisterNetworkReceiver();
                            mNetworkStateReceiver = new ConnectionChangeReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                            registerReceiver(mNetworkStateReceiver, filter);
                        } else {
                            cancel();
                        }
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            } else if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 16061) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                finish();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, with this activity as the callback target.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing happens on grant; the user starts the search with the button.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial does not finish the activity here; the denied permissions go to EasyPermissions
        // together with the settings and cancel labels.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.permission_text_7),
                R.string.txt_Noti_settings, R.string.btn_Cancel, null, perms);
    }

    /**
     * Takes the first UID found by the search. A UID already in the database only gets a warning
     * whose dismissal cancels this step. Otherwise step 2 receives the UID, the device SSID and
     * scan result when the SSID is known, and the previous network when the scan saw it.
     */
    private void toEnterDevicePassword() {

        if(manager.haveSmartDevBase(mUidList.get(0).UID)) {
            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(this, getString(R.string.tips_warning),
                    getString(R.string.has_been_added), getString(R.string.ok));
            dlg.setCanceledOnTouchOutside(true);
            dlg.registDialogListener(mDialogListener);
            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
        }
        else {
            Intent intent = new Intent(this, AddDeviceStep2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowHint", true);
            bundle.putString("device_uid", mUidList.get(0).UID);
            if (!TextUtils.isEmpty(mDeviceSSID)) {
                bundle.putString("device_ssid", mDeviceSSID);
                bundle.putParcelable("device_scanResult", mDevScanResult);
            }
            if (mLastConnectedSSIDResult != null) {
                bundle.putParcelable("last_ssid", mLastConnectedSSIDResult);
                Glog.E("-*-", "----****mLastConnectedSSIDResult:" + mLastConnectedSSIDResult.SSID);
            } else {
                Glog.E("-*-", "----****mLastConnectedSSIDResult====null");
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_WIFI);
        }
    }

    /**
     * Starts the device search. With location permission it shows progress, then searches the LAN
     * at once when the current SSID already contains the device marker, or starts ThreadSerachWifi
     * to find and join the device network. Example: on a network named Home, or with an empty
     * SSID, the thread path is taken.
     */
    private void clickGreen() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showProgressDialog(true);
            String ssid = mWifiAdminUtil.getSSID();
            if (TextUtils.isEmpty(ssid)) {
                ThreadSerachWifi threadSerachWifi = new ThreadSerachWifi();
                threadSerachWifi.start();
            } else if (ssid.contains("Fragrance_lamp")) {
                mDeviceSSID = ssid;
                Connect_UID();
            } else {
                ThreadSerachWifi threadSerachWifi = new ThreadSerachWifi();
                threadSerachWifi.start();
            }
            // Fallback failure after 30000 ms. The handler's success branch removes it, and a
            // Connect_UID that runs after this line removes it too.
            mHandler.sendEmptyMessageDelayed(WIFI_CONNECT_FAIL, 30000);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Watches connectivity broadcasts until the phone is on the target network: the device network
     * when isConnectDevice is true, the previous network otherwise.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Double quotes are removed from both SSIDs so that a quoted current SSID compares
            // equal to a plain scan SSID.
            String tmp = mWifiAdminUtil.getSSID();
            if (tmp.contains("\"")) {
                tmp = tmp.replaceAll("\"", "");
            }
            String tmp2;
            if (isConnectDevice) {
                tmp2 = mDevScanResult.SSID.trim();
            } else {
                tmp2 = mLastConnectedSSIDResult.SSID.trim();
            }
            if (tmp2.contains("\"")) {
                tmp2 = tmp2.replaceAll("\"", "");
            }
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                // A broadcast counts only with a CONNECTED state, a matching SSID and isConnect
                // confirming the scan result; any other broadcast is ignored and the receiver
                // keeps waiting.
                if (isConnected && tmp.equals(tmp2)) {
                    if (isConnectDevice) {
                        if (mWifiAdminUtil.isConnect(mDevScanResult)) {
                            // Connect_UID unregisters this receiver, so the search starts once per
                            // join.
                            Connect_UID();
                        }
                    } else {
                        if (mWifiAdminUtil.isConnect(mLastConnectedSSIDResult)) {
                            dismissProgressDialog();
                            try {
                                unregisterReceiver(mNetworkStateReceiver);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            // A confirmed rejoin of the previous network ends this step as
                            // cancelled.
                            cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Background scan that looks for the device network and the previous network, then joins the
     * device network and registers the receiver.
     */
    private class ThreadSerachWifi extends Thread {

        final static int SLEEP_TIME = 2000;

        @Override
        public void run() {
            super.run();
            // Stored before scanning so the failure screen can offer a return to this network.
            mLastConnecedSSID = mWifiAdminUtil.getSSID();
            if ((!TextUtils.isEmpty(mLastConnecedSSID)) && (mLastConnecedSSID.contains("\""))) {
                mLastConnecedSSID = mLastConnecedSSID.replaceAll("\"", "");
            }
            mWifiAdminUtil.openWifi();
            boolean isScanDeviceWifiExist = false;
            boolean isScanLastWifiExist = false;
            for (int i = 0; i < MAX_LAN_SEARCH_COUNT; i++) {
                isScanDeviceWifiExist = false;
                isScanLastWifiExist = false;
                mWifiList.clear();
                mWifiAdminUtil.startScan();
                mWifiList = mWifiAdminUtil.getWifiList();
                mWifiConfigurationList = mWifiAdminUtil.getConfiguration();
                for (ScanResult result : mWifiList) {
                    // Because of the else, a result matching the previous SSID is not also tested
                    // for the device marker.
                    if (null != mLastConnecedSSID && result.SSID.trim().equals(mLastConnecedSSID.trim())) {
                        mLastConnectedSSIDResult = result;
                        isScanLastWifiExist = true;
                    } else if (result.SSID.contains(DEVICE_SSID)) {
                        // With no previous SSID, or the platform's placeholder for an unknown one,
                        // there is nothing to look for, so the previous-network condition counts
                        // as met.
                        if ((TextUtils.isEmpty(mLastConnecedSSID)) || ("<unknown ssid>".equals(mLastConnecedSSID))) {
                            isScanLastWifiExist = true;
                        }
                        isScanDeviceWifiExist = true;
                        mDevScanResult = result;
                        mDeviceSSID = mDevScanResult.SSID;
                    }
                    // Reading stops once both networks are found in this round, so later results
                    // cannot replace them.
                    if (isScanLastWifiExist && isScanDeviceWifiExist) {
                        break;
                    }
                }

                if (isScanDeviceWifiExist && (isScanLastWifiExist)) {
                    // The cipher comes from the capabilities text, tested in this order: WPA
                    // (which also matches WPA2), then WEP, else open. Example:
                    // [WPA2-PSK-CCMP][ESS] gives WIFICIPHER_WPA.
                    if (mDevScanResult.capabilities.toUpperCase().contains("WPA")) {
                        mWifiEnc = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
                    } else if (mDevScanResult.capabilities.toUpperCase().contains("WEP")) {
                        mWifiEnc = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
                    } else {
                        mWifiEnc = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
                    }
                    // A saved configuration is joined by its network id; otherwise a new join uses
                    // DEVICE_PASSWORD with the chosen cipher.
                    WifiConfiguration wifiCon = getWifiConfigurationBySsid(mDevScanResult.SSID);
                    if (wifiCon != null) {
                        mWifiAdminUtil.connetionConfigurationByNetworkId(wifiCon.networkId);
                    } else {
                        mWifiAdminUtil.connect(mDevScanResult.SSID, DEVICE_PASSWORD, mWifiEnc);
                    }
                    break;
                } else {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The receiver is registered only after the join was requested; its first matching
            // CONNECTED broadcast triggers Connect_UID.
            if (isScanDeviceWifiExist && isScanLastWifiExist) {
                isConnectDevice = true;
                unregisterNetworkReceiver();
                mNetworkStateReceiver = new ConnectionChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(mNetworkStateReceiver, filter);

            } else {
                // Four rounds without both networks lead to the failure screen.
                mHandler.sendEmptyMessage(WIFI_CONNECT_FAIL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_search_device:
                clickGreen();
                break;
            case R.id.txt_lan_search:
                Btn_Blue();
                break;

        }
    }

    /**
     * Offers the QR code and LAN-search screens as alternatives. Both are started with
     * REQUEST_CODE_WIFI, so their results take the same path through onActivityResult as the other
     * child screens.
     */
    private void Btn_Blue() {
        final Intent intent = new Intent();
        Bundle bundle = new Bundle();
        final Dialog_Add_Device dialog_add_device2 = new Dialog_Add_Device(AddDeviceStep1Activity.this);
        dialog_add_device2.show();
        Button btn_qrcode2 = (Button) dialog_add_device2.findViewById(R.id.btn_QRCode);
        Button btn_lanserch2 = (Button) dialog_add_device2.findViewById(R.id.btn_lanserch);
        Button btn_cancel2 = (Button) dialog_add_device2.findViewById(R.id.btn_cancel);

        btn_qrcode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_add_device2.dismiss();
                intent.setClass(AddDeviceStep1Activity.this, Add_qr_codeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_WIFI);
            }
        });

        btn_lanserch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_add_device2.dismiss();
                intent.setClass(AddDeviceStep1Activity.this, AddSearch_Device.class);
                startActivityForResult(intent, REQUEST_CODE_WIFI);
            }
        });

        btn_cancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_add_device2.dismiss();
            }
        });
    }
}
