/*
 * Asks the user to let the app draw over other apps and reports the result through a
 * ResultReceiver supplied by the caller. onCreate shows a hint and starts this app's overlay
 * permission screen for a result. onActivityResult forwards the result code and extras to the
 * receiver taken from the launching intent.
 */
package com.lannotia.core.accessibility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class OverlayPermissionActivity extends Activity{
    public static final String REQUEST_RECEIVER = "receiver";
    public static final int REQUEST_CODE = 101;
    private static final String TAG = Constants.TAG;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation with saved state, the settings screen is not opened a second time.
        if (savedInstanceState != null) return;
        Toast.makeText(getApplicationContext(), "Please turn ON permission to appear on top of other apps for the application", Toast.LENGTH_LONG).show();
        // The package: URI names this app, so the screen opens on its own entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.putExtra(REQUEST_RECEIVER, (Parcelable)getIntent().getParcelableExtra(REQUEST_RECEIVER));
        startActivityForResult(intent, REQUEST_CODE, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "OverlayPermissionActivity::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            ResultReceiver receiver = getIntent().getParcelableExtra(REQUEST_RECEIVER);
            receiver.send(resultCode, data != null ? data.getExtras() : null);
            // Only a matching request code closes the activity; any other result leaves it open.
            finish();
        }
    }
}
