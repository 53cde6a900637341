/*
 * Reports a page visit to analytics through updateState with the page name and its key-value
 * pairs, returning the status from that call. In debug mode it returns 200 without sending. The
 * staging decision matches TrackFeedbackSubmit: staging is used only when the non-empty enrollment
 * anchor URL occurs inside In.stageUrl.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.string;

public class TrackPageVisit {
    
    public class In {
        public string page_name;
        public DataArray<KeyValuePair> pageValues = new DataArray<KeyValuePair>();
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
	    		// Without this check an empty anchor would match any stageUrl, since contains("")
	    		// is true for every string.
	    		if (stageDomain.length() > 0) {
		    		if (in.stageUrl.contains(stageDomain)) {
		    			useStaging = true;
		    		}
	    		}
	    	} catch (Exception e) {}
	    	SResult sresult = ctx.getAnalytics().updateState(in.page_name, in.pageValues, useStaging, in.domainId);
	    	status = sresult.status;
        }

        return status;
    }

}
