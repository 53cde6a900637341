package com.lannotia.diagnostics.mgmt.node;

/**
 * An alert a node raises while a command runs. DMObjectManager forwards its code as an Alert post
 * tagged with the command's sequence number.
 */
public class AlertMessage {

	private short code;

	public AlertMessage(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
