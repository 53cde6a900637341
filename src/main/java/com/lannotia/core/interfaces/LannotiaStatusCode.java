package com.lannotia.core.interfaces;

/**
 * Codes are long. DevCodes extends this class with values from 0x80000000L, above the int range.
 */
public class LannotiaStatusCode {
	public static final long OK = 0; ///<Success Status Code.
	public static final long ERROR = 1; ///<Normal Error due to any invalid parameters.
	public static final long FATAL_EXCEPTION = 2; ///<Fatal exceptions.
}
