/*
 * Reads whether proactive alerts were accepted for the version in In, sets Out.enable from that,
 * and passes the result to the interactive proactive service. It pairs with UpdateProactiveAlert,
 * which writes ProActiveAlerts events keyed by version. Debug mode skips both the query and the
 * service call.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class ProactiveAlertStatus {
    public class In {
        public string version = new string();
    }
    
    public class Out {
        public boolean enable;
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            
            EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.ProActiveAlerts, in.version);
            if (edResult.status == 200) {
                EventData ed = edResult.value;
                // Only a stored value of exactly 1.0 enables; a stored 0.0 or a non-200 query
                // gives false.
                if (Double.compare(ed.data, 1.0) == 0) { 
                    //True previously accepted
                    out.enable= new Boolean(true);
                } else {
                    out.enable= new Boolean(false);
                }
            } else {
                out.enable= new Boolean(false);
            }
            
            // This runs after every branch above has assigned out.enable, so the service always
            // receives the value just computed.
            ctx.getInteractive().StartProactiveService(out.enable);
            
        }
        return 200;
    }

}
