package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds information about other user account of the same device.
 */
public class UserInfoListResult extends SResult<DataArray<UserInfo>> {
	
	/**
     * Instantiates a new UserInfoListResult with an empty list.
     */
	 
	public UserInfoListResult() {
        // The empty list is built without a type argument and then accepted as a
        // DataArray<UserInfo>.
        super(new DataArray());
    }

}
