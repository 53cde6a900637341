/*
 * Works out whether the coach should be shown by querying the Coach event with the fixed id "1.0",
 * which UpdateCoachPresented writes. Out.showCoach becomes false only for a status-200 result
 * holding exactly 1.0; otherwise it is true. In debug mode no query runs and out is not touched.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class isCoachPresented {
    
    public class In {
    }
    
    public class Out {
        public boolean showCoach;
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            string id = new string();
            id.value = "1.0";
            // edResult.value is read only on status 200; any other status shows the coach.
            EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.Coach, id);
            if (edResult.status == 200) {
                EventData ed = edResult.value;
                if (Double.compare(ed.data, 1.0) == 0) { 
                    //True previously enabled
                    out.showCoach = new Boolean(false);
                } else {
                    out.showCoach = new Boolean(true);
                }
            } else {
                out.showCoach = new Boolean(true);
            }
            
        }
        return 200;
    }

}
