package com.dortatix.framework.services.transfer.sms;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.dortatix.frameworkhost.FrameworkHostService;

import logging.LogFormatter;

/**
 * The default-SMS-app role, which the receiving end needs to write transferred messages: whether
 * this app holds it, and the system screen that asks the user to give it (or, before Android 10,
 * to hand it back).
 */
public final class SmsOwnerHandler {

    private static final int REQUEST_CODE_ROLE_SMS = 1;

    private SmsOwnerHandler() {
    }

    public static boolean isThisCurrentAppSmsOwner(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * Starts the system request to change the default SMS app to this one. Returns whether the
     * screen was started.
     */
    public static boolean requestChangeDefaultSmsApp(Context context) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = context.getSystemService(RoleManager.class);
                if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                    return false;
                }
                intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                // The role screen answers only a request for a result from an activity.
                Activity activity = context instanceof Activity ? (Activity) context : FrameworkHostService.appActivity;
                if (activity == null) {
                    return false;
                }
                activity.startActivityForResult(intent, REQUEST_CODE_ROLE_SMS);
                return true;
            } else {
                intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[SmsOwnerHandler] (requestChangeDefaultSmsApp) Exception: " + e));
            return false;
        }
    }
}
