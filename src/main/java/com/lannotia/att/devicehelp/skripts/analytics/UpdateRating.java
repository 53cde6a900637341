/*
 * Takes an article id and an integer rating but records neither: run does nothing in either debug
 * or normal mode and always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class UpdateRating {
    public class In {
        public string articleid = new string();
        public int rating;
    }
    
    public class Out {
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
        }
        return 200;
    }

}
