/*
 * Reports whether display auto-rotation is on, along with the status of the diagnostics query. In
 * debug mode no query is made, enabled stays false and 200 is returned.
 */
package com.lannotia.sanskripts.sandy.display;

import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.diag.IDisplaySettings;

public class IsAutoRotateEnabled {

	public class In
    {

    }

    public class Out
    {
        public boolean enabled = false;
    }

	public int run(IRuntimeContext context, In input, Out output)
    {
        int status;
        if (context.isDebugEnabled()) {
            status = 200;
        } else {
            IDisplaySettings displaySettings = context.getDiagnostics().getDisplaySettings();
            BooleanResult rslt = displaySettings.isAutoRotateEnabled();
            // Unboxes the result's Boolean value into the primitive output flag.
            output.enabled = rslt.value.booleanValue();
            status = rslt.status;
        }
        return status;
    }

}
