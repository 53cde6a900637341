/*
 * A result holding a list of CpuInfo entries, starting from a new empty array.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class CpuInfoListResult extends SResult< DataArray< CpuInfo > >
{
    public CpuInfoListResult()
    {
        super(new DataArray< CpuInfo >());
    }
}
