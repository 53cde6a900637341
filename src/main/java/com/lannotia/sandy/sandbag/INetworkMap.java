package com.lannotia.sandy.sandbag;

/**
 * Interface for cached metadata
 * @hide
 */
public interface INetworkMap 
{
	
	/**
	 * Put.
	 *
	 * @param key the key
	 * @param s the s
	 */
	void put(String key, Object s);
	
	/**
	 * Removes the.
	 *
	 * @param key the key
	 */
	void remove(String key);
	
	/**
	 * Gets the.
	 *
	 * @param key the key
	 * @return the object
	 */
	Object get(String key);
}
