/*
 * Reports whether haptic feedback is on, and debug mode reports it as on. With no audio module the
 * run returns 404, and any other failing status becomes 420.
 */
package com.lannotia.att.devicehelp.skripts.battery;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IAudio;

public class IsHapticFeedbackEnabled {

	public class In {

	}

	public class Out {
		public boolean enabled = false;
	}

	public int run(IRuntimeContext ctx, In in , Out out) {
		if (true == ctx.isDebugEnabled()) {
			out.enabled = true;
			return 200;
		}
		IAudio audio =  ctx.getDiagnostics().getAudio();
		if (audio == null)
			return 404;
		BooleanResult rslt = audio.isHapticFeedbackEnabled();
		out.enabled = rslt.value;
		return rslt.status == 200 ? 200 : 420;
	}

}
