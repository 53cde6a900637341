/*
 * Reads the work profile state. If it is not configured and not one of the three excluded states,
 * an agent package must be installed before a tutorial is posted to configure the profile. When
 * the agent is missing, the com.android.vending package must exist; a tutorial chosen by that
 * package's version is posted and the agent is looked up again. The last state read is left in Out
 * and a numeric code is returned.
 */
package com.lannotia.sanskripts.sandy.work;

import com.lannotia.core.utils.StringUtils;
import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.diag.AppInfoResult;
import com.lannotia.sandy.sandbag.diag.WorkProfileInfoResult;
import com.lannotia.sandy.sandbag.genie.PlayTutorialResult;
import com.lannotia.sandy.sandbag.string;

/**
 * Makes sure the Google device policy controller is installed on the current user,
 * installing it through the Play Store if needed, and then enrolls a work profile.
 */
public class GoogleAppsWorkProfileProvision {

    public class In {

    }

    public class Out {

        WorkProfileInfoResult result = new WorkProfileInfoResult();

    }

    public int run(IRuntimeContext context, In input, Out output) {

        // 400 survives only when the first read reports one of the three excluded states.
        int ret = 400;
        if ( context.isDebugEnabled() ) {
            ret = 200;
            return ret;
        }

        output.result = context.getDiagnostics().getUser().getWorkProfileInfo();
        if (output.result.value == com.lannotia.sandy.sandbag.diag.WorkProfileInfo.CONFIGURED) {
            ret = 200;
        } else if ( output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.NOT_SUPPORTED_DEVICE &&
                output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.NOT_ABLE_CONFIGURE &&
                output.result.value != com.lannotia.sandy.sandbag.diag.WorkProfileInfo.INFORMATION_NOT_RETRIEVBLE ) {

            Bool isGoogleDpcAvailable = Bool.False;
            string googleDpc = new string("com.google.android.apps.enterprise.dmagent");
            AppInfoResult googleDpcExists = context.getDiagnostics().getApplication().isAppExists(googleDpc);
            // A lookup counts as a match only when the returned name is valid and equals the
            // requested package name exactly, since compareTo is case-sensitive.
            if ( StringUtils.isValid(googleDpcExists.value.name.value) &&
                    googleDpcExists.value.name.value.compareTo(googleDpc.value) == 0) {
                isGoogleDpcAvailable = Bool.True;
            } else {

               AppInfoResult playStoreApp = context.getDiagnostics().getApplication().isAppExists(new string("com.android.vending"));
               if ( StringUtils.isValid(playStoreApp.value.name.value)) {
                   SResult<PlayTutorialResult> result = null;
                   // Only this one version string, compared ignoring case, selects the first
                   // tutorial; every other version string gets the second.
                   if ( playStoreApp.value.version.value.equalsIgnoreCase("5.10.30")) {
                       result = context.getGenie().getTutorialPlayer().postPlayRequest(
                               "f7644e63-973a-4487-8d9e-ea20c179f116", false);
                   }   else {
                       result = context.getGenie().getTutorialPlayer().postPlayRequest(
                               "bd355ef6-11aa-4e17-9150-69bd74965911", false);
                   }

                   // Each failure in this install branch returns 408 directly, so output still
                   // holds the state from the first read.
                   if ( result.value.posted ) {
                       googleDpcExists = context.getDiagnostics()
                               .getApplication().isAppExists(googleDpc);
                       if ( googleDpcExists.value.name.value != null &&
                               googleDpcExists.value.name.value.compareTo(googleDpc.value) == 0) {
                           isGoogleDpcAvailable = Bool.True;
                       } else {
                           return 408;
                       }
                   } else {
                       return 408;
                   }

               } else {
                   return 420; // Play Store is not present on the device
               }

            }

            if ( isGoogleDpcAvailable == Bool.True ) {

                // Reached with the agent present, either found at first or installed just now. A
                // posted request is followed by a re-read: configured gives 200, anything else
                // 420; a request that was not posted gives 408.
                SResult<PlayTutorialResult> result = context.getGenie().getTutorialPlayer().postPlayRequest(
                        "15982492-4199-48a7-85c5-41ccba5905b5", false);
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

            } else {
                ret = 200;
            }
        }

        return ret;
    }

}
