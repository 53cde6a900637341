package com.lannotia.sandy.sandbag.diag;

/**
 * This object holds status of the SIM.
 */
public enum SimState {

    /**
     * Initial state of the SIM status
     */
    Unknown,
    /**
     * The device does not have SIM card currently.
     */
    Absent,
    /**
     * The device has an available SIM card.
     */
    Ready,
    /**
     * The device has an available SIM card but it has a network lock.
     */
    NetworkLocked,
    /**
     * The device has SIM card which currently requires PIN to be provided by the user.
     * PIN is a personal identification number which is commonly used to make extra layer of security.
     */
    PinRequired,
    /**
     * The device has SIM card which currently requires PUK code to be provided by the user.
     * PUK is a personal unblocking code which is used for unlocking PIN.
     */
    PukRequired

}
