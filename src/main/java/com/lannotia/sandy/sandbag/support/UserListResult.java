/*
 * Result wrapper that passes an empty DataArray of User to SResult, the type getUserList returns.
 */
package com.lannotia.sandy.sandbag.support;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

public class UserListResult extends SResult<DataArray<User>>
{
    public UserListResult() {
        super(new DataArray<User>());
    }
}
