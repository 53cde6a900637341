package com.dortatix.framework.services.device.execute;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import logging.LogFormatter;

/**
 * This app's device administrator, which lets the device service wipe the device (factory
 * reset). AdminActivity asks the user to activate it and then messages the requester back.
 */
public class MceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Shows the system screen that activates the administrator; when the user has answered, an
     * empty message goes to the Messenger in the extra "backwardsHandler" and the screen closes.
     */
    public static class AdminActivity extends Activity {
        private static final int REQUEST_ADD_ADMIN = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, MceAdminReceiver.class));
            startActivityForResult(intent, REQUEST_ADD_ADMIN);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Messenger requester = getIntent().getParcelableExtra("backwardsHandler");
            if (requester != null) {
                try {
                    requester.send(Message.obtain());
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[MceAdminReceiver] (onActivityResult) Exception: " + e));
                }
            }
            finish();
        }
    }
}
