/*
 * Reports whether the preferred APN matches the network the radio is on, by comparing MCC and MNC.
 * Debug mode returns a random flag with status 200. Otherwise the voice technology is read first
 * because it selects which radio network info to fetch. Then the preferred APN record is fetched
 * and both codes are compared.
 */
package com.lannotia.sanskripts.sandy.network;

import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IMath;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.ApnRecord;
import com.lannotia.sandy.sandbag.diag.ApnRecordResult;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.RadioNetworkInfoResult;

public class GetAPNStatus {

	public class In {

	}

	public class Out {
		public Bool isAPNSettingsEnabled = Bool.False;
	}

	public int run(IRuntimeContext context, In input, Out output) {
		int status = 0;

		if(context.isDebugEnabled())
		{
			IMath math = context.getMath();
			output.isAPNSettingsEnabled = math.getRandomBool() ? Bool.True : Bool.False;
			status = 200;
		}
		else
		{
			StringResult voiceTech = context.getDiagnostics().getRadio().getVoiceTechnology();
			Bool isCurrentApnValid = Bool.False;
			// If the voice technology cannot be read, the flag stays False and 200 is still
			// returned rather than an error.
			if(voiceTech.status == 200)
			{
				RadioNetworkInfoResult radioNetInforesult = context.getDiagnostics().getRadio().getRadioNetworkInfo(CellularVoiceTechnology.valueOf(voiceTech.value.value));
				// Failure of either the network info query or the APN query ends run early with
				// that status, leaving the output flag at its prior value.
				if(radioNetInforesult.status != 200)
				{
					status = radioNetInforesult.status;
					return status;
				}
				ApnRecordResult apnRecordResult = context.getDiagnostics().getAPN().getPreferredApnRecord();
				if(apnRecordResult.status != 200)
				{
					status = apnRecordResult.status;
					return status;
				}

				ApnRecord apnRecord = apnRecordResult.value;
				// The record's MCC and MNC are converted to int through the math helper before
				// comparing, so text "310" matches 310. Both codes must match for the flag to
				// become True.
				if(radioNetInforesult.value.mcc == context.getMath().toInt32(apnRecord.mcc.toString()) && 
						radioNetInforesult.value.mnc == context.getMath().toInt32(apnRecord.mnc.toString()))
				{
					isCurrentApnValid = Bool.True;
				}
			}
			output.isAPNSettingsEnabled = isCurrentApnValid;
			status = 200;
		}
		return status;
	}
}
