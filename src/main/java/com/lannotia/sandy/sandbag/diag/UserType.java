package com.lannotia.sandy.sandbag.diag;

/**
 * The type of the user if the device is multi-user or managed by someone else, otherwise is always owner of the device.
 */
public enum UserType {
    
    /**
     * The owner.
     */
    Owner,
    
    /**
     * The managed owner.
     */
    ManagedOwner,
    
    /**
     * The profile owner.
     */
    ProfileOwner,
    
    
    /**
     * The guest.
     */
    Guest,
    
    /**
     * The other.
     */
    Other;
    
    /**
     * Determines whether this instance is owner
     *
     * @return true if this instance is owner; otherwise false.
     */
    public boolean isOwner() {
        // ManagedOwner also counts as an owner, so code that tests isOwner treats both values
        // alike.
        return this == Owner || this == ManagedOwner;
    }
    
    /**
     * Determines whether this instance is work profile
     *
     * @return true if this instance is work profile; otherwise false.
     */
    public boolean isWorkProfile() {
        // Only ProfileOwner is a work profile. ManagedOwner is not, even though it counts as an
        // owner.
        return this == ProfileOwner;
    }
}
