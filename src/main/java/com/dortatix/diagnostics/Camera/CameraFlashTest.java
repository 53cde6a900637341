/*
 * Checks a camera flash by turning it on in torch mode and asking the user whether it lit.
 * internalOnTestStart applies defaults and JSON overrides, checks the camera permission, and opens
 * the first camera whose facing matches the intent's cameraType extra. If that camera has a usable
 * flash, it schedules three jobs on separate single-thread executors: the torch at once, testTimer
 * after testParam01 seconds and testTimerRunnable after timeout seconds. Either timer can lead to
 * DisplayTestMessage, which asks the user through mDiagnosticsProxy and starts alertTimer. cleanup
 * turns the torch off, releases the camera and shuts down every executor before any result is
 * reported.
 */
package com.dortatix.diagnostics.Camera;

import logging.LogFormatter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.diagnostics.Camera.CameraUtils.CameraSurfaceCallback;
import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;
import com.dortatix.mceiotraceagent.diagnostics.ResponseCallback;

import svg.SvgResource;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.PermissionChecker;

public class CameraFlashTest extends TestLibraryActivity implements DiagnosticsInterface  {
    /**
     * These three executors are static, so all instances share them. Each internalOnTestStart
     * replaces them with new executors.
     */
    private static ScheduledExecutorService timer = null;
    private static ScheduledExecutorService startFlash = null;
    private static ScheduledExecutorService timerRunnable = null;
    private ScheduledExecutorService alertTimer = null;

    /**
     * Seconds before the user is asked; testTimerRunnable compares it with timeout.
     */
    private int  testParam01;
    private int  timeout;


    private Camera m_cam = null;
    private TextView header;
    private TextView mTextStatus;
    private SurfaceView m_preview;
    private CameraSurfaceCallback m_callback;
    boolean bIsFlashAvailable;
    private Context ctx;
    /**
     * Chooses CANCELED over ABORTED in internalOnTestCancel; it is set only when the camera
     * permission is missing.
     */
    private boolean bIsTestCanceled = false;

    /**
     * Runs on the startFlash executor. It turns the flash on with FLASH_MODE_TORCH plus
     * startPreview, and does nothing when deviceHasFlash is false. Any exception ends the test as
     * CANCELED with the reason "Hardware isn't available".
     */
    private void CameraFlash5Under() {
        try {
            bIsFlashAvailable = deviceHasFlash();
            if (bIsFlashAvailable) {
                Camera.Parameters params = m_cam.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                m_cam.setParameters(params);
                m_cam.startPreview();
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest] (CameraFlash5Under) Exception: " + e));
            TestCancelled();
        }
    }

