package com.lannotia.sandy.sandbag;

/**
 * Alert map for alert data
 * @hide
 */
public interface IAlertMap
{

	/**
	 * Put.
	 *
	 * @param key the key
	 * @param value the value
	 */
	void put(String key, Object value);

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
