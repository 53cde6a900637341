/*
 * Adds the given APN settings as a new record and then marks that record preferred, returning the
 * status of the failing or final step. Debug mode does neither and returns 200.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.string;

public class AddAPN {

	public class In{
		public ApnSettings apnSettings = new ApnSettings();
	}
	public class Out {

	}
	public int run(IRuntimeContext context, In input, Out output)
	{
		int status = 200;
		if(!context.isDebugEnabled())
		{
			NumericResult rslt =  context.getDiagnostics().getAPN().addApnRecord(input.apnSettings);
			// A failed add returns its status at once, so the preferred step runs only after a
			// successful add.
			if(rslt.status != 200)
			{
				status = rslt.status;
			}
			else
			{
				// The add call's numeric value becomes the settings id in text form, so the
				// preferred call names the new record; a value of 7.0 becomes "7". This changes
				// the caller's input.apnSettings.
				input.apnSettings.id = new string(String.valueOf(rslt.value.intValue()));
				SResultValue rslt2 = context.getDiagnostics().getAPN().setPrefferedAPN(input.apnSettings);
				status = rslt2.status;
			}
		}
		return status;
	}
}
