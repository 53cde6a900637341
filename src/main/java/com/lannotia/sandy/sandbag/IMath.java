package com.lannotia.sandy.sandbag;

/**
 * Math interface that allows code to use a deterministic or non deterministic random provider
 * @hide
 */
public interface IMath
{
	/**
	 * Gets the random.
	 *
	 * @param min the min
	 * @param max the max
	 * @return the random
	 */
	int getRandom(int min, int max);

	/**
	 * Gets the random bool.
	 *
	 * @return the random bool
	 */
	boolean getRandomBool();
	
	/**
	 * Gets the string double.
	 *
	 * @param number the number
	 * @return the string double
	 */
	Double toDouble(String number);
	
	/**
	 * To int32.
	 *
	 * @param s the s
	 * @return the int
	 */
	int toInt32(String s);
}
