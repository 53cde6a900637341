package com.lannotia.messages;

/**
 * The root of all LannoTia messages. Defines the basics of converting to and from byte arrays
 */
public abstract class ApMessage
{
	/**
	 * Converts the object to a byte array
	 * @return The byte array representation of the object
	 */
	public abstract byte [] getBytes();
	
	/**
	 * Parses this object from a byte array
	 * @param b The byte array representation of this object
	 * @throws Exception
	 */
	public abstract void parse(byte [] b)throws Exception;
}
