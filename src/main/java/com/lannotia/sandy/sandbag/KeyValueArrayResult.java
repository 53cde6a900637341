package com.lannotia.sandy.sandbag;

/**
 * Key Value Array Result
 * 
 * @hide
 */
public class KeyValueArrayResult extends SResult<DataArray<KeyValuePair>> 
{

	/**
	 * Instantiates a new key value array result.
	 */
	public KeyValueArrayResult()
	{
		// Starts with an empty array, so value is not null.
		super(new DataArray<KeyValuePair>());
	}
}
