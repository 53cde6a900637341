package com.lannotia.sandy.sandbag;

/**
 * Execution Status Codes
 * 
 * Similar in concept to http status codes
 * 
 * @hide
 */
public class ExecutionStatusCodes
{
	
	// Success 2xx :

	/** 200 Ok. */
	public static final int Ok = 200;

	/** 202 Accepted. */
	public static final int Accepted = 202;

	/** 204 No Content - sent after completed processing */
	public static final int NoContent = 204;

	/** 206 Partial Content . */
	public static final int PartialContent = 206;

	/** 220 Partial Accepted. */
	public static final int PartialAccepted = 220;

	// Client Error 4xx :

	/** 400 Bad Request -- unable to fulfill . */
	public static final int BadRequest = 400;

	/** 401 Unauthorized -- access is denied . */
	public static final int Unauthorized = 401;

	/** 403 Forbidden -- cannot or could not run. */
	public static final int Forbidden = 403;

	/** 404 Not Found -- cannot or could not find the resource. */
	public static final int NotFound = 404;

	/** 405 Method Not Allowed -- . */
	public static final int MethodNotAllowed = 405;

	/** 406 Not Acceptable --. */
	public static final int NotAcceptable = 406;

	/** 408 Request Timeout */
	public static final int RequestTimeout = 408;

	/** 409 Conflict */
	public static final int Conflict = 409;

	/** 420 Failure. */
	public static final int Failure = 420;
	
	// Server Error 5xx :
	
	/** 500 Internal Error. */
	public static final int InternalError = 500;

}
