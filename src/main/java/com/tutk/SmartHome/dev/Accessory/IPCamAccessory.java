package com.tutk.smarthome.dev.Accessory;

/**
 * IP camera kept in the accessory list. It has no functions of its own.
 */
public class IPCamAccessory extends AccessoryBase {
}
