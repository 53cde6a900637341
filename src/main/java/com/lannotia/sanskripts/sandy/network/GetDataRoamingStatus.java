/*
 * Reports whether data roaming is on, as a random flag in debug mode or as the radio diagnostics
 * value otherwise. run returns 200 in both cases.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetDataRoamingStatus {

	public class In {

	}

	public class Out {
		public Bool isDataRoamingEnabled = Bool.False;
	}

	public int run(IRuntimeContext context, In input, Out output) {

		if(context.isDebugEnabled())
		{
			IMath math = context.getMath();
			output.isDataRoamingEnabled = math.getRandomBool() ? Bool.True : Bool.False;
		}
		else
		{
			BooleanResult DataRoaming = context.getDiagnostics().getRadio().isDataRoamingEnabled();

			// On a failed query the flag keeps its prior value, False by default, and the failure
			// is not passed on because 200 is returned regardless.
			if(DataRoaming.status == 200)
			{
				output.isDataRoamingEnabled = DataRoaming.toBool();
			}
		}
		return 200;
	}
}
