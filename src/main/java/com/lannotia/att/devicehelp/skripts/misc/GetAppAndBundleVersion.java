/*
 * Fills one AppAndBundleVersion with the app version string and the C and D bundle versions from
 * enrollment, read in turn. In debug mode the output keeps its default values. Always returns 200.
 */
package com.lannotia.att.devicehelp.skripts.misc;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.enrollment.AppAndBundleVersion;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdate;
import com.lannotia.sandy.sandbag.enrollment.BundleUpdateResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;

public class GetAppAndBundleVersion {

    public class Out {
	public AppAndBundleVersion appAndBundleVersion = new AppAndBundleVersion ();	
    }
    public class In {      
    }
    
    public int run (IRuntimeContext ctx, In in, Out out) {
		
	if(!ctx.isDebugEnabled()) {
	    //app version
	     out.appAndBundleVersion.appVersion =ctx.getInteractive().getAppVersion().tostring();

	     //c bundle version
	     BundleUpdateResult cBundleRes = ctx.getEnrollment().getBundleInfo(IEnrollment.BundleType.C_BUNDLE);
	     // Only each bundle's bundleVersion is kept; the result status is not copied into the
	     // output.
	     out.appAndBundleVersion.cBundleVersion = cBundleRes.value.bundleVersion;
	     
	     //d bundle version
	    BundleUpdateResult dBundleRes = ctx.getEnrollment().getBundleInfo(IEnrollment.BundleType.D_BUNDLE);
	    out.appAndBundleVersion.dBundleVersion = dBundleRes.value.bundleVersion;
	}
		    
	return 200;
    }//run()
 }
