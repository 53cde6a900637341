/*
 * A result holding one CdmaSignal, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class CdmaSignalResult extends SResult< CdmaSignal >
{
    public CdmaSignalResult()
    {
        super(new CdmaSignal());
    }
}
