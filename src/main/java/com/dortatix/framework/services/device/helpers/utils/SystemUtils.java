package com.dortatix.framework.services.device.helpers.utils;

import android.accounts.AccountManager;
import android.content.Context;

/** System state checks. */
public class SystemUtils {

    /** Whether a Google account is set up on the device (which turns factory reset protection on). */
    public static boolean GoogleAccountConfigured(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }
}
