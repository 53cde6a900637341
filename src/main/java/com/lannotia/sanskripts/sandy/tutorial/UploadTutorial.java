/*
 * Uploads an offline tutorial by UUID through the tutorial manager and reports failure as 420.
 */
package com.lannotia.sanskripts.sandy.tutorial;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class UploadTutorial {

	public class In {
		public String tutorialUuid = "";
	}

	public class Out {
	}


	public int run(IRuntimeContext ctx, In in, Out out) {
		int rc = 200;

		// The upload needs an enrolled device. When unenrolled or in debug mode, nothing is sent
		// and 200 is returned.
		if (!ctx.isDebugEnabled() && ctx.getEnrollment().getEnrollStatus().isEnrolled()) { 
			boolean br = ctx.getGenie().getSandyContext().getTutorialManager().uploadOfflineTutorial(in.tutorialUuid);

			if (!br) {
				rc = 420;
			}
		}
		return rc;
	}
};
