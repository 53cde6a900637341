/*
 * Runs the audio service's speaker test and marks it passed when the test returns status 200; that
 * status is also the return code. Debug mode returns 200 with passed left false.
 */
package com.lannotia.sanskripts.sandy.audio;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.IAudio;

public class RunSpeakerTest
{
    public class Out
    {
        public boolean passed = false;
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        int status = 200;

        if (!context.isDebugEnabled())
        {
            IAudio audio = context.getDiagnostics().getAudio();
            // Without an audio service the test is not run, passed stays false and the status is
            // 404.
            if (audio != null)
            {
                SResultValue rslt = audio.doSpeakerTest();

                // Only exactly 200 counts as a pass; another success-range code such as 204 leaves
                // passed false.
                if (rslt.status == 200)
                {
                    output.passed = true;
                }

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
