/*
 * Runs a camera flash diagnostic: it opens the camera whose lens-facing value matches the
 * "cameraType" intent extra, keeps its torch lit through a repeating preview request, then asks
 * the user whether the flash worked. internalOnTestStart checks permission and flash hardware,
 * starts two scheduled executors and opens the camera, and mStateCallback, createCaptureSession
 * and the session callback then switch the torch on. When the first delay expires,
 * DisplayTestMessage posts the pass/fail question to the main thread, turns the torch off and arms
 * alertTimer. Every ending (answer, timeout, cancel, skip) goes through cleanup, which shuts down
 * the executors and closes the camera before a result is reported and the activity finishes.
 */
package com.dortatix.diagnostics.Camera;

import logging.LogFormatter;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;
import com.dortatix.mceiotraceagent.diagnostics.ResponseCallback;

import svg.SvgResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.PermissionChecker;

public class CameraFlashTest2 extends TestLibraryActivity implements DiagnosticsInterface {

    /**
     * Delays in seconds actually used for the two watchdog schedules, stored so testTimerRunnable
     * can tell which of them expires first.
     */
    private int testparam01;
    private int timeout;
    private TextView mTextStatus;
    private TextView header;
    /**
     * Fires testTimer after testparam01 seconds; static, so it is shared by every instance, and
     * cleanup nulls it.
     */
    private static ScheduledExecutorService timer;
    /**
     * Fires testTimerRunnable after timeout seconds; static like timer, and shut down by whichever
     * path reaches the question first.
     */
    private static ScheduledExecutorService timerRunnable;
    private static ScheduledExecutorService startFlash;
    /**
     * Built in createCaptureSession and read later in onConfigured, so it must be set before the
     * session is configured.
     */
    private CaptureRequest.Builder mBuilder;
    /**
     * Stays null until the question is shown, so testTimerRunnable reads a non-null value as "the
     * user was asked and never answered".
     */
    private ScheduledExecutorService alertTimer;
    /**
     * Opened through mStateCallback; together with mSession it is released only by closeCamera.
     */
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private CameraManager manager;
    /**
     * Normal path once the torch has been on for testparam01 seconds: it stops the other watchdog
     * so it cannot fail the test, then asks the user.
     */
    private final Runnable testTimer = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            timerRunnable.shutdownNow();
            DisplayTestMessage(true);
        }
    };
    /**
     * Set only for permission or hardware problems, so internalOnTestCancel reports CANCELED for
     * them and ABORTED for back key, leaving the app or camera errors.
     */
    private boolean bIsTestCanceled = false;
    /**
     * Shared by the second watchdog and by alertTimer, and it tells the two apart with the
     * condition below.
     */
    private final Runnable testTimerRunnable = new MCERunnable(mThrowableHandler)
    {
        @Override
        public void mce_run()
        {
            // With timeout 10 and testparam01 12, this runs first with alertTimer still null, so
            // it stops timer and asks the question at 10 s. With the fallbacks 8 and 15, testTimer
            // has already shut down this executor at 8 s, so the run that reaches here comes from
            // alertTimer and fails the test.
            if (timeout < testparam01 && alertTimer == null)
            {
                timer.shutdownNow();
                DisplayTestMessage(true);
            }
            else
            {
                // Reached when the question went unanswered for alertTimeout seconds, or when the
                // watchdog fires after the question is already showing; reported as a timeout
                // failure.
                internalTestDone(false, true);
            }
        }
    };


    /**
     * Posts to the main looper because it is called from executor threads but shows UI and touches
     * the camera.
     */
    private void DisplayTestMessage(final boolean fBRes) {
        final CameraFlashTest2 ctx = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                if (fBRes) {
                    // Repeated here because the question can also be reached through
                    // testTimerRunnable, which ran on this executor.
                    timerRunnable.shutdownNow();
                    try {
                        String passKey = m_jsonTestParams.getString("passKey");
                        String failKey = m_jsonTestParams.getString("failKey");
                        // Captions are passed through JSONObject.quote so quotes or backslashes in
                        // the configured keys cannot break the JSON array; id "1" means pass and
                        // "2" means fail.
                        JSONArray ans = new JSONArray("[{\"caption\" : " + JSONObject.quote(passKey) + ", \"id\" : \"1\"}," +
                                "{\"caption\" :" + JSONObject.quote(failKey) + ", \"id\" : \"2\"}]");

                        ResponseCallback response = new ResponseCallback() {
                            @Override
                            public void onResponse(JSONObject response) {
                                int res = 0;
                                try {
                                    // If "id" is missing or not a number, res stays 0, so the
                                    // answer counts as a failure.
                                    res = Integer.parseInt(response.getString("id"));
                                } catch (Exception e) {
                                    Log.e("mce", LogFormatter.format("[CameraFlashTest2] (DisplayTestMessage) [onResponse] Exception: " + e));
                                }
                                boolean testPass = (res == 1);
                                TestDone(testPass, false);
                            }
                        };

                        // Armed before askUser so an unanswered question ends the test as a
                        // timeout failure through testTimerRunnable.
                        alertTimer = Executors.newSingleThreadScheduledExecutor();
                        alertTimer.schedule(testTimerRunnable, m_jsonTestParams.getInt("alertTimeout"), TimeUnit.SECONDS);
                        mDiagnosticsProxy.askUser(
                                m_jsonTestParams.getString("askTitle"),
                                m_jsonTestParams.getString("askDescription"),
                                "normal",
                                ans,
                                response, ctx);
                        // Closing the session stops the repeating torch request, so the flash goes
                        // dark while the user answers.
                        closeCamera();
                    } catch (Exception e) {
                        Log.e("mce", LogFormatter.format("[CameraFlashTest2] (DisplayTestMessage) [mce_run] Exception: " + e));
                        // Any missing key (passKey, failKey, alertTimeout, askTitle,
                        // askDescription) ends up here and fails the test without a timeout
                        // reason.
                        internalTestDone(false, false);
                    }
                }
            }
        });
    }

    /**
     * Closes whichever of the device and session exist and nulls both, so a second call does
     * nothing.
     */
    private void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
        }

        if (mSession != null) {
            mSession.close();
        }
        mCameraDevice = null;
        mSession = null;
    }

    /**
     * Builds a preview request with auto-exposure on and flash mode TORCH, aimed at an off-screen
     * SurfaceTexture, so the torch lights without any visible preview. Failures are only logged,
     * so the test still goes on to ask the user.
     */
    private void createCaptureSession() {
        try {
            Log.d("mce", LogFormatter.format("createCaptureRequest"));
            mBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            List<Surface> list = new ArrayList<>();
            // The surface exists only because a capture session needs an output target; the
            // smallest supported size keeps its buffers cheap.
            SurfaceTexture texture = new SurfaceTexture(1);
            Size smallestSize = getSmallestSize(mCameraDevice.getId());
            texture.setDefaultBufferSize(smallestSize.getWidth(), smallestSize.getHeight());
            Surface surface = new Surface(texture);
            list.add(surface);
            mBuilder.addTarget(surface);
            mCameraDevice.createCaptureSession(list,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            mSession = session;
                            try {
                                // The repeating request keeps the torch on until the session or
                                // device is closed; no capture callback or handler is needed.
                                mSession.setRepeatingRequest(mBuilder.build(), null, null);
                            } catch (CameraAccessException e) {
                                Log.e("mce", LogFormatter.format("[CameraFlashTest2][onConfigured] Exception: " + e));
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                        }
                    }, null);

        } catch (CameraAccessException e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2][createCaptureRequest] Exception: " + e));
        }
    }

    /**
     * Sets the built-in texts and numeric defaults that OverrideTestDefaultParams may later
     * replace from the test's JSON.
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
     * Needs header and mTextStatus from onCreate. If either key is missing, only a view that is
     * still empty gets its built-in default, so a title already set from JSON is kept.
     */
    public void OverrideTexts() {
        try {
            header.setText(m_jsonTestParams.getString("testTitle"));
            mTextStatus.setText(m_jsonTestParams.getString("testInstructions"));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (OverrideTexts) Exception: " + e));
            if (header.getText().equals("")) {
                header.setText(m_testTitleStr);
            }
            if (mTextStatus.getText().equals("")) {
                mTextStatus.setText(m_testInsturcionsStr);
            }
        }
    }

    /**
     * The single teardown shared by done, cancel and skip. Each executor is shut down and nulled,
     * so repeated calls are harmless, and the camera is closed last so the torch goes off.
     */
    public void cleanup() {
        m_bIsOnPauseCalledAfterTestDone = true;

        // stop watchdog timer
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        if (alertTimer != null) {
            alertTimer.shutdownNow();
            alertTimer = null;
        }
        if (timerRunnable != null) {
            timerRunnable.shutdownNow();
            timerRunnable = null;
        }
        if (startFlash != null) {
            startFlash.shutdownNow();
            startFlash = null;
        }
        closeCamera();
    }

    /**
     * Reports CANCELED or ABORTED depending on bIsTestCanceled, with m_cancelMsg as the reason,
     * after stopping timers and the camera.
     */
    @Override
    public void internalOnTestCancel() {
        // Cancel timers
        cleanup();

        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result((bIsTestCanceled ? DiagnosticsResultBuilder.Results.CANCELED : DiagnosticsResultBuilder.Results.ABORTED))
                .reason(m_cancelMsg));

        finish();
    }

    /**
     * Skips the same way cancel does: cleanup first, then a SKIPPED result, then finish.
     */
    @Override
    public void internalOnTestSkip() {
        // Stop timers
        cleanup();

        // report test skipped
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));

        finish();
    }

    /**
     * The order matters: defaults, JSON overrides and texts come first, then the permission and
     * flash checks, then both watchdogs, and the camera is opened last.
     */
    @Override
    public void internalOnTestStart(JSONObject jsonTestObj) {
        // Initialize Test Params With Default Values
        InitTestDefaultParams();

        // Override default test params based on jsonTestObj
        OverrideTestDefaultParams(jsonTestObj);
        OverrideTexts();
        m_bIsOnPauseCalledAfterTestDone = false;
        m_cancelMsg = "";
        // Cleared so testTimerRunnable treats this run as "question not yet shown".
        alertTimer = null;

        if (!hasCameraPermission()) {
            m_cancelMsg = "Missing Permission";
            bIsTestCanceled = true;
            internalOnTestCancel();
            return;
        }
        Bundle extras = getIntent().getExtras();
        // The extra holds a lens-facing value, not a camera id; deviceHasFlash and the loop below
        // both compare it with LENS_FACING.
        int flash = extras.getInt("cameraType");
        if (!deviceHasFlash(String.valueOf(flash))) {
            m_cancelMsg = "Hardware isn't available";
            bIsTestCanceled = true;
            internalOnTestCancel();
            return;
        }
        // Test - Start Watchdog timer
        timer = Executors.newSingleThreadScheduledExecutor();
        startFlash = Executors.newSingleThreadScheduledExecutor();
        timerRunnable = Executors.newSingleThreadScheduledExecutor();
        try {
            // If "testParam01" is missing, the watchdog is scheduled with an 8 s fallback and
            // testparam01 is set to match.
            timer.schedule(testTimer, m_jsonTestParams.getInt("testParam01"), TimeUnit.SECONDS);
            testparam01 = m_jsonTestParams.getInt("testParam01");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (internalOnTestStart) failed to schedule timer Exception: " + e));
            timer.schedule(testTimer, 8, TimeUnit.SECONDS);
            testparam01 = 8;
        }

        try {
            // Same pattern for the second watchdog, with a 15 s fallback.
            timerRunnable.schedule(testTimerRunnable, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
            timeout = m_jsonTestParams.getInt("timeout");
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (internalOnTestStart) failed to schedule timerRunnable Exception: " + e));
            timerRunnable.schedule(testTimerRunnable, 15, TimeUnit.SECONDS);
            timeout = 15;
        }


        try {
            // search the camera list to find the specified camera id
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                // Only the first camera whose facing matches is opened; if none matches, nothing
                // opens and the watchdogs still lead to the question.
                if (lensFacing == flash) {
                    openCamera(cameraId);
                    break;
                }
            }
        } catch (Exception cae) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (internalOnTestStart) failed to get camera id Exception: " + cae));
        }
    }

    /**
     * Stops everything before reporting. A failure is tagged as a timeout only when fBTimeout is
     * true, as in the unanswered-question path.
     */
    @Override
    public void internalTestDone(boolean fBRes, boolean fBTimeout) {
        // stop timers
        cleanup();

        // report test results
        if (fBRes) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS)
                    .reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        } else {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL)
                    .reason((fBTimeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON))
            );
        }

        finish();
    }

    /**
     * Leaves bIsTestCanceled unchanged, so pressing back normally reports ABORTED.
     */
    @Override
    public void onBackPressed() {
        m_cancelMsg = "Back key pressed";
        internalOnTestCancel();
    }

    /**
     * Inflates the shared generic layout and gets the CameraManager that every camera lookup
     * needs; a missing image only logs, and ready() is still signalled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);
        manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        header = findViewById(R.id.generic_text_header);
        mTextStatus = findViewById(R.id.generic_text_instructions);
        try {
            ImageView genericIcon = (ImageView) findViewById(R.id.generic_icon);
            ImageView genericImage = (ImageView) findViewById(R.id.generic_image_full);
            SvgResource iconSVG = m_ResourceLoader.GetSVGResourceFromDevice("iconcamera.svg");
            SvgResource cameraFlash = m_ResourceLoader.GetSVGResourceFromDevice("cameraflash.svg");
            genericIcon.setImageDrawable(iconSVG.getDrawable());
            genericImage.setImageDrawable(cameraFlash.getDrawable());
            genericIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            genericImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (onCreate) Exception: " + e));
        }

        // notify that we are ready to start
        mDiagnosticsProxy.ready();
    }

    /**
     * Leaving the app aborts the test, which also turns off the torch through cleanup.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        isOnUserLeaveHintCalled = true;

        internalOnTestCancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Parses the string back to an int and returns the flash flag of the first camera with that
     * lens-facing value. It returns false when no camera matches, on any camera error, or when the
     * flag is null, because unboxing null throws inside the try.
     */
    private boolean deviceHasFlash(String cameraId) {
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == Integer.parseInt(cameraId)) {
                    Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    return hasFlash;
                }
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (deviceHasFlash) Exception: " + e));
        }
        return false;
    }

    /**
     * Fetch lowest resolution for the device's camera
     * So in the middle of a preview we don't mess with huge textures
     *
     * @throws CameraAccessException
     */
    private Size getSmallestSize(String cameraId) throws CameraAccessException {
        // Throws IllegalStateException when the stream map lists no sizes. The loop keeps a size
        // only if it is no larger in both width and height, so [1920x1080, 640x480, 320x240]
        // yields 320x240.
        Size[] outputSizes = manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }
        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }

    /**
     * Returns true only when the compat checker returns 0 for the CAMERA permission.
     */
    private boolean hasCameraPermission() {
        int permission = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        return permission == 0;
    }

    /**
     * The result arrives asynchronously in mStateCallback; an access failure is only logged, and
     * the test carries on to the question.
     */
    private void openCamera(String cameraId) {
        try {
            manager.openCamera(cameraId, mStateCallback, null);
        } catch (CameraAccessException cae) {
            Log.e("mce", LogFormatter.format("[CameraFlashTest2] (openCamera) failed to open camera: " + cae));
        }
    }

    /**
     * onOpened starts the torch session. On disconnect or error the device is stored first so that
     * cleanup inside internalOnTestCancel closes it.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            mCameraDevice = camera;
            internalOnTestCancel();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            mCameraDevice = camera;
            internalOnTestCancel();
        }
    };
}
