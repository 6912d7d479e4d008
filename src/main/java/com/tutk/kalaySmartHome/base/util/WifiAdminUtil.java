package com.tutk.kalaySmartHome.base.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

import appteam.WifiAdmin;

/**
 * The add-device screens' Wi-Fi helper: appteam.WifiAdmin plus saved networks and joining a
 * network by SSID, by saved configuration or by scan result.
 */
public class WifiAdminUtil extends WifiAdmin {

    public WifiAdminUtil(Context context) {
        super(context);
    }

    /** The saved networks, as read by the last startScan. */
    public List<WifiConfiguration> getConfiguration() {
        return mWifiConfiguration;
    }

    public void connetionConfigurationByNetworkId(int networkId) {
        mWifiManager.enableNetwork(networkId, true);
    }

    public void connect(String ssid, String password, WifiConnect.WifiCipherType type) {
        int nType = type == WifiConnect.WifiCipherType.WIFICIPHER_NOPASS ? 1
                : type == WifiConnect.WifiCipherType.WIFICIPHER_WEP ? 2 : 3;
        addNetwork(CreateWifiInfo(ssid, password, nType));
    }

    /** Joins an open network found by a scan. */
    public void connectSpecificAP(ScanResult scanResult) {
        connect(scanResult.SSID, "", WifiConnect.WifiCipherType.WIFICIPHER_NOPASS);
    }

    /** True when the phone is on the network of this scan result. */
    public boolean isConnect(ScanResult scanResult) {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info != null && scanResult != null && info.getSSID().replace("\"", "").equals(scanResult.SSID);
    }
}
