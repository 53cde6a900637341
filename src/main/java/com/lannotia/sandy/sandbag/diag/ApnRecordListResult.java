/*
 * A result holding a list of APN records, starting from a new empty array.
 */
package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class ApnRecordListResult extends SResult<DataArray<ApnRecord>>
{
    public ApnRecordListResult()
    {
        super(new DataArray<ApnRecord>());
    }
}
