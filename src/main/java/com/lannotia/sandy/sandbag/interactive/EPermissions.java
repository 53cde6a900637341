/*
 * Maps internal permission codes to Android permission names and looks them up by either one,
 * returning NONE when nothing matches.
 */
package com.lannotia.sandy.sandbag.interactive;

public enum EPermissions {
        NONE(0, ""),
        READ_PHONE_STATE(1, "android.permission.READ_PHONE_STATE"),
        READ_EXTERNAL_STORAGE (2, "android.permission.READ_EXTERNAL_STORAGE");

        int value;

        public String androidPermission; // name of android permisison

        EPermissions(int value, String permission) {
            this.androidPermission = permission;
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }

 // get Permission from android permission string
        public static EPermissions getPermission(String permission) {
            // Compares case-insensitively, so "ANDROID.PERMISSION.READ_PHONE_STATE" still finds
            // READ_PHONE_STATE; a null argument matches nothing and yields NONE.
            for (EPermissions p : EPermissions.values())
                if (p.androidPermission.equalsIgnoreCase(permission))
                    return p;
            return NONE;
        }
        // get permission from internal value
        public static EPermissions getPermission(int value) {
            // Scans all three constants in order; an unknown code such as 5 yields NONE, the same
            // result as code 0.
            for (EPermissions p : EPermissions.values())
                if (p.value==value)
                    return p;
            return NONE;
        }
}
