/*
 * A result holding one ApnSettings, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class ApnSettingsResult extends SResult< ApnSettings >
{
    public ApnSettingsResult()
    {
        super(new ApnSettings());
    }
}
