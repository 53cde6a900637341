/*
 * Outside debug mode, replaces the output with the app build type result from the interactive
 * layer; debug mode leaves a new empty NumericResult. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.misc;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

public class GetBuildConfig {

    public class Out {
	public NumericResult buildType = new NumericResult ();	
    }
    public class In {      
    }
    
    public int run (IRuntimeContext ctx, In in, Out out) {
		
	if(!ctx.isDebugEnabled()) {
	    //GetBuildConfig
		out.buildType =ctx.getInteractive().getAppBuildType();
	}
		    
	return 200;
    }//run()
}//GetBuildConfig
