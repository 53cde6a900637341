/*
 * Returns the enrollment info for the bundle whose numeric type code the caller passes, converted
 * through BundleType.getType; debug mode leaves an empty result. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.misc;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

public class GetBundleDetails {
	
	public class Out {                   
	        public BundleUpdateResult bundleDetails = new BundleUpdateResult();
	}
	public class In {                    
	        public int bundleType = 0;   
	    }

	public int run (IRuntimeContext ctx, In in, Out out) {        
		if(!ctx.isDebugEnabled()) {
			out.bundleDetails =  ctx.getEnrollment().getBundleInfo(IEnrollment.BundleType.getType(in.bundleType));
		}
		return 200; 
	}	 
}
