/*
 * A result holding one ApnRecord, created with a new default record.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

public class ApnRecordResult extends SResult< ApnRecord >
{
    public ApnRecordResult()
    {
        super(new ApnRecord());
    }
}
