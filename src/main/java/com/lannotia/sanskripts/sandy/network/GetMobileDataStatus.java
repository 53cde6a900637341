/*
 * Reports whether mobile data is on, as a random flag in debug mode or as the radio diagnostics
 * value otherwise. run returns 200 in both cases.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetMobileDataStatus {

	public class In {

	}

	public class Out {
		public Bool isMobileDataEnabled = Bool.False;
	}

	public int run(IRuntimeContext context, In input, Out output) {

		if(context.isDebugEnabled())
		{
			IMath math = context.getMath();
			output.isMobileDataEnabled = math.getRandomBool() ? Bool.True : Bool.False;
		}
		else
		{
			BooleanResult MobileData = context.getDiagnostics().getRadio().isMobileDataEnabled();
			// A failed query leaves the flag at its prior value, False by default, and is not
			// reported, since 200 is returned regardless.
			if(MobileData.status == 200)
			{
				output.isMobileDataEnabled = MobileData.toBool();
			}
		}
		return 200;
	}
}
