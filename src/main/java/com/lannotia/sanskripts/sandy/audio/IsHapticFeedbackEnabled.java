/*
 * Reports whether haptic feedback is enabled, reading both the flag and the status from the
 * diagnostics audio service, or returning true with 200 in debug mode. If the audio service is
 * absent, enabled stays false and 404 is returned.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IAudio;

public class IsHapticFeedbackEnabled
{
    public class Out
    {
        public boolean enabled = false;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (context.isDebugEnabled())
        {
            status = 200;
            output.enabled = true;
        }
        else
        {
            IAudio audio = context.getDiagnostics().getAudio();
            if (audio != null)
            {
                BooleanResult rslt = audio.isHapticFeedbackEnabled();
                // Value and status come from the same result, so a failing call returns its own
                // status along with whatever value that result holds.
                output.enabled = rslt.value;
                status = rslt.status;
            }
            else
            {
                status = 404;
            }
        }

        return status;
    }
}
