package com.lannotia.diagnostics.modules.data;

/**
 * Holds information regarding the type of user on the device.
 */
public enum UserType {
    /**
     * The default user that corresponds to the device's owner.
     */
    Owner,

    /**
     * The default user that corresponds to the device's owner in case of an
     * AndroidEnterprise device.
     */
    ManagedOwner,

    /**
     * An enterprise profile on an enterprise device.
     */
    ProfileOwner,

    /**
     * In case of a Guest.
     */
    Guest,

    /**
     * In case of restricted profiles or any other un-identified profile types.
     */
    Other;

    /**
     * Returns whether the specified user type is Owner or ManagedOwner.
     *
     * @return boolean status, true if the user is Owner or ManagedOwner, else false.
     */
    public boolean isOwner() {
        // ManagedOwner counts as an owner too, while ProfileOwner, Guest and Other never do.
        return this == Owner || this == ManagedOwner;
    }

    /**
     * Returns whether the specified user is a "WorkProfile" or not.
     *
     * @return boolean status, true if the user is a WorkProfile, else false.
     */
    public boolean isWorkProfile() {
        // Only ProfileOwner is a work profile, so ManagedOwner is an owner but not a work profile.
        return this == ProfileOwner;
    }

}
