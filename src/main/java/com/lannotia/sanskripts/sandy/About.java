/*
 * Copies the runtime context's about key/value pairs into the output and reports status 200; the
 * input carries no fields.
 */
package com.lannotia.sanskripts.sandy;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.IRuntimeContext;
import com.lannotia.sandy.sandbag.KeyValuePair;

public class About
{
    public class Out
    {
        DataArray<KeyValuePair> aboutValues = new DataArray<KeyValuePair>();
    }

    public class In
    {

    }

    public int run(IRuntimeContext context, In input, Out output)
    {
        // This replaces the preallocated array with the one from the context rather than filling
        // it.
        output.aboutValues = context.getAboutValues();
        return 200;
    }
}
