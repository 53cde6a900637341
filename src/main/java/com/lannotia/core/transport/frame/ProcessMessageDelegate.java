package com.lannotia.core.transport.frame;

public interface ProcessMessageDelegate {

	/*
	 * Called with each complete message extracted from a frame.
	 */
	public void processMessage(byte msg[]);
}
