/*
 * Decides whether the terms screen must be shown for the version in In. Out.enable is false only
 * when an Acceptance event holding exactly 1.0 is stored for that version, as
 * UpdateTermsConditions writes on acceptance. Before querying, it resets three skip-clicked flags
 * in the shared cache map to false, so each run outside debug mode starts with them cleared.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class ShowTermsConditions {

    public class In {
        public string version = new string();;
    }

    public class Out {
        public boolean enable;
    }

    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
            
            // These three puts happen before the query and regardless of its result.
            ctx.getCacheMap().put("cache.clean.skip.clicked", new Boolean(false));
            ctx.getCacheMap().put("unused.apps.clean.skip.clicked", new Boolean(false));
            ctx.getCacheMap().put("old.media.clean.skip.clicked", new Boolean(false));
            
            EventDataResult edResult = ctx.getAnalytics().queryEventData(EventTypes.Acceptance, in.version);
            if (edResult.status == 200) {
                EventData ed = edResult.value;
                if (Double.compare(ed.data, 1.0) == 0) { 
                    //True previously accepted
                    out.enable= new Boolean(false);
                } else {
                    out.enable= new Boolean(true);
                }
            } else {
                // A non-200 query, for example one for a version never recorded, shows the terms.
                out.enable= new Boolean(true);
            }
            
        }
        return 200;
    }

}
