package com.lannotia.sandy.sandbag;

/**
 * Numeric array result
 * 
 * @hide
 */
public class NumericArrayResult extends SResult<DataArray<Double>> 
{
	/**
	 * Instantiates a new numeric array result.
	 */
	public NumericArrayResult()
	{
		// Starts with an empty array, so value is not null.
		super(new DataArray<Double>());
	}
}
