/*
 * Turns on haptic feedback through the diagnostics audio service and returns the status of that
 * call, or 200 in debug mode.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;

public class EnableHapticFeedback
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
            // The status is read directly from the result, so this path expects the audio service
            // to return a non-null result.
            SResultValue rslt =  context.getDiagnostics().getAudio().enableHapticFeedback();

            //TODO: Handle results properly
            status = rslt.status;
        }

        return status;
    }
}
