/*
 * Requests one page of incident summaries from the bulletin service and returns the HTTP status,
 * replacing Out.list only when that status is 200.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.support.IncidentListResult;
import com.lannotia.sandy.sandbag.support.IncidentSummary;

// Returns the list of incidents if any
public class GetIncidentList {
    public class In {
        /**
         * When unset, recordcount is Java's default 0, like pgno and state.
         */
        public int recordcount;
        public int pgno = 0;
        public int state = 0;
    }

    public class Out {
        DataArray<IncidentSummary> list = new DataArray<IncidentSummary>();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            int ret = 200;
            // The arguments go in the order count, page, state, unlike the ticket list call, which
            // takes state first.
            IncidentListResult res = runtimeContext.getSupport().getBulletins().getIncidentList(args.recordcount, args.pgno, args.state);

            if (res.httpStatus == 200) {
                out.list = res.value;
            }
            ret = res.httpStatus;
            return ret;
        }
    }
}
