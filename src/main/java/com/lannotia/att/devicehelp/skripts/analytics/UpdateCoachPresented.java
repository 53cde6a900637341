/*
 * Records whether the coach was presented as a Coach event under id "1.0"; isCoachPresented reads
 * that same type and id to decide whether to show it again. run returns 200 and writes nothing in
 * debug mode.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class UpdateCoachPresented {
    
    public class In {
        public boolean isPresented;
    }

    public class Out {
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {

        if (ctx.isDebugEnabled() == false) {
            
            
        	string id = new string();
        	id.value = "1.0";
            EventData ed = new EventData();
            ed.type = EventTypes.Coach;
            ed.id = id;
            // The value is 1.0 when presented and 0.0 otherwise, matching the exact 1.0 test on
            // the query side.
            ed.data = in.isPresented ? 1.0 : 0.0;
            ed.time = System.currentTimeMillis();
            
            ctx.getAnalytics().traceEvent(ed, true);
        }
        return 200;
    }
}
