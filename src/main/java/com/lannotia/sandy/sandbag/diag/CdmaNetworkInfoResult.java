/*
 * A result holding one CdmaNetworkInfo, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class CdmaNetworkInfoResult extends SResult< CdmaNetworkInfo >
{
    public CdmaNetworkInfoResult()
    {
        super(new CdmaNetworkInfo());
    }
}
