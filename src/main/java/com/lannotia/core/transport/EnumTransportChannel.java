package com.lannotia.core.transport;

/**
 * Supported transport types by the Transport Channel 
 */
public enum EnumTransportChannel
{
	TCP, UDP, STCP, HTTP, HTTPS, LOCAL;
	
	/**
	 * Gets the enum value by their string value
	 * @param value
	 * @return {@link EnumTransportChannel}
	 */
    public static EnumTransportChannel get(String value) {
    	// Case and surrounding spaces are ignored. An unknown name throws
    	// IllegalArgumentException.
    	return EnumTransportChannel.valueOf(EnumTransportChannel.class, value.toUpperCase().trim());
    }
}
