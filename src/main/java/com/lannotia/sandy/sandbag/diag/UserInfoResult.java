package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * This object holds user information from current device.
 */
public class UserInfoResult extends SResult<UserInfo> {

	   /**
     * Instantiates a new user info result with a default UserInfo.
     */
    public UserInfoResult() {
        // The default UserInfo has id and userHandle at -1 and every flag set to false.
        super(new UserInfo());
    }

}
