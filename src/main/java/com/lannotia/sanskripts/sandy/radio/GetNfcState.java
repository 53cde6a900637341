/*
 * Reports whether NFC is enabled into Out.enabled and returns the query's status; debug mode
 * leaves enabled at false and returns 200.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetNfcState     
{

     public  class In
    {

    }

     public  class Out     
    {
         public boolean enabled;
      
    }

    public  int run(IRuntimeContext context , In input , Out output) {

        int status;
        if (context.isDebugEnabled())
        {
        	status = 200;
        }
        else
        {
        	BooleanResult result = context.getDiagnostics().getNfc().isNfcEnabled();  
        	// The value is copied whatever status the query returns.
        	output.enabled = result.value;
            status = result.status;
        }
        return status;
    }

}
