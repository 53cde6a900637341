package com.dortatix.diagnostics.Camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.provider.MediaStore;

import com.dortatix.diagnostics.R;

/**
 * The user takes a picture of a face with the front or rear camera (the "cameraType" extra); the
 * test passes when a face is found in it. The number of faces goes out as Extra.
 */
public class FaceDetectorTest2 extends CameraCaptureTest {
    private static final int MAX_FACES = 5;

    @Override
    protected int titleRes() { return R.string.face_detector_header; }

    @Override
    protected int instructionsRes() { return R.string.face_detector_instructions; }

    @Override
    protected String captureAction() { return MediaStore.ACTION_IMAGE_CAPTURE; }

    /** The launcher names the camera by lens (0 front, 1 rear); CameraCaptureTest by 0 rear, 1 front. */
    @Override
    protected int cameraType() {
        return getIntent().getIntExtra("cameraType", 0) == 0 ? 1 : 0;
    }

    @Override
    protected void onCaptured(Intent data) {
        Bitmap picture = data.getParcelableExtra("data");
        if (picture == null) {
            TestDone(false, false);
            return;
        }
        mImageFull.setImageBitmap(picture);
        // The detector takes RGB_565 pictures of even width.
        int width = picture.getWidth() & ~1;
        Bitmap rgb = Bitmap.createScaledBitmap(picture, width, picture.getHeight(), false).copy(Bitmap.Config.RGB_565, false);
        int faces = new FaceDetector(width, rgb.getHeight(), MAX_FACES).findFaces(rgb, new FaceDetector.Face[MAX_FACES]);
        m_extra = String.valueOf(faces);
        TestDone(faces > 0, false);
    }
}
