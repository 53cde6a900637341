/*
 * Turns text into numbers, giving zero after logging any parse failure, and draws random ints and
 * booleans from a new SecureRandom on each call.
 */
package com.lannotia.sandy.core;

import com.lannotia.core.logger.ApLog;
import com.lannotia.sandy.sandbag.IMath;

import java.security.SecureRandom;

public class Math implements IMath {
	Math () {
		
	}

	@Override
	public int toInt32(String val) {
		int result = 0;
		try {			
			result = Integer.parseInt(val);
		} catch ( Exception ex ) {
			ApLog.printStackTrace(ex);			
		}
		return result;
	}

	@Override
	public Double toDouble(String val) {
		Double result = (double) 0;
		try
		{
			result = Double.parseDouble(val);
		}
		catch (Exception ex)
		{
			ApLog.printStackTrace(ex);			
		}
		return result;
	}

	@Override
	public int getRandom(int min, int max) {
		// The result lies in [min, max), e.g. min 1 and max 7 give 1 to 6; nextInt throws
		// IllegalArgumentException unless max exceeds min.
		return new java.security.SecureRandom().nextInt(max - min) + min;
	}

	@Override
	public boolean getRandomBool() {
		return new SecureRandom().nextBoolean();
	}
}
