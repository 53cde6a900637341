package scanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Map;

import callback.ResultCallback;

/**
 * Runs a scan screen around its scanner view: the camera runs while the screen is in front (the
 * camera permission is asked for once when missing), a decoded code becomes the screen's result
 * (SCAN_RESULT, SCAN_RESULT_FORMAT, SCAN_RESULT_BYTES, SCAN_RESULT_ORIENTATION,
 * SCAN_RESULT_ERROR_CORRECTION_LEVEL) and the screen closes, and it closes after five minutes in
 * front without a code.
 */
public class EventListener {
    private static final long INACTIVITY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private boolean askedPermission = false;
    public final DecoratedBarcodeView scannerView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Monitor monitor = new Monitor();
    /** The requested orientation kept across a restart (SAVED_ORIENTATION_LOCK); -1 for none. */
    public int orientationLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /** Set once the screen is destroyed: a code handed back later is dropped. */
    public boolean destroyed = false;

    /** Stops the camera and hands the code back on the main thread. */
    public final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(final Result result) {
            scannerView.getBarcodeView().pause();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    returnResult(result);
                }
            });
        }
    };

    public EventListener(Activity activity, DecoratedBarcodeView scannerView) {
        this.activity = activity;
        this.scannerView = scannerView;
    }

    /** Takes back the orientation saved with the screen's state (the view reads the intent). */
    public void initialize(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            orientationLock = savedInstanceState.getInt("SAVED_ORIENTATION_LOCK", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (orientationLock != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(orientationLock);
        }
    }

    public void onResume() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.getBarcodeView().resume();
        } else if (!askedPermission) {
            // the screen resumes again once the user has answered
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 250);
            askedPermission = true;
        }
        monitor.start();
    }

    public void onPause() {
        monitor.stop();
        scannerView.getBarcodeView().pause();
    }

    private void returnResult(Result result) {
        if (destroyed) {
            return;
        }
        Intent data = new Intent("com.google.zxing.client.android.SCAN");
        data.putExtra("SCAN_RESULT", result.getText());
        data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
        if (result.getRawBytes() != null && result.getRawBytes().length > 0) {
            data.putExtra("SCAN_RESULT_BYTES", result.getRawBytes());
        }
        Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
        if (metadata != null) {
            if (metadata.containsKey(ResultMetadataType.ORIENTATION)) {
                data.putExtra("SCAN_RESULT_ORIENTATION", ((Number) metadata.get(ResultMetadataType.ORIENTATION)).intValue());
            }
            if (metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL)) {
                data.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL).toString());
            }
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /** Closes the screen once it has been in front for five minutes without a code. */
    public class Monitor {
        private final Runnable close = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };

        void start() {
            stop();
            handler.postDelayed(close, INACTIVITY_MS);
        }

        public void stop() {
            handler.removeCallbacks(close);
        }
    }
}
