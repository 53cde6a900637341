/*
 * Records terms acceptance for the version in In as an Acceptance event, which ShowTermsConditions
 * queries by the same version. Outside debug mode it also refreshes device info through
 * enrollment, but only after recording an acceptance.
 */
package com.lannotia.att.devicehelp.skripts.analytics;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.string;

public class UpdateTermsConditions {

    public class In {
        public string version = new string();
        public boolean accepted;
    }

    public class Out {
    }

	public int run(IRuntimeContext ctx, In in, Out out) {

		if (ctx.isDebugEnabled() == false) {
			EventData ed = new EventData();
			ed.type = EventTypes.Acceptance;
			ed.id = in.version;
			ed.data = in.accepted ? 1.0 : 0.0;
			ed.time = System.currentTimeMillis();
			ctx.getAnalytics().traceEvent(ed, true);
			// The event is traced before this check, for both true and false, so a refusal is
			// recorded too.
			if (in.accepted) {
				ctx.getEnrollment().updateDevInfo();
			}
		}

		return 200;

	}
}
