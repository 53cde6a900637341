/*
 * A result holding one Clock, created with a new default instance.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class ClockResult extends SResult<Clock>
{
    public ClockResult()
    {
        super(new Clock());
    }
}
