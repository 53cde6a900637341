/*
 * Sends the user to the system accessibility settings and relays the outcome to a ResultReceiver
 * supplied by the caller. onCreate starts the settings screen for a result, and onActivityResult
 * passes the result code and any extras to that same receiver before closing.
 */
package com.lannotia.core.accessibility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class AccessibilityPermissionActivity extends Activity {
    public static final String REQUEST_RECEIVER = "receiver";
    public static final int REQUEST_CODE = 101;
    private static final String TAG = Constants.TAG;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the activity was recreated, so settings is already open and
        // is not launched again.
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.putExtra(REQUEST_RECEIVER, (Parcelable) getIntent().getParcelableExtra(REQUEST_RECEIVER));
        startActivityForResult(intent, REQUEST_CODE, null);
        Toast.makeText(getApplicationContext(), "Please turn ON accessibility service for the application", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "AccessibilityPermissionActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            ResultReceiver receiver = getIntent().getParcelableExtra(REQUEST_RECEIVER);
            // The launching intent must carry a ResultReceiver under REQUEST_RECEIVER. Extras are
            // sent only when the settings screen returned data.
            receiver.send(resultCode, data != null ? data.getExtras() : null);
        }
        // This runs for every request code, so the activity closes after any result.
        finish();
    }
}
