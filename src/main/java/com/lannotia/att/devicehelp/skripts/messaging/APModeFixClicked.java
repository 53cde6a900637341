/*
 * Stores the clicked flag under the cache key that Probe reads, unless debug mode is on; always
 * returns 200.
 */
package com.lannotia.att.devicehelp.skripts.messaging;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class APModeFixClicked {
	
	public class Out {                   
	}
	public class In {                    
		public boolean clicked;   
	}
	
	public int run (IRuntimeContext ctx, In in, Out out) {
		if(!ctx.isDebugEnabled()) {
			ctx.getCacheMap().put("ap.mode.fix.clicked", in.clicked);
		}
		
		return 200;
	}

}
