/*
 * Judges whether a voice call looks possible and stores the answer in Out.voiceCallStatus. With
 * the SIM ready, it reads the voice technology, picks the signal query for CDMA, GSM or VoLTE, and
 * sets the flag when that signal level is zero or more. Otherwise the flag stays false and the SIM
 * query's status is returned; debug mode returns a random flag with 200.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.diag.CellularVoiceTechnology;
import com.lannotia.sandy.sandbag.diag.SimState;
import com.lannotia.sandy.sandbag.diag.SimStateResult;

public class Probe     {

     public  class In     {

    }

     public  class Out     {
         public boolean voiceCallStatus;
    }

    public  int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;
        if (context.isDebugEnabled())
        {
        	output.voiceCallStatus = context.getMath().getRandomBool();

        }
        else
        {
        	// The flag starts false so each early path, including a non-ready SIM or a failed
        	// technology read, reports no call.
        	output.voiceCallStatus = false;
        	SimStateResult simStateResult = context.getDiagnostics().getRadio().getSimStateInfo(); 
            if (simStateResult.value == SimState.Ready)
            {
                StringResult voiceTech = context.getDiagnostics().getRadio().getVoiceTechnology();
                if (voiceTech.status == 200)
                {
                    // The -1 stays for any technology other than the three handled, so such a
                    // technology leaves the flag false.
                    int level = -1;

                    if (CellularVoiceTechnology.valueOf(voiceTech.value.value) == CellularVoiceTechnology.CDMA)
                    {

                        level = context.getDiagnostics().getRadio().getCdmaSignal().value.level;

                    }
                    else if (CellularVoiceTechnology.valueOf(voiceTech.value.value) == CellularVoiceTechnology.GSM)
                    {
                        level = context.getDiagnostics().getRadio().getGsmSignal().value.level;
                    }
                    else if (CellularVoiceTechnology.valueOf(voiceTech.value.value) == CellularVoiceTechnology.VoLTE)
                    {
                        level = context.getDiagnostics().getRadio().getLteSignal().value.level;
                    }
                    if (level >= 0)
                    {

                        output.voiceCallStatus = true;
                    }
                }
                status = voiceTech.status;
            }
            else
            {
                status = simStateResult.status;
            }
        }
        return status;
    }


}
