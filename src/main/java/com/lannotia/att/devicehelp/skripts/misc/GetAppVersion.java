/*
 * Outside debug mode, replaces the output with the interactive layer's app version result, status
 * included; debug mode leaves an empty StringResult. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.misc;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.StringResult;

public class GetAppVersion {

    public class Out {
	public StringResult appVersion = new StringResult ();	
    }
    public class In {      
    }
    
    public int run (IRuntimeContext ctx, In in, Out out) {
		
	if(!ctx.isDebugEnabled()) {
	    //GetAppVersion
		out.appVersion =ctx.getInteractive().getAppVersion();
	}
		    
	return 200;
    }//run()
}//GetAppVersion
