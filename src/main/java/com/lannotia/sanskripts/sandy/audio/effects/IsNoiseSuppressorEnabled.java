/*
 * Reports whether the audio noise suppressor is on by writing the flag into the output and
 * returning the device call's status. Debug mode always reports enabled with 200.
 */
package com.lannotia.sanskripts.sandy.audio.effects;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IAudio;

public class IsNoiseSuppressorEnabled{
	public class In{}

	public class Out{
		public boolean enabled = false;
	}

	public int run(IRuntimeContext context, In input, Out output){
		int result = 0;
		if(context.isDebugEnabled()){
			result = 200;
			output.enabled = true;
		}
		else{
			IAudio audio = context.getDiagnostics().getAudio();
			// Without an audio component the flag keeps its false default and 404 is returned.
			if(audio == null) result = 404;
			else{
				BooleanResult rslt = audio.isNoiseSuppressorEnabled();
				output.enabled = rslt.value.booleanValue();
				result = rslt.status;
			}
		}
		return result;
	}
}
