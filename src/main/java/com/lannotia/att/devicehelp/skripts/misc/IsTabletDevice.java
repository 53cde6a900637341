/*
 * Outside debug mode, copies the interactive layer's tablet check result into the output; debug
 * mode leaves a new empty BooleanResult. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.misc;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;

public class IsTabletDevice {
	
	public class Out {                   
	        public BooleanResult tabletDevice = new BooleanResult();
	}
	public class In {                    
	    }
	
	public int run (IRuntimeContext ctx, In in, Out out) {
		
		if(!ctx.isDebugEnabled()) {
			out.tabletDevice = ctx.getInteractive().isTabletDevice();
		}
		
		return 200;
	}

}
