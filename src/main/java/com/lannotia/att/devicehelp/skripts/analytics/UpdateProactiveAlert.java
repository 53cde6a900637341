/*
 * Records acceptance of proactive alerts for the version in In as a ProActiveAlerts event, with
 * data 1.0 when accepted and 0.0 otherwise. ProactiveAlertStatus reads the same type and version
 * to decide whether to enable the proactive service. Debug mode writes nothing, and run returns
 * 200.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class UpdateProactiveAlert {

    public class In {
        public string version = new string();
        public boolean accepted;
    }

    public class Out {
    }

    public int run(IRuntimeContext ctx, In in, Out out) {

        if (ctx.isDebugEnabled() == false) {
            
            EventData ed = new EventData();
            ed.type = EventTypes.ProActiveAlerts;
            ed.id = in.version;
            ed.data = in.accepted ? 1.0 : 0.0;
            ed.time = System.currentTimeMillis();

            ctx.getAnalytics().traceEvent(ed, true);
	}

        return 200;
    }

}
