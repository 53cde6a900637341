package com.dortatix.diagnostics.Camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.dortatix.diagnostics.GenericTestActivity;

/**
 * The camera tests' frame: the device's camera app takes the picture or video with the camera
 * the "cameraType" extra names (0 rear, 1 front) and hands it back; the test judges what came
 * back. CANCELED without that camera, the permission or a camera app.
 */
public abstract class CameraCaptureTest extends GenericTestActivity {
    private static final int REQUEST_CAPTURE = 4321;

    /** The capture action, MediaStore.ACTION_IMAGE_CAPTURE or ACTION_VIDEO_CAPTURE. */
    protected abstract String captureAction();

    /** Judges the camera app's answer (RESULT_OK), and ends the test. */
    protected abstract void onCaptured(Intent data);

    protected int cameraType() {
        return getIntent().getIntExtra("cameraType", 0);
    }

    @Override
    protected String iconName() { return "iconcamera.svg"; }

    @Override
    protected int defaultTimeout() { return 60; }

    @Override
    protected void startTest() {
        String feature = cameraType() == 1 ? PackageManager.FEATURE_CAMERA_FRONT : PackageManager.FEATURE_CAMERA;
        if (!getPackageManager().hasSystemFeature(feature)) {
            cancelTest("Hardware isn't available");
            return;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cancelTest("Missing Permission");
            return;
        }
        Intent capture = new Intent(captureAction());
        if (cameraType() == 1) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
            capture.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            capture.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(captureAction())) {
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, intParam("testParam01", 5));
        }
        if (capture.resolveActivity(getPackageManager()) == null) {
            cancelTest("Hardware isn't available");
            return;
        }
        // The camera app covers this screen while the test waits for it.
        m_bBlockOnPauseBackKeyPressed = true;
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            m_bBlockOnPauseBackKeyPressed = false;
            if (resultCode == RESULT_OK && data != null) {
                onCaptured(data);
            } else {
                TestDone(false, false);
            }
        }
    }
}
