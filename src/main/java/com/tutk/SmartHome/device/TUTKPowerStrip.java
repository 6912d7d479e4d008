package com.tutk.SmartHome.device;

import com.tutk.smarthome.dev.SmartDevBase;

/**
 * Wi-Fi power strip. It uses SmartDevBase's connection handling unchanged.
 */
public class TUTKPowerStrip extends SmartDevBase {
}
