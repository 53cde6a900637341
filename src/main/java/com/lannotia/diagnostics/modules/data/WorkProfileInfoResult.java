package com.lannotia.diagnostics.modules.data;

/**
 * Class for holding results regarding the work profile on the device.
 */
public enum WorkProfileInfoResult {
    /**
     * Used for holding the successful result from get work profile info.
     */
    CONFIGURED,
    /**
     * Indicates that the work profile is not configured for the device.
     */
    NOT_CONFIGURED,

    /**
     * When the work profile cannot be configured on a device.
     */
    NOT_ABLE_CONFIGURE,

    /**
     * Work profile is not supported for the given device.
     */
    NOT_SUPPORTED_DEVICE,

    /**
     * Indicates the information regarding the work profile could not be
     * retrieved for any reason.
     */
    INFORMATION_NOT_RETRIEVBLE,
}
