/*
 * A result holding one CpuCore, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class CpuCoreInfoResult extends SResult< CpuCore >
{
    public CpuCoreInfoResult()
    {
        super(new CpuCore());
    }
}
