package com.dortatix.framework.services.device.execute.executables;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import logging.LogFormatter;

/**
 * Scanner screen: the camera preview is decoded frame by frame (zxing) until a code of the asked
 * formats (extra "SCAN_FORMATS", comma separated) is found; it then finishes with RESULT_OK and
 * the extras SCAN_RESULT, SCAN_RESULT_FORMAT, SCAN_RESULT_BYTES and
 * SCAN_RESULT_ERROR_CORRECTION_LEVEL. It obeys the same cancel broadcast as ActivityForResult,
 * matched against the request code it was launched with.
 */
public class CaptureQR extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private SurfaceView barcodeScannerView;
    private TextView QRCodeNumber;
    private int mReqeustCode = 0;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mDone = false;

    /**
     * Set up the action bar with a custom header
     * showing the title and a back button
     * @param title the info to display in the title
     */
    public void actionBarLoader(String title)
    {
        // With no action bar, the default layout is left unchanged.
        ActionBar actionBar = getActionBar();
        if ( actionBar == null )
            return;

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        LayoutInflater inflater = LayoutInflater.from( this );
        View view = inflater.inflate(R.layout.qrheader, null);
        TextView actionBarTitle = (TextView) view.findViewById(R.id.qrtitle);
        actionBarTitle.setText(title);

        ((ImageButton) view.findViewById(R.id.backarrow)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // close our QR activity
                finish();
            }
        });

        actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.show();
        actionBar.setElevation(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);

        QRCodeNumber = (TextView) findViewById(R.id.IOIBField);
        barcodeScannerView = (SurfaceView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.getHolder().addCallback(this);
        // Stays 0 when launched without the code, and then every cancel is ignored.
        mReqeustCode = getIntent().getIntExtra(ActivityForResult.EXTRA_REQUEST_CODE, 0);

        // Listen to cancel requests
        final LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.registerReceiver(mCancelReceiver, new IntentFilter(ActivityForResult.ACTION_CANCEL_ACTIVITY));

        String info = getIntent().getStringExtra("QRtextDesc");
        // Convert 20dp to pixels for the scanner top margin
        int actionBarHeight = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        // The header shows unless the caller passes false.
        boolean showHeader = getIntent().getBooleanExtra("actionbarVisible", true);
        String QRtitle = getIntent().getStringExtra("QRTitle");
        // if title text is empty, display default text
        if (QRtitle == null){
            QRtitle = "Connect to web";
        }
        if (showHeader)
            actionBarLoader(QRtitle);

        // check if text exist set it
        if (info != null) {
            // Html.fromHtml lets the description carry markup.
            QRCodeNumber.setText(Html.fromHtml(info));
        }

        // add layout parameters (margin) to the scanner
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The 20dp top margin applies whether or not the header is shown.
        lp.setMargins(0, actionBarHeight, 0, 0); // left, top, right, bottom
        barcodeScannerView.setLayoutParams(lp);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats(getIntent().getStringExtra("SCAN_FORMATS")));
        mReader.setHints(hints);

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /** The formats named in the extra; QR codes when it names none. */
    private static List<BarcodeFormat> formats(String names) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if (names != null) {
            for (String name : names.split(",")) {
                try {
                    formats.add(BarcodeFormat.valueOf(name.trim()));
                } catch (IllegalArgumentException e) {
                    Log.w("mce", LogFormatter.format("[CaptureQR] unknown format " + name));
                }
            }
        }
        if (formats.isEmpty()) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        return formats;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /** Opens the back camera with a preview of about VGA size and decodes its frames. */
    private void startCamera() {
        if (mCamera != null || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (int i = 0; sizes != null && i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                if (best == null || Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best == null ? 640 : best.width, best == null ? 480 : best.height);
            mCamera.setParameters(parameters);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewDisplay(barcodeScannerView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CaptureQR] (startCamera) Exception: " + e));
            stopCamera();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Decodes one preview frame (NV21: its first width x height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || mPreviewSize == null || data == null) {
            return;
        }
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            mDone = true;
            Intent scan = new Intent();
            scan.putExtra("SCAN_RESULT", result.getText());
            scan.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            scan.putExtra("SCAN_RESULT_BYTES", result.getRawBytes());
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            if (metadata != null && metadata.containsKey(ResultMetadataType.ERROR_CORRECTION_LEVEL)) {
                scan.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL).toString());
            }
            setResult(RESULT_OK, scan);
            finish();
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CaptureQR] (surfaceCreated) Exception: " + e));
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle b = intent.getExtras();
            if (null == b) {
                return;
            }
            int code = b.getInt(ActivityForResult.EXTRA_REQUEST_CODE, 0);
            // Same rule as ActivityForResult: a positive code that must equal the launch code.
            if (code <= 0 || code != mReqeustCode) {
                return;
            }
            finish();
        }
    };
}
