/*
 * Posts a play request for a tutorial and copies the posted flag and error. When the request is
 * posted, it records the tutorial's rating with analytics, tagged as staging or not. Otherwise the
 * request's status becomes the return code.
 */
package com.lannotia.sanskripts.sandy.tutorial;

import android.util.Log;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.genie.PlayTutorialResult;
import com.lannotia.sandy.sandbag.string;

public class PlayTutorial {

	private static final String TAG = "PlayTutorial";

	public class In {
		public string tutorialUuid = new string();
		public boolean asynchronous = true; // if false, the play request is made synchronously.
		public String domainId;
		public String stageUrl;
		public DataArray<KeyValuePair> analyticsData = new DataArray<KeyValuePair>();
	}

	public class Out {
		public boolean posted = true;
		public string postError = new string();
	}

	public int run(IRuntimeContext ctx, In in, Out out) {
		int rc = 200;

		if (!ctx.isDebugEnabled()) {
			SResult<PlayTutorialResult> result = ctx.getGenie().getTutorialPlayer().postPlayRequest(in.tutorialUuid.value, in.asynchronous);
			out.posted = result.value.posted;
			out.postError = new string(result.value.postError);
			// The title lookup and the analytics update happen only on success. A failed post
			// skips both and returns the result's status.
			if (result.value.posted) {
				string name = ctx.getGenie().getGuideTitle(in.tutorialUuid);

				string newRatingValue = new string(Integer.toString(result.value.rating));
				
				// determine if we are in a staging environment
				boolean isStaging = false;
				
				// Any exception here, such as a null `stageUrl` or anchor, leaves `isStaging`
				// false.
				try {
           			String anchor = ctx.getEnrollment().getAnchorUrl();
			
           			if (anchor.length() > 0 &&
               				in.stageUrl.contains(anchor)) {
						isStaging = true;
					}
				} catch (Exception e) {
					// ignore
				}
				
				
				
				// A missing title skips logging and analytics but still returns 200.
				if (name != null) {
					Log.d(TAG, "Tutorial '" + name.value + "' has rating: " + newRatingValue.value);
					ctx.getAnalytics().updateGuideAction(name, new string(""), newRatingValue, in.analyticsData,isStaging,in.domainId);
				}
			} else {
				rc = result.status;
			}
		}

		return rc;
	}
};
