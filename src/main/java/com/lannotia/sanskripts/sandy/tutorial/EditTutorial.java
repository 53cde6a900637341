/*
 * Sends an edit request for a tutorial through the tutorial creator and copies its posted flag and
 * error text into the output. The creator's status becomes the return code.
 */
package com.lannotia.sanskripts.sandy.tutorial;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.genie.NewTutorialResult;
import com.lannotia.sandy.sandbag.string;

public class EditTutorial {

	public class In {
		public string tutorialUuid = new string();
	}

	public class Out {
		public boolean posted = true;
		public string postError = new string();
	}

	public int run(IRuntimeContext ctx, In in, Out out) {
		int rc = 200;

		if (!ctx.isDebugEnabled()) {
			// Passes the raw value held inside the wrapped UUID string.
			SResult<NewTutorialResult> rslt = ctx.getGenie().getNewTutorialCreator().editTutorial(in.tutorialUuid.value);
	
			out.posted = rslt.value.posted;
			out.postError = new string(rslt.value.postError);
			// Replaces the default 200 only when the request actually ran, that is, outside debug
			// mode.
			rc = rslt.status;
		}

		return rc;
	}
};
