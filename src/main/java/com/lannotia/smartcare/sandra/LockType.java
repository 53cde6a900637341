package com.lannotia.smartcare.sandra;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The screen lock set on a device before API 23, read from the lock-screen settings: 1 when there
 * is no secure lock (none or slide), 2 for a secure one.
 */
class LockType {

    static final int NONE_OR_SLIDER = 1;
    static final int SECURE = 2;

    static int getCurrent(ContentResolver resolver) {
        long quality = Settings.Secure.getLong(resolver, "lockscreen.password_type",
                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
        return quality == DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED ? NONE_OR_SLIDER : SECURE;
    }
}
