package com.lannotia.sandy.sandbag;

/**
 * Numeric result.
 * 
 * @hide
 */
public class NumericResult extends SResult<Double> {
	
	/**
	 * Instantiates a new numeric result.
	 */
	public NumericResult()
	{
		// Starts at zero, so ToInt32 returns 0 until value changes.
		super(new Double(0));
	}
	
	/**
	 * To int32.
	 *
	 * @return the int
	 */
	public int ToInt32()
	{
		// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
		return this.value.intValue();
	}
}
