package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.App;
import com.lannotia.sandy.sandbag.diag.AppListResult;
import com.lannotia.sandy.sandbag.diag.IApplication;
import com.lannotia.sandy.sandbag.diag.UnusedAppsDetails;
import com.lannotia.sandy.sandbag.diag.UnusedAppsResult;

import java.util.ArrayList;

/**
 * Splits apps into less frequent apps and the rest, with a size total for each group. A failed
 * app list query gives 420.
 */
public class GetUnusedApps 
{
    public class Out {
        public UnusedAppsResult result = new UnusedAppsResult();
    }

	public class In {
        /* Filter the apps that are used for the last X days. */
        public int days = 90;
    }
    /**
    *
    * GetUnusedApps
    * @param context IRuntimeContext
    * @param input In
    * @param output Out
    * @return 
    * 		
    *		1. On Success, 					Values 	
    *       200 -> Success
    *      	420 -> Failure
    *****************************************************/
    
    public int run(IRuntimeContext context, In input, Out output)
    {
        int result = 200; //give success by default

        if (context.isDebugEnabled()) {

        } else {
            IApplication application = context.getDiagnostics().getApplication();

            // days defaults to 90 and is passed unchanged.
            AppListResult rslt = application.getUnusedAppAndAllApps(input.days);
            if (rslt.status != 200) {
                return 420;
            }

            DataArray<App> applist = rslt.value;
            UnusedAppsDetails details = new UnusedAppsDetails();
            details.unusedAppsList = new ArrayList<App>();
            details.allAppsList = new ArrayList<App>();
            details.totalSizeOfAllApps = 0;
            details.totalSizeOfUnusedApps = 0;

            // Each app lands in exactly one list, so allAppsList and totalSizeOfAllApps leave out
            // the less frequent apps.
            for (App app : applist) {
                /* Let's put the apps to the respective lists */
                if (app.isLessFrequent) {
                    details.unusedAppsList.add(app);
                    // Example: two less frequent apps of 50 and 30 give totalSizeOfUnusedApps 80.
                    details.totalSizeOfUnusedApps = details.totalSizeOfUnusedApps + app.totalAppSize;
                } else {
                    details.allAppsList.add(app);
                    details.totalSizeOfAllApps = details.totalSizeOfAllApps + app.totalAppSize;
                }
            }
            output.result.value = details;

        }
        return result;
    }
}
