/*
 * A result holding one AppInfo, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class AppInfoResult extends SResult<AppInfo>
{
    public AppInfoResult()
    {
        super(new AppInfo());
    }
}
