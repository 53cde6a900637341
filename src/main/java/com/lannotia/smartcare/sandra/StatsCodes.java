/*
 * Integer status constants named after HTTP status codes. The values mirror the standard HTTP
 * codes of those names, apart from PartialAccepted, whose 220 has no standard HTTP meaning. The
 * class is final and holds only constants.
 */
package com.lannotia.smartcare.sandra;

public final class StatsCodes {

	public static final int Unauthorized = 401;
	public static final int BadRequest = 400;
	public static final int Forbidden = 403;
	public static final int NotFound = 404;
	public static final int MethodNotAllowed = 405;
	public static final int RequestTimeout = 408;
	public static final int Conflict = 409;
	public static final int InternalServerError = 500;
	public static final int NotImplemented = 501;
	public static final int VersionNotSupported = 505;
	public static final int ServiceUnavailable = 503;
	public static final int Ok = 200;
	public static final int Accepted = 202;
	public static final int PartialAccepted = 220;
}
