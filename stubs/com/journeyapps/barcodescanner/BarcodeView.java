/*
 * Stands in for BarcodeView of zxing-android-embedded (com.journeyapps), with the library's member
 * names that this code uses (decodeMode, callback, startDecoderThread()). The served AAR builds its
 * views from its own resources (styleables, layouts), which the aapt here can't compile. Here: a
 * SurfaceView showing the back camera's preview (about VGA size), whose frames (NV21, luminance
 * first) are decoded with the served zxing core.
 */
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

import callback.ResultCallback;

public class BarcodeView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** What the view decodes: NONE, or SINGLE (one code, handed to callback, then NONE again). */
    public enum DecodeMode {
        NONE,
        SINGLE
    }

    /** The decode mode. */
    public DecodeMode decodeMode = DecodeMode.NONE;
    /** Gets the decoded code. */
    public ResultCallback callback;
    final MultiFormatReader reader = new MultiFormatReader();
    private boolean decoding = false;
    private Camera camera;
    private Camera.Size previewSize;

    public BarcodeView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** Starts decoding the preview frames in the decode mode. */
    public void startDecoderThread() {
        decoding = true;
    }

    /** Opens the back camera and starts its preview. */
    public void resume() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (int i = 0; sizes != null && i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                if (best == null || Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best == null ? 640 : best.width, best == null ? 480 : best.height);
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("BarcodeView", "camera: " + e);
            pause();
        }
    }

    /** Stops the preview and releases the camera. */
    public void pause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!decoding || decodeMode != DecodeMode.SINGLE || callback == null || previewSize == null || data == null) {
            return;
        }
        int width = previewSize.width;
        int height = previewSize.height;
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            decodeMode = DecodeMode.NONE;
            callback.onResult(result);
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e("BarcodeView", "preview display: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
