package com.lannotia.sandy.sandbag;

/**
 * Ok is 1 and Error is -1; SResultValue starts status at 0.
 */
public class SResultStatusCodes 
{
	/**
	 * Constant Ok status code.  
	 * Used to represent no error result
	 */
	public static final int Ok = 1;
	
	/*
	 * Constant Error status code.
	 * Used to represent generic error
	 */
	public static final int Error = -1;
}
