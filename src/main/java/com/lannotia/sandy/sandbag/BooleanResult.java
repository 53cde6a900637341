package com.lannotia.sandy.sandbag;

/**
 * 
 * Boolean Result
 * 
 * @hide
 */
public class BooleanResult extends SResult<Boolean> 
{
	/**
	 * Instantiates a new boolean result.
	 */
	public BooleanResult()
	{
		// Starts as false, so toBool returns False until value changes.
		super(false);
	}
	
	/**
	 * To bool.
	 *
	 * @return the bool
	 */
	public Bool toBool()
	{
		return this.value == true ? Bool.True : Bool.False;
	}
	
}
