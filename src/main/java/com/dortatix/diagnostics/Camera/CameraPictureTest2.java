package com.dortatix.diagnostics.Camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.dortatix.diagnostics.R;

/**
 * Takes a picture with the rear or front camera (the "cameraType" extra) and passes when a
 * picture came back; it is shown on the screen, and its size goes out as Extra.
 */
public class CameraPictureTest2 extends CameraCaptureTest {
    @Override
    protected int titleRes() { return R.string.camera_picture_header; }

    @Override
    protected int instructionsRes() { return R.string.camera_picture_instructions; }

    @Override
    protected String captureAction() { return MediaStore.ACTION_IMAGE_CAPTURE; }

    @Override
    protected void onCaptured(Intent data) {
        Bitmap picture = data.getParcelableExtra("data");
        if (picture == null || picture.getWidth() == 0 || picture.getHeight() == 0) {
            TestDone(false, false);
            return;
        }
        mImageFull.setImageBitmap(picture);
        m_extra = picture.getWidth() + "x" + picture.getHeight();
        TestDone(true, false);
    }
}
