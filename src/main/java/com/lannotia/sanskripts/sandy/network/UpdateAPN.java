/*
 * Adds or updates an APN from input.apnSettings. A lookup decides whether the settings already
 * exist: a new record is added and made preferred, and an existing one is updated in place. The
 * returned status is that of the final set-preferred or update call.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.string;

public class UpdateAPN {

	public class In
	{
		public ApnSettings apnSettings = new ApnSettings();
	}
	
	public class Out
	{
	}

	public int run(IRuntimeContext context, In input, Out output)
	{
		boolean isDebug = context.isDebugEnabled();
		int status = 0;
		if(isDebug){
			return 200;
		} else {
			NumericResult existId = context.getDiagnostics().getAPN().isExistingAPN(input.apnSettings);
			SResultValue updateResult;

			// A value of -1 from isExistingAPN means no match; any other value is used as the
			// existing record's id.
			if(existId.value.intValue() == -1){
				//Not existing, add it and set it to preferred APN
				NumericResult rslt = context.getDiagnostics().getAPN().addApnRecord(input.apnSettings);
				// The new id is written into the caller's In object before the set-preferred call
				// reads it.
				input.apnSettings.id = new string(String.valueOf(rslt.value.intValue()));
				updateResult = context.getDiagnostics().getAPN().setPrefferedAPN(input.apnSettings);
			} else {
				//Already existing, so just update the existing APN id
				input.apnSettings.id = new string(String.valueOf(existId.value.intValue()));
				updateResult = context.getDiagnostics().getAPN().updateApn(input.apnSettings);
			}
			status = updateResult.status;
		}
		return status;
	}
}
