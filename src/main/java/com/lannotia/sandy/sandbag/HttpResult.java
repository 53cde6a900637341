package com.lannotia.sandy.sandbag;

/**
 * The Class HttpResult.
 * Http Result Class, honors HttpStatus Codes
 * @hide
 */
public class HttpResult<T> extends SResult<T> {
	
	/** The Http status. */
	public int httpStatus;
	
	/** The Constant Ok. Creates an http okay result with empty string*/
	public final static HttpResult HttpOk = new HttpResult<>(StatusCodes.ok, "");
	
	/** The Constant InternalServerError. */
	public final static HttpResult HttpInternalServerError = new HttpResult<>(StatusCodes.internalServerError, "");
	
	/**
	 * Instantiates a new http result.
	 *
	 * @param httpStatus the http status
	 * @param result the result
	 */
	public HttpResult(int httpStatus, T result)
	{
		super(result);
		this.httpStatus = httpStatus;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// A null value formats as "null". HttpOk and HttpInternalServerError hold
		// an empty string, so they format. Both are shared instances with public fields.
		return String.format("Http Status: %d Value: %s",this.httpStatus,this.value);
	}
}
