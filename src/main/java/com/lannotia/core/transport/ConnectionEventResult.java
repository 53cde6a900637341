package com.lannotia.core.transport;

/**  {@link TransportChannel} connection result info */
public class ConnectionEventResult {
	/** Connection result, success, fail, etc {@link EnumConnectionResult} */
    public EnumConnectionResult ConnectionResult;
	/** String message with information about the connection */
    public String AdditionalMessage = "";

}
