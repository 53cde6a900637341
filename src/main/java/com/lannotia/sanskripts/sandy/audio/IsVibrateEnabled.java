/*
 * Queries the audio service's vibrate state but returns only the call's status; the output has no
 * fields to carry the vibrate flag itself.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class IsVibrateEnabled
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
            // A null result maps to status 420 instead of being dereferenced.
            SResultValue rslt =  context.getDiagnostics().getAudio().isVibrateEnabled();

            //TODO: Handle results properly

            if (rslt == null)
                status = 420;
            else
                status = rslt.status;
        }

        return status;
    }
}
