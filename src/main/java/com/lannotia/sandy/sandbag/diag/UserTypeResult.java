package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.SResult;

/**
 * The type of the user if the device is multi-user or managed by someone else, otherwise is always owner of the device.
 */
public class UserTypeResult extends SResult<UserType> {

	/**
     * Instantiates a new user type result with type Other.
     */
	public UserTypeResult() {
        // Starts as Other, so an unfilled result answers false to both isOwner and isWorkProfile.
        super(UserType.Other);
    }
}
