package com.dortatix.framework.services.device.execute.executables;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dortatix.diagnostics.BroadcastReceiverHelper;

import scanner.EventListener;

import compat.SupportActionBar;
import compat.ActionBarLayoutParams;
import compat.AppLifecycleTracker;

import toolbar.ToolbarMenuState;

import callback.ResultCallback;
import scan.ScanCallback;

/**
 * Scanner screen that obeys the same cancel broadcast as ActivityForResult, matched against the
 * request code it was launched with.
 */
public class CaptureQR extends AppLifecycleTracker {
    private CompoundBarcodeView barcodeScannerView;
    private EventListener capture;
    private TextView QRCodeNumber;
    private int mReqeustCode = 0;
    private BroadcastReceiverHelper broadcastReceiverHelper;

    /**
     * Set up the action bar with a custom header
     * showing the title and a back button
     * @param title the info to display in the title
     */
    public void actionBarLoader(String title)
    {
        // With no action bar, the default layout is left unchanged.
        SupportActionBar actionBar = getSupportActionBar();
        if ( actionBar == null )
            return;

        actionBar.hideTitle();
        actionBar.hideHome();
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

        actionBar.setCustomView(view, new ActionBarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        actionBar.show();
        actionBar.setElevation(0);

        // The parent exists only after setCustomView above, and is assumed to be a Toolbar. Zero
        // padding and insets let the header span the full width.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.ensureContentInsets();
        ToolbarMenuState tbms = parent.mContentInsets;
        tbms.hideOverflow = false;
        tbms.contentInsetStart = 0;
        tbms.contentInsetEnd = 0;
        tbms.contentInsetLeft = 0;
        tbms.contentInsetRight = 0;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);

        QRCodeNumber = (TextView) findViewById(R.id.IOIBField);
        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.initializeFromIntent(getIntent());
        // Stays 0 when launched without the code, and then every cancel is ignored.
        mReqeustCode = getIntent().getIntExtra(ActivityForResult.EXTRA_REQUEST_CODE, 0);

        // Listen to cancel requests
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver, new IntentFilter(ActivityForResult.ACTION_CANCEL_ACTIVITY));

        String info = getIntent().getStringExtra("QRtextDesc");
        // Convert 20dp to pixels for the scanner top margin
        int scannerTopMargin = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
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
        lp.setMargins(0, scannerTopMargin, 0, 0); // left, top, right, bottom
        barcodeScannerView.setLayoutParams(lp);

        capture = new EventListener(this, barcodeScannerView);
        capture.initialize(getIntent(), savedInstanceState);

        // Start decoding with the capture callback
        ResultCallback resultCallback = capture.resultCallback;
        DecoratedBarcodeView scannerView = capture.scannerView;
        BarcodeView barcodeView = scannerView.getBarcodeView();
        ScanCallback scanCallback = new ScanCallback(scannerView, 28, resultCallback);
        barcodeView.decodeMode = BarcodeView.DecodeMode.SINGLE;
        barcodeView.callback = scanCallback;
        barcodeView.startDecoderThread();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SAVED_ORIENTATION_LOCK", capture.orientationLock);
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the monitor and drops pending handler messages so nothing runs against the
        // destroyed activity.
        capture.destroyed = true;
        capture.monitor.stop();
        capture.handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance to consume a key.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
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
