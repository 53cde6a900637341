package com.lannotia.sandy.sandbag;

/**
 * Particular status codes for HTTP
 */
public final class StatusCodes
{
	
	// Success 2xx :

	/** 200 Ok. */
	public final static int ok = 200;
	
	/** 202 Accepted. */
	public final static int accepted = 202;
	
	
	// Client Error 4xx :
	
	/** 400 Bad Request -- unable to fulfill . */
	public final static int badRequest = 400;
    
    /** 401 Unauthorized -- access is denied . */
    public final static int unauthorized = 401;
    
    /** 403 Forbidden -- cannot or could not run. */
    public final static int forbidden = 403;
    
    /** 404 Not Found -- cannot or could not find the resource. */
    public final static int notFound = 404;
    
    /** 405 Method Not Allowed -- . */
    public final static int methodNotAllowed = 405;
    
    /** 408 Request Timeout */
    public final static int requestTimeout = 408;
    
    /** 409 Conflict */
    public final static int conflict = 409;
	
    // Server Error 5xx :
    
	/** 500 Internal Error. */
	public final static int internalServerError = 500;
	
	/** 501 Not Implemented. */
	public final static int notImplemented = 501;
	
	/** 503 Service Unavailable. */
	public final static int serviceUnavailable = 503;

	/** 505 HTTP Version Not Supported. */
	public final static int versionNotSupported = 505;
}
