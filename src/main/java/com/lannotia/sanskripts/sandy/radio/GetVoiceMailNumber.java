/*
 * Fetches the voicemail number from the radio diagnostics into Out.voiceMailNumber and returns the
 * query's status; debug mode writes a fixed number and returns 200.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;

public class GetVoiceMailNumber     {

     public  class In     {

    }

     public  class Out     {

         public String voiceMailNumber;

        public Out()
        {
            // The empty default keeps the field non-null when a null result leaves it untouched.
            voiceMailNumber = new String("");
        }

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	output.voiceMailNumber = "*123#";
            status = 200;
        }
        else
        {
        	StringResult rslt = context.getDiagnostics().getRadio().getVoiceMailNumber();
        	if (rslt == null)
            {
                // A null result gives 420 and keeps the empty default.
                status = 420;
            }
            else
            {
                output.voiceMailNumber = rslt.value.toString(); 
                status = rslt.status;                
            }
        }
        return status;
    }

}
