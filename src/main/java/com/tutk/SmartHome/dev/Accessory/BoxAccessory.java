package com.tutk.smarthome.dev.Accessory;

/**
 * Box kept in the accessory list. It has no functions of its own.
 */
public class BoxAccessory extends AccessoryBase {
}
