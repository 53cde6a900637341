/*
 * Result wrapper that passes an empty DataArray of BulletinGroup to SResult, the type
 * getBulletinGroupList returns.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class BulletinGroupListResult extends SResult<DataArray<BulletinGroup>>
{
    public BulletinGroupListResult() {
        super(new DataArray<BulletinGroup>());
    }
}
