/*
 * Reports whether a dial tone is present into Out.dialtoneStatus and returns 200 on both paths; in
 * debug mode the flag is a random boolean rather than a diagnostics reading.
 */
package com.lannotia.sanskripts.sandy.radio;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class Dialtone     {

    

     public  class In     {

    }

     public class Out     {

        public boolean dialtoneStatus;

    }

    public  int run(IRuntimeContext context , In input , Out output) {

        if (context.isDebugEnabled())
        {
        	output.dialtoneStatus = context.getMath().getRandomBool();
        	
        }
        else
        {
        	BooleanResult  bIsDialTonePresent = context.getDiagnostics().getPhone().isDialtonePresent();
        	// Only the value is copied; the result's own status does not change the returned 200.
        	output.dialtoneStatus = bIsDialTonePresent.value;
        	
        }

        return 200;
    }

}
