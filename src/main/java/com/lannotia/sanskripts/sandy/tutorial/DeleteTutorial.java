/*
 * Deletes an offline tutorial by UUID through the tutorial manager and reports failure as 420.
 */
package com.lannotia.sanskripts.sandy.tutorial;

import com.lannotia.sandy.sandbag.IRuntimeContext;

public class DeleteTutorial {

	public class In {
		public String tutorialUuid = "";
	}

	public class Out {
	}


	public int run(IRuntimeContext ctx, In in, Out out) {
		int rc = 200;

		if (!ctx.isDebugEnabled()) {
			boolean br = ctx.getGenie().getSandyContext().getTutorialManager().deleteOfflineTutorial(in.tutorialUuid);

			if (!br) {
				// 420 when the manager reports false. Debug mode skips the delete and leaves 200.
				rc = 420;
			}
		}
		return rc;
	}
};
