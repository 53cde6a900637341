/*
 * Turns off haptic feedback through the diagnostics audio service and returns that call's status,
 * or 200 in debug mode.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class DisableHapticFeedback
{
    public class Out
    {

    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
            status = 200;
        else
        {
            // A null result from the audio service is reported as status 420 instead of being
            // dereferenced.
            SResultValue rslt =  context.getDiagnostics().getAudio().disableHapticFeedback();

            //TODO: Handle results properly

            if (rslt == null)
                status = 420;
            else
                status = rslt.status;
        }

        return status;
    }
}
