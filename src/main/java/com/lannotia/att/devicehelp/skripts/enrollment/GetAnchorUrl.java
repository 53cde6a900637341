/*
 * Copies the anchor URL from the enrollment service into Out. In debug mode anchorUrl stays null,
 * and run always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.enrollment;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class GetAnchorUrl {
	public class Out {
		public String anchorUrl;
	}
	
	public class In {
		
	}
	
	public int run(IRuntimeContext context, In input, Out output) {

		if(!context.isDebugEnabled()) {
			output.anchorUrl = context.getEnrollment().getAnchorUrl();
		}

		return 200;
	}
}
