package com.dortatix.framework.services.device.helpers.utils;

/** The device's capabilities, as DeviceUtilites holds them. */
public class DeviceCapabilities {
}
