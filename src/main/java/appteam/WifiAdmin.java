package appteam;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tutk.kalaySmartHome.base.util.NetworkUtil;

import java.util.List;

/**
 * Wraps the phone's WifiManager: switch Wi-Fi, the current network, scans and joining a network.
 */
public class WifiAdmin {

    protected Context mContext;
    protected WifiManager mWifiManager;
    private List<ScanResult> mWifiList;
    protected List<WifiConfiguration> mWifiConfiguration;

    public WifiAdmin(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /** True when the phone is connected through Wi-Fi. */
    public boolean isWifi() {
        return NetworkUtil.isWifiActive(mContext);
    }

    /** The current network's SSID as WifiManager gives it (quoted), or null. */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    /** The capabilities text of the scanned network named ssid, or null when none was seen. */
    public String getEncType(String ssid) {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID.equals(ssid)) {
                    return result.capabilities;
                }
            }
        }
        return null;
    }

    /** Asks for a scan and keeps the results and the saved networks known now. */
    public void startScan() {
        mWifiManager.startScan();
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    /** The results kept by the last startScan. */
    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    /**
     * A network to join: type 1 open, 2 WEP, 3 WPA.
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 2) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Adds the network and joins it. */
    public void addNetwork(WifiConfiguration config) {
        mWifiManager.enableNetwork(mWifiManager.addNetwork(config), true);
    }
}
