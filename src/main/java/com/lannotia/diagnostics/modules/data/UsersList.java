package com.lannotia.diagnostics.modules.data;

import com.lannotia.core.xml.annotations.XmlElement;
import com.lannotia.core.xml.annotations.XmlSerializable;
import com.lannotia.diagnostics.messages.data.ICompositeData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds information regarding all the users present on an Android device.
 */
public class UsersList implements ICompositeData {

    @Override
    public short getId() {
        // This id, 0x0132, follows UserProfile's 0x0131.
        return USERS_LIST_ID;
    }

    /**
     * List of users in the device.
     */
    @SerializedName("users")
    @XmlElement(value = "users")
    public List<UserInfo> users = new ArrayList<UserInfo>();

    @Override
    public byte[] convertToBinary() {
        // Returns an empty array, so no user entries appear in the binary form.
        return new byte[0];
    }

    /**
     * Binary input is ignored, so users stays the empty list it starts as and is not null unless
     * the field is reassigned.
     */
    @Override
    public void parseAsBinary(final byte[] bytes, final int offset) {

    }

    /**
     * Holds the same fields as UserProfile, except that serialnumber takes the place of
     * userHandle. Unfilled entries keep an empty name, ids of -1 and false flags.
     */
    @XmlSerializable
    public static class UserInfo {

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
         * Indicates whether the user is a managed profile or normal user.
         */
        @SerializedName("ismanagedprofile")
        @XmlElement(value = "ismanagedprofile")
        public boolean isManagedProfile = false;

        /**
         * The serial number of the user.
         */
        @SerializedName("serialnumber")
        @XmlElement(value = "serialnumber")
        public int serialnumber = -1;

    }
}
