/*
 * Fetches one incident by id from the runtime's bulletin service and returns the service's HTTP
 * status, copying the incident into Out only on success.
 */
package com.lannotia.sanskripts.sandy.support;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.sandy.sandbag.support.Incident;
import com.lannotia.sandy.sandbag.support.IncidentResult;

public class GetIncidentInfo {
    public class In {
        public string incidentId = new string();
    }

    public class Out {
        /**
         * Starts as an empty Incident, and a debug run or failed lookup leaves that default in
         * place.
         */
        Incident incident = new Incident();
    }

    public int run(IRuntimeContext runtimeContext, In args, Out out) {
        if (runtimeContext.isDebugEnabled()) {
            return 200;
        } else {
            int ret = 0;
            IncidentResult res = runtimeContext.getSupport().getBulletins().getIncident(args.incidentId);
            if (res.httpStatus == 200) {
                out.incident = res.value;
            }
            ret = res.httpStatus;
            return ret;
        }
    }
}
