/*
 * Turns off the audio noise suppressor through the diagnostics layer and returns the status code.
 * In debug mode it returns 200 without calling the device.
 */
package com.lannotia.sanskripts.sandy.audio.effects;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableNoiseSuppressor{
	public class In{}

	public class Out{}

	public int run(IRuntimeContext context, In input, Out output){
		int result = 0;
		if(context.isDebugEnabled())
			result = 200;
		else{
			SResultValue rslt = context.getDiagnostics().getAudio().disableNoiseSuppressor();
			// A null result from the device call becomes status 420 instead of being dereferenced.
			result = rslt == null ? 420 : rslt.status;
		}
		return result;
	}
}
