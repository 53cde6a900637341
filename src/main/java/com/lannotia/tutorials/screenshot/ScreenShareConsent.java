package com.lannotia.tutorials.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Asks the user to allow screen capture and hands the answer (result code and the consent
 * screen's extras) to the ResultReceiver given in the "receiver" extra.
 */
public class ScreenShareConsent extends Activity {
    public static final String REQUEST_RECEIVER = "receiver";
    public static final int REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            ResultReceiver receiver = getIntent().getParcelableExtra(REQUEST_RECEIVER);
            if (receiver != null) {
                receiver.send(resultCode, data != null ? data.getExtras() : null);
            }
            finish();
        }
    }
}
