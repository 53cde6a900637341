package com.lannotia.sandy.sandbag.diag;

import com.lannotia.sandy.sandbag.string;

/**
 * This object holds user information from current device.
 */
public class UserInfo {
	/**
	 * id and userHandle default to -1, so a default user cannot be mistaken for a real user, which
	 * has non-negative values. All flags start false.
	 */
	public UserInfo(){
		name =  new string();
		id = -1;
	    isEnabled = false;
	    isGuest = false;
	    isOwner = false;
	    isManagedProfile = false;
	    isRestricted = false;
	    userHandle = -1;
	}
	/**
	 * The given name reference is stored as is, so a null name stays null. isGuest comes after
	 * isRestricted here, unlike the field order, so check the argument order at call sites.
	 */
	public UserInfo(string name, int id, boolean isEnabled, boolean isOwner, boolean isManagedProfile, boolean isRestricted,
			boolean isGuest, int userHandle) {
		super();
		this.name = name;
		this.id = id;
		this.isEnabled = isEnabled;
		this.isOwner = isOwner;
		this.isManagedProfile = isManagedProfile;
		this.isRestricted = isRestricted;
		this.isGuest = isGuest;
		this.userHandle = userHandle;
	}
	 /**
     * The user name.
     */
    public string name ;

    /**
     * The id of the user, non-negative for any user. Otherwise normally -1.
     */
    public int id;

    /**
     * Flag if the user is enabled and usable, not set; not usable.
     */
    public boolean isEnabled;

    /**
     * Flag if this is a guest user.
     */
    public boolean isGuest ;

    /**
     * Flag if this is an owner, has less restrictions.
     */
    public boolean isOwner ;

    /**
     * Flag if this is a managed user, managed internal.
     */
    public boolean isManagedProfile;

    /**
     * Flag if this is restricted, has some restrictions.
     */
    public boolean isRestricted ;
    
    /**
     * The user handle of the user, non-negative for any user. Otherwise normally -1.
     */
    public int userHandle;
   
}
