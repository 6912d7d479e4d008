package com.tutk.kalaySmartHome.base.util;

/**
 * Cipher of a Wi-Fi network, as WifiAdminUtil.connect takes it.
 */
public class WifiConnect {

    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }
}
