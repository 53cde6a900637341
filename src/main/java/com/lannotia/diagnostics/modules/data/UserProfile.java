package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlRoot;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

/**
 * Information regarding the user profiles on an Android device.
 */
@XmlSerializable
@XmlRoot("userprofile")
public class UserProfile implements ICompositeData {

    /**
     * The name of the Android user.
     */
    @SerializedName("username")
    @XmlElement(value = "username")
    public String userName = "";

    /**
     * The user id assigned to the user.
     */
    @SerializedName("userid")
    @XmlElement(value = "userid")
    public int userId = -1;

    /**
     * Boolean value that specifies whether the user is the owner or not.
     */
    @SerializedName("isowner")
    @XmlElement(value = "isowner")
    public boolean isOwner = false;

    /**
     * A Boolean value that specifies whether the user is a guest or not
     */
    @SerializedName("isguest")
    @XmlElement(value = "isguest")
    public boolean isGuest = false;

    /**
     * Represents the state of the current user's availability
     */
    @SerializedName("isenabled")
    @XmlElement(value = "isenabled")
    public boolean isEnabled = false;

    /**
     * User restriction status
     */
    @SerializedName("isrestricted")
    @XmlElement(value = "isrestricted")
    public boolean isRestricted = false;

    /**
     * Indicates whether the user is a managed profile or a normal user.
     */
    @SerializedName("ismanagedprofile")
    @XmlElement(value = "ismanagedprofile")
    public boolean isManagedProfile = false;

    /**
     * Indicates the handle of the current user.
     */
    @SerializedName("userhandle")
    @XmlElement(value = "userhandle")
    public int userHandle = -1;

    @Override
    public short getId() {
        // The id is 0x0131. UsersList uses the next id, 0x0132.
        return USER_PROFILE_INFO_ID;
    }

    /**
     * Returns an empty array, so none of the profile fields appear in the binary form.
     */
    @Override
    public byte[] convertToBinary() {
        return new byte[0];
    }

    /**
     * Binary input is ignored, so an unfilled profile keeps an empty name, a userId and userHandle
     * of -1, and every flag false.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }

}
