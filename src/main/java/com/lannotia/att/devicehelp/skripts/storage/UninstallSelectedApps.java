package com.lannotia.att.devicehelp.skripts.storage;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.diag.App;

public class UninstallSelectedApps {
    public class In {
        public DataArray<App> apps = new DataArray<App>();
    }

    public class Out {
        KeyValueArrayResult result = new KeyValueArrayResult();
    }

    public int run(IRuntimeContext context, In input, Out output) {
        if (context.isDebugEnabled()) {
            return 200;
        }

        // The result is stored before the status check, so output carries it even when 420 is
        // returned. In debug mode it stays the empty default.
        output.result = context.getDiagnostics().getApplication().uninstlallApps(input.apps);

        if (output.result.status != 200) {
            return 420;
        }
        return 200;
    }
}
