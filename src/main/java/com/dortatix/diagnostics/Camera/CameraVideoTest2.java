package com.dortatix.diagnostics.Camera;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dortatix.diagnostics.R;

/**
 * Records a short video (testParam01 seconds, 5) with the rear or front camera (the "cameraType"
 * extra) and passes when a non-empty video came back. Its size in bytes goes out as Extra.
 */
public class CameraVideoTest2 extends CameraCaptureTest {
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testParam1 = 5;
    }

    @Override
    protected int titleRes() { return R.string.camera_video_header; }

    @Override
    protected int instructionsRes() { return R.string.camera_video_instructions; }

    @Override
    protected String captureAction() { return MediaStore.ACTION_VIDEO_CAPTURE; }

    @Override
    protected void onCaptured(Intent data) {
        Uri video = data.getData();
        long size = -1;
        if (video != null) {
            try (AssetFileDescriptor file = getContentResolver().openAssetFileDescriptor(video, "r")) {
                size = file == null ? -1 : file.getLength();
            } catch (Exception e) {
                size = -1;
            }
        }
        m_extra = String.valueOf(size);
        TestDone(size > 0, false);
    }
}
