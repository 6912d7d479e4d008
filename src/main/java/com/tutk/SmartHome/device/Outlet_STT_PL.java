package com.tutk.SmartHome.device;

import com.tutk.smarthome.dev.SmartDevBase;

/**
 * STT type A outlet. It uses SmartDevBase's connection handling unchanged.
 */
public class Outlet_STT_PL extends SmartDevBase {
}
