package com.tutk.SmartHome.device;

import com.tutk.smarthome.dev.SmartDevBase;

/**
 * Abocom outlet, the reporter named in Abocom_OutletDelegate's events. It uses SmartDevBase's
 * connection handling unchanged.
 */
public class Outlet_Abocom extends SmartDevBase {
}
