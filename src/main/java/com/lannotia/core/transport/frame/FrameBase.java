/*
 * Framing contract: getFrame wraps outgoing bytes, bufferUp reassembles incoming ones.
 */
package com.lannotia.core.transport.frame;

public abstract class FrameBase {
	
	public abstract byte[] getFrame(byte[] b);
	public abstract void bufferUp(byte[] data, ProcessMessageDelegate d);
}
