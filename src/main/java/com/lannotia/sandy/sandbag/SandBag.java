package com.lannotia.sandy.sandbag;

/**
 * Base Sandbag class
 */
public class SandBag {

	/**
	 * Sand bag constructor
	 */
	public SandBag()
	{}
	
}