    /**
     * Posts to the main looper so that askUser runs on the UI thread whichever executor thread
     * calls this. With fBRes false it does nothing; both callers pass true.
     */
    private void DisplayTestMessage(final boolean fBRes) {
        new Handler(Looper.getMainLooper()).post(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                if (fBRes) {
                    // Stops the pending overall timeout so that only alertTimer can time out while
                    // the question is shown.
                    timerRunnable.shutdownNow();
                    try {
                        // passKey and failKey are quoted into the JSON text, so any caption text
                        // parses.
                        JSONArray jsonButtons = new JSONArray("[{\"caption\" : " + JSONObject.quote(m_jsonTestParams.getString("passKey")) + ", \"id\" : \"1\"}," +
                                "{\"caption\" :" + JSONObject.quote(m_jsonTestParams.getString("failKey")) + ", \"id\" : \"2\"}]");

                        ResponseCallback askUserCallBack = new ResponseCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // id stays 0 if the response has no parseable id, which counts as
                                // a failure. Only id 1, the pass button, passes the test.
                                int id = 0;
                                try {
                                    id = Integer.parseInt(response.getString("id"));
                                } catch (Exception e) {
                                    Log.e("mce", LogFormatter.format("[CameraFlashTest] (DisplayTestMessage) failed to parse int Exception: " + e));
                                }

                                boolean isFlashAvailable = false;
                                if (id == 1)
                                    isFlashAvailable = true;
                                else
                                    isFlashAvailable = false;

                                internalTestDone(isFlashAvailable, false);
                            }
                        };

                        // alertTimer reuses testTimerRunnable. Because alertTimer is non-null by
                        // the time it fires, it reports a failure with the timeout reason. For
                        // example, "alertTimeout": 10 fails the test if the user does not answer
                        // within 10 seconds.
                        alertTimer = Executors.newSingleThreadScheduledExecutor();
                        alertTimer.schedule(testTimerRunnable, m_jsonTestParams.getInt("alertTimeout"), TimeUnit.SECONDS);

                        mDiagnosticsProxy.askUser(m_jsonTestParams.getString("askTitle"), m_jsonTestParams.getString("askDescription"), "normal", jsonButtons, askUserCallBack, ctx);
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[CameraFlashTest] (DisplayTestMessage) Exception: " + e));
                        internalTestDone(false, false);
                    }
                }
            }});
    }

    /**
     * Scheduled with zero delay on startFlash, so the torch turns on off the UI thread.
     */
    private final Runnable startFlashRunnable = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            CameraFlash5Under();
        }
    };

    private final int m_timeToFlashTesting = 0;
    /**
     * Fires after testParam01 seconds. It cancels the overall timeout job and asks the user.
     */
    private final Runnable testTimer = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            timerRunnable.shutdownNow();
            DisplayTestMessage(true);
        }
    };

    /**
     * This job has two roles. As the overall timeout, alertTimer is still null: with timeout 5 and
     * testParam01 8, the question comes at 5 seconds instead of 8. With timeout 15 and testParam01
     * 8, testTimer shuts this executor down at 8 seconds, so this job normally never runs. As the
     * alert timeout, alertTimer is non-null, so it fails with the timeout reason.
     */
    private final Runnable testTimerRunnable = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            if (timeout <= testParam01 && alertTimer == null) {
                timer.shutdownNow();
                DisplayTestMessage(true);
            } else{
                internalTestDone(false, true);
            }
        }
    };

    /**
     * turnFlashOff runs before release because it needs an open m_cam. The surface callback is
     * detached before the camera is released. Shutting down all four executors keeps any pending
     * job from reporting a second result.
     */
    private void cleanup(){
        turnFlashOff();
        if (m_cam != null) {
            m_callback.updateCallbackCamera(null);
            m_cam.stopPreview();
            m_cam.release();
            m_cam = null;
        }
        bIsFlashAvailable = false;
        m_bIsOnPauseCalledAfterTestDone = true;

        if(timer != null)
            timer.shutdownNow();

        if(alertTimer != null)
            alertTimer.shutdownNow();

        if(timerRunnable != null)
            timerRunnable.shutdownNow();

        if(startFlash != null)
            startFlash.shutdownNow();
    }


    private boolean hasCameraPermission() {
        int res = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Defaults applied before the JSON overrides in internalOnTestStart. The test timers
     * themselves read testParam01 and timeout from the JSON, falling back to 8 and 15 seconds.
     */
    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testTitleStr = getString(R.string.camera_flash_test_header);
        m_testInsturcionsStr = getString(R.string.camera_flash_tes_instructions);
        m_testAskTitle = getString(R.string.camera_flash_tes_askHeader);
        m_testDescriptionStr = getString(R.string.camera_flash_tes_description);
        m_testParam1 = 12;
        m_testTimeout = 10;
        m_alertTimeout = 10;
    }


    /**
     * When either key is missing, the exception skips whatever follows it. Only a view that is
     * still empty then gets its default text, so a title already set from the JSON stays.
     */
    public void OverrideTexts() {
        try {
            header.setText(m_jsonTestParams.getString("testTitle"));
            mTextStatus.setText(m_jsonTestParams.getString("testInstructions"));
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest] (OverrideTexts) failed to set text from Json  Exception: " + e));
            if(header.getText().equals("")) {
                header.setText(m_testTitleStr);
            }
            if(mTextStatus.getText().equals("")) {
                mTextStatus.setText(m_testInsturcionsStr);
            }
        }
    }

    public void TestCancelled(){
        cleanup();
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).reason("Hardware isn't available"));
        finish();
    }

    /**
     * The flash counts as usable only if all of these hold: a camera is open, the current flash
     * mode is non-null, and the supported modes are something other than just "off". The system
     * must also report FEATURE_CAMERA_FLASH. Because && binds tighter than ||, ["off"] returns
     * false while ["off","torch"] goes on to the feature check.
     */
    public boolean deviceHasFlash(){
        if(m_cam == null) {
            return false;
        }
        Camera.Parameters params = m_cam.getParameters();
        if(params.getFlashMode() == null){
            return false;
        }
        final List<String> supportedFlashModes = params.getSupportedFlashModes();
        if(supportedFlashModes == null  || supportedFlashModes.isEmpty()
                || supportedFlashModes.size() == 1
                && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)){
            return false;
        }
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }


    /**
     * Reports the menu as handled without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Turns the torch off without ending the test. isOnUserLeaveHintCalled is left for the base
     * activity.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        isOnUserLeaveHintCalled = true;
        turnFlashOff();
    }

    /**
     * Errors are only logged, so cleanup still releases the camera and stops the executors.
     */
    public void turnFlashOff() {
        try {
            if (m_cam != null) {
                Camera.Parameters params = m_cam.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                m_cam.setParameters(params);
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest] Exception (turnFlashOff): " + e));
        }
    }

    /**
     * Reports ABORTED unless the permission check set bIsTestCanceled. A missing flash arrives
     * here with m_cancelMsg already reset to "".
     */
    @Override
    public void internalOnTestCancel() {
        cleanup();
        if(bIsTestCanceled)
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED)
                    .reason(m_cancelMsg));
        else
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED)
                    .reason(m_cancelMsg));
        finish();
    }

    @Override
    public void internalOnTestSkip() {
        cleanup();
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));
        finish();
    }

    @Override
    public void internalOnTestStart(JSONObject testParams) {
        InitTestDefaultParams();
        OverrideTestDefaultParams(testParams);
        OverrideTexts();
        if (!hasCameraPermission()) {
            m_cancelMsg = "Missing Permission";
            bIsTestCanceled = true;
            internalOnTestCancel();
            return;
        }
        m_bIsOnPauseCalledAfterTestDone = false;
        m_cancelMsg = "";
        alertTimer = null;
        // New executors for this run, replacing the static ones left from any earlier instance.
        timer = Executors.newSingleThreadScheduledExecutor();
        startFlash = Executors.newSingleThreadScheduledExecutor();
        timerRunnable = Executors.newSingleThreadScheduledExecutor();
        Intent intent = getIntent();
        // cameraType is compared with CameraInfo.facing, so it selects the back or the front
        // camera.
        int cameraType = intent.getExtras().getInt("cameraType");

        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        // Stops at the first camera of that facing that opens. A failed open is logged and the
        // next matching camera is tried. If none opens, m_cam stays null, deviceHasFlash returns
        // false and the test is aborted.
        for(int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == cameraType) {
                try {
                    m_cam = Camera.open(i);
                    break;
                } catch (RuntimeException e) {
                    Log.e("mce", LogFormatter.format("[CameraFlashTest] (internalOnTestStart) failed to open camera Exception:  " + e));
                }
            }
        }
        m_callback = new CameraSurfaceCallback(m_cam);
        m_preview.getHolder().addCallback(m_callback);

        if (!deviceHasFlash()) {
            internalOnTestCancel();
        }
        else {
            try {
                // If setting the preview display throws, the torch job is never scheduled, but the
                // timers below still are.
                m_cam.setPreviewDisplay(m_preview.getHolder());
                startFlash.schedule(startFlashRunnable, 0, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CameraFlashTest] (internalOnTestStart) failed to start flash Exception:  " + e));
            }
            try {
                // A missing testParam01 throws before anything is scheduled, so the fallback
                // schedules the single 8-second job.
                timer.schedule(testTimer, m_jsonTestParams.getInt("testParam01"), TimeUnit.SECONDS);
                testParam01 = m_jsonTestParams.getInt("testParam01");
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CameraFlashTest] (internalOnTestStart) failed to start timer Exception:  " + e));
                timer.schedule(testTimer, 8, TimeUnit.SECONDS);
                testParam01 = 8;
            }
            try{
                // Likewise, a missing timeout falls back to 15 seconds. The value is stored so
                // that testTimerRunnable can compare it with testParam01.
                timerRunnable.schedule(testTimerRunnable, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
                timeout = m_jsonTestParams.getInt("timeout");
            } catch (Exception e) {
                Log.e("mce", LogFormatter.format("[CameraFlashTest] (internalOnTestStart) failed to start timerRunnable Exception:  " + e));
                timerRunnable.schedule(testTimerRunnable, 15 , TimeUnit.SECONDS);
                timeout = 15;
            }
        }
    }

    @Override
    public void internalTestDone(boolean pass, boolean timeout) {
        cleanup();
        if (pass) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS)
                    .reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        } else {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL)
                    .reason(timeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON
                            : DiagnosticsResultBuilder.TEST_FAILED_REASON));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Reported as ABORTED with this reason, because bIsTestCanceled is set only on the
        // permission path.
        m_cancelMsg = "Back key pressed";
        internalOnTestCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);

        header = (TextView) findViewById(R.id.generic_text_header);
        m_preview = (SurfaceView)findViewById(R.id.surfaceView);
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);
        try {
            ImageView mcrIcon = (ImageView) findViewById(R.id.generic_icon);
            ImageView mcrImageFull = (ImageView) findViewById(R.id.generic_image_full);
            SvgResource cameraIcon = m_ResourceLoader.GetSVGResourceFromDevice("iconcamera.svg");
            SvgResource cameraflash = m_ResourceLoader.GetSVGResourceFromDevice("cameraflash.svg");

            mcrIcon.setImageDrawable(cameraIcon.getDrawable());
            mcrImageFull.setImageDrawable(cameraflash.getDrawable());
            // Renders the two SVG image views with a software layer.
            mcrIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mcrImageFull.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest] (onCreate) Exception: " + e));
        }
        // Stored for askUser in DisplayTestMessage.
        ctx = this;
        // The views and ctx are set above, before ready, because internalOnTestStart and
        // DisplayTestMessage use them.
        mDiagnosticsProxy.ready();
    }
}
