package com.lannotia.core.stack.link;

/**
 * Various types of packets used for LinkLayer.
 */
public class PacketType {
	/**
	 * Not Used.
	 */
	public final static byte NotUsed = 0x00;

	/**
	 * Signal Message.
	 */
	public final static byte SignalMessage = 0x01;

	/**
	 * Bearer Message.
	 */
	public final static byte BearerMessage = 0x02;

	/**
	 * Ccl Message.
	 */
	public final static byte CclMessage = 0x03;

	/**
	 * Echo Request.
	 */
	public final static byte EchoRequest = 0x04;

	/**
	 * Echo Response.
	 */
	public final static byte EchoResponse = 0x05;
}
