package com.dortatix.diagnostics.Camera;

import logging.LogFormatter;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

/** Camera helpers of the diagnostics tests. */
public class CameraUtils {

    /**
     * Shows a camera's preview on the surface it is added to: the preview display is set and the
     * preview started when the surface is made, and restarted when the surface changes. The test
     * detaches the camera with updateCallbackCamera(null) before releasing it.
     */
    public static class CameraSurfaceCallback implements SurfaceHolder.Callback {
        private Camera mCamera;

        public CameraSurfaceCallback(Camera camera) {
            mCamera = camera;
        }

        public void updateCallbackCamera(Camera camera) {
            mCamera = camera;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CameraSurfaceCallback] (surfaceCreated) Exception: " + e));
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCamera == null || holder.getSurface() == null) {
                return;
            }
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CameraSurfaceCallback] (surfaceChanged) Exception: " + e));
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The test stops the preview and releases the camera.
        }
    }
}
