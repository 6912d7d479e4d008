/*
 * Both checks look up the network of the given type through ConnectivityManager and count it only
 * when it exists and is connected, so the two answers are independent.
 */
package com.tutk.kalaySmartHome.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the phone is on Wi-Fi or on mobile data.
 */
public class NetworkUtil {

    public static boolean isWifiActive(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isGprsActive(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * A device without that network type gives null info, which reads as not connected.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }
}
