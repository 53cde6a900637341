/*
 * Decides whether the guide coach should be shown by querying the GuideCoach event under the fixed
 * id "1.0", the record that UpdateGuideCoachPreseneted writes. Out.showGuideCoach is false only
 * for a status-200 result holding exactly 1.0, and true in every other case. In debug mode no
 * query runs and out is not touched.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class IsGuideCoachPresented {
    
    public class In {
    }
    
    public class Out {
        public boolean showGuideCoach;
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            string id = new string();
            id.value = "1.0";
            EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.GuideCoach, id);
            if (edResult.status == 200) {
                EventData ed = edResult.value;
                // Double.compare is an exact match, so a stored 0.0 (written when isPresented was
                // false) gives true here.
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
