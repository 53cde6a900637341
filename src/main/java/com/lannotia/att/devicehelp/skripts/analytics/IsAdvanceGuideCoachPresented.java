/*
 * Decides whether the advance guide coach should be shown by reading the AdvanceGuideCoach event
 * stored under the fixed id "1.0", which is the same type and id that
 * UpdateAdvanceGuideCoachPreseneted writes. run sets Out.showGuideCoach to false only when that
 * record comes back with status 200 and holds exactly 1.0. In debug mode nothing is queried and
 * out is left as it was passed in.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class IsAdvanceGuideCoachPresented {
    
    public class In {
    }
    
    public class Out {
        public boolean showGuideCoach;
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            string id = new string();
            id.value = "1.0";
            // edResult.value is read only on status 200; any other status goes to the else branch
            // and shows the coach.
            EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.AdvanceGuideCoach, id);
            if (edResult.status == 200) {
                EventData ed = edResult.value;
                if (Double.compare(ed.data, 1.0) == 0) { 
                    //True previously enabled
                    out.showGuideCoach= new Boolean(false);
                } else {
                    out.showGuideCoach= new Boolean(true);
                }
            } else {
                out.showGuideCoach= new Boolean(true);
            }           
        }
        return 200;
    }

}
