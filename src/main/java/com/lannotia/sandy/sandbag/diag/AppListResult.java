/*
 * A result holding a new, empty list of App entries; AppFreqListResult extends it.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class AppListResult extends SResult< DataArray< App > >
{
    public AppListResult()
    {
        super(new DataArray< App >());
    }
}
