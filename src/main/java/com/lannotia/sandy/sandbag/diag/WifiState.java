package com.lannotia.sandy.sandbag.diag;

/**
 * The constants follow the WiFi lifecycle: Disabling, Disabled, Enabling, Enabled. Unknown comes
 * last as the fallback that WifiStateInfo starts from.
 */
public enum WifiState {
	/**
     * WiFi is disabling, no active connections.
     */
    Disabling,
    /**
     * WiFi is disabled, no active connections.
     */
    Disabled,
    /**
     * WiFi is enabling, if the WiFi has been enabled earlier. 
     * This state is used to indicate that the controller is at least partly up and running but the radio is not yet available. 
     * This is a transient state, either enabled will be reached, or disabled can be reached if enabling did not succeed.
     */
    Enabling,
    /**
     * WiFi is enabled, no active connections.
     *  This state indicates that the controller is fully up and running. Connections and scans can be started, the radio is available and filter lists can be loaded.
     */
    Enabled,
    /**
     * WiFi state is unknown.
     */
    Unknown
}
