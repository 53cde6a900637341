/*
 * A result holding a list of AppInfo entries, starting from a new empty array.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class AppInfoListResult extends SResult< DataArray< AppInfo > >
{
    public AppInfoListResult()
    {
        super(new DataArray< AppInfo >());
    }
}
