package com.lannotia.sandy.sandbag;

/**
 * This is the implementation implementing the result 
 * interface and this can be inherited to extend the base SResult functionality.
 * It is the most basic building block for objects
 * @hide
 */
public class SResult<T> extends SResultValue 
{
	
	/** The value. */
	public T value;
	
		
	/** The constant Ok result status code. */
	public final static SResult Ok = new SResult(SResultStatusCodes.Ok);
	
	/** The constant Error status code. */
	public final static SResult Error = new SResult(SResultStatusCodes.Error);
	
		
	/**
	 * Basic Constructor.
	 * @param status  Status Code of the result
	 */
	public SResult(int status)
	{
		// Only this constructor sets status. The value constructor leaves it 0, which is neither
		// Ok (1) nor Error (-1).
		this.status = status;
	
	}
	
	/**
	 * Instantiates a new SResult with a value.
	 *
	 * @param result the result
	 */
	public SResult(T result)
	{
		this.value = result;
	}
	
	
	
	/**
	 * Tostring.
	 *
	 * @return the string
	 */
	public string tostring()
	{
		// A null value gives null.
		return value == null ? null : string.getString(value.toString());
	}

}
