/*
 * Records a FixTime event for the fix id in In, with data 1.0 when fixState is true and 0.0 when
 * it is false, stamped with the current time. Debug mode writes nothing, and run returns 200 in
 * both cases.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class UpdateFixTime {
    public class In {
        public string fixId = new string();
        public boolean fixState;
    }
    
    public class Out {
        public boolean enable;
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            
            EventData ed = new EventData();
            ed.type = EventTypes.FixTime;
            ed.id = in.fixId;
            ed.data = in.fixState ? 1.0 : 0.0;
            // The timestamp is wall-clock milliseconds since the epoch, from
            // System.currentTimeMillis.
            ed.time = System.currentTimeMillis();
            
            ctx.getAnalytics().traceEvent(ed, true);
        }
        return 200;
    }

}
