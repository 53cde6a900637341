/*
 * This holds a list of CpuInfo entries rather than a single one, and is built exactly like
 * CpuInfoListResult.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class CpuInfoResult extends SResult< DataArray< CpuInfo > >
{
    public CpuInfoResult()
    {
        super(new DataArray< CpuInfo >());
    }
}
