/*
 * Sends a feedback-submit action and its key-value data to analytics through updateAction, then
 * returns the status that call reports. In debug mode it returns 200 without sending. The staging
 * flag is true only when the enrollment anchor URL is non-empty and appears inside In.stageUrl.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.string;

public class TrackFeedbackSubmit {
    
    public class In {
        public DataArray<KeyValuePair> analyticsData = new DataArray<KeyValuePair>();
        public string eventAction = new string("");
        public String stageUrl;
        public String domainId;
    }

    public class Out {
    }

    public int run(IRuntimeContext ctx, In in, Out out) {

        int status;

        if (ctx.isDebugEnabled()) {
        	status = 200;
        } else {
	    	boolean useStaging = false;
	    	try {
	    		String stageDomain = ctx.getEnrollment().getAnchorUrl();
	    		// The length check matters because every string contains the empty string, so an
	    		// empty anchor would otherwise always select staging. For example, anchor "abc"
	    		// with stageUrl "xabcx" selects staging.
	    		if (stageDomain.length() > 0) {
		    		if (in.stageUrl.contains(stageDomain)) {
		    			useStaging = true;
		    		}
	    		}
	    	} catch (Exception e) {}
	    	SResult sresult = ctx.getAnalytics().updateAction(in.eventAction, in.analyticsData, useStaging, in.domainId);
	    	status = sresult.status;
        }

        return status;
    }

}
