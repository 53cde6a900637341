/*
 * Reads the current user's work profile state. If the state is neither configured nor one of three
 * excluded states (unsupported device, cannot configure, not retrievable), it posts a guided
 * tutorial and reads the state again. It returns a numeric code and leaves the last state it read
 * in the Out holder. In carries nothing, and in debug mode nothing is read.
 */
package com.lannotia.sanskripts.sandy.work;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.diag.WorkProfileInfoResult;
import com.lannotia.sandy.sandbag.genie.PlayTutorialResult;

/**
 * Debloats the Work profile partition from the device.
 */
public class DisableWorkProfile {

    public class In {

    }

    public class Out {

        WorkProfileInfoResult   result = new WorkProfileInfoResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {

        // 400 is kept only when the first read reports one of the three excluded states, because
        // every other path overwrites it.
        int ret = 400;
        if ( context.isDebugEnabled() ) {
            ret = 200;
            return ret;
        }

        output.result = context.getDiagnostics().getUser().getWorkProfileInfo();
        if ( output.result.value == com.lannotia.sandy.sandbag.diag.WorkProfileInfo.CONFIGURED ) {
            ret = 200;
        }  else if (output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.NOT_SUPPORTED_DEVICE &&
            output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.NOT_ABLE_CONFIGURE &&
                output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.INFORMATION_NOT_RETRIEVBLE) {


            SResult<PlayTutorialResult> result = context.getGenie().getTutorialPlayer().postPlayRequest("fbdc3b12-80c4-4001-b9bb-262bd693b0dd",
                    false);
            // After a posted request the state is read once more: configured gives 200 and
            // anything else gives 420. A request that was not posted gives 408 and leaves the
            // first read in output.
            if ( result.value.posted ) {
                output.result = context.getDiagnostics().getUser().getWorkProfileInfo();
                if ( output.result.value == com.lannotia.sandy.sandbag.diag.WorkProfileInfo.CONFIGURED ) {
                    ret = 200;
                } else {
                    ret = 420;
                }

            } else {
                ret = 408;
            }


        }

        return ret;
    }

}
