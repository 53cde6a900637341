package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.NumericResult;

public class UninstallUnusedApps {
    public class In {
        public int count = 0;
        public int days = 90;
    }

    public class Out {
        public NumericResult count = new NumericResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if (context.isDebugEnabled()) {
            return 200;
        }

        // Marked before the uninstall runs, so it stays set even if the uninstall fails.
        context.getCacheMap().put("unused.apps.clean.fix.clicked", true);
        // output.count keeps the call's result even when its status isn't 200.
        output.count = context.getDiagnostics().getStorage().uninstallAppsByFrequency(false, input.days, input.count);
        if (output.count.status != 200) {
            return 420;
        }

        return 200;
    }
}
