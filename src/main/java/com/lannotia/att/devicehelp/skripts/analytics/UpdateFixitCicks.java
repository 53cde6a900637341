/*
 * Accepts a fixit id but records nothing: run takes no action in either debug or normal mode and
 * always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;

public class UpdateFixitCicks {
    public class In {
        public string fixitid = new string();
    }
    
    public class Out {
    }
    
    public int run(IRuntimeContext ctx, In in, Out out) {
        if (ctx.isDebugEnabled() == false) {
        }
        return 200;
    }

}
