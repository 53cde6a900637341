/*
 * Runs a fingerprint-sensor diagnostic as an activity. onCreate checks permission, hardware and
 * enrollment. internalOnTestStart then reads display texts, a timeout and per-model settings
 * routes from the JSON. It either starts listening right away or, when no fingerprint is enrolled,
 * shows a dialog that sends the user to a settings screen. Returning through onActivityResult with
 * a finger enrolled starts listening and the timeout; returning without one fails the test.
 * FingerprintHandler wraps FingerprintManager and forwards its callbacks to a listener that ends
 * the test. Each ending path runs cleanup, reports one result to mDiagnosticsProxy and calls
 * finish.
 */
package com.dortatix.diagnostics.Sensors;

import logging.LogFormatter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.PermissionChecker;

/**
 * Two start paths exist, chosen by userWasInSettings: listen at once, or go through the setup
 * dialog and settings first, then listen after onActivityResult.
 */
public class TouchIDTest extends TestLibraryActivity implements DiagnosticsInterface {

    private TextView header;
    private TextView mTextStatus;
    /**
     * Static and recreated on every internalOnTestStart, then shut down and nulled by cleanup;
     * onActivityResult schedules on it, so the settings path relies on internalOnTestStart having
     * run first.
     */
    private static ScheduledExecutorService testTimer;

    private boolean isDeviceNotSupported = false;
    private boolean isListening = false;

    /**
     * Set by checkFingerPrintSupport when no fingerprint is enrolled. It sends internalOnTestStart
     * to the setup dialog, keeps onUserLeaveHint from cancelling while away, and is cleared by
     * onActivityResult once enrollment is seen.
     */
    private boolean userWasInSettings = false;
    /**
     * Makes internalOnTestCancel report CANCELED instead of ABORTED.
     */
    private boolean isCanceledByUser = false;

    /**
     * Static; filled by checkFingerPrintSupport during onCreate and read later by onActivityResult
     * and passed to the handler.
     */
    private static FingerprintManager mFingerprintManager;
    private FingerprintHandler mFingerprintHandler;

    private boolean addCancelButton = false;
    /**
     * Timeout in seconds from the "timeout" key; 10 when the key is missing or not an int.
     */
    int intParamFromJsonToTimeout = 0;
    private AlertDialog alert;

    private String alertTitle = "";
    private String alertMessage = "";
    private String toastMessage_01 = "";
    private String toastMessage_02 = "";
    private Runnable toastRunnable;
    private Handler toastHandler;

    /**
     * Filled by getTextsFromJson from the first "specialDevices" entry whose model matches;
     * mIsAndroidSystemIntent decides whether the path is an intent action or a "package/class"
     * pair.
     */
    private JSONArray mSpecialDevices;
    private boolean mIsSpecialDevice = false;
    private String mSpecialDeviceModel = "";
    private String mSpecialDeviceActivityPath = "";
    private JSONObject mSpecialDeviceActivity = new JSONObject();
    private boolean mIsAndroidSystemIntent = false;


    /**
     * Reports FAIL with the timeout reason; cleanup's shutdownNow drops it when another outcome
     * ends the test first.
     */
    protected Runnable testTimeout = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            internalTestDone(false, true);
        }
    };

    /**
     * The one request code used for every settings launch, so onActivityResult can recognise these
     * returns.
     */
    private static final int REQUEST_CODE_FOR_SETUP_FINGERPRINT = 5555;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // internalOnTestStart reads this and cancels at once when it is set, using the m_cancelMsg
        // reason the check left behind.
        isDeviceNotSupported = !checkFingerPrintSupport();

        setContentView(R.layout.activity_diagnostics_generic);

        setLayout();

        mDiagnosticsProxy.ready();
    }

    @Override
    public void internalOnTestStart(JSONObject jsonObject) {

        // Ends as CANCELED with reason "missingPermission" or "notSupported".
        if (isDeviceNotSupported) {
            internalOnTestCancel();
            return;
        }

        getTextsFromJson(jsonObject);

        // A fresh executor per start, because cleanup shuts the previous one down.
        testTimer = Executors.newSingleThreadScheduledExecutor();
        try {
            intParamFromJsonToTimeout = jsonObject.getInt("timeout");
        } catch (JSONException e) {
            intParamFromJsonToTimeout = 10;
            Log.d("mce", LogFormatter.format("[TouchIDTest] (internalOnTestStart) Failed to get timeout value " + e));
        }

        // No timer is scheduled on the dialog path; onActivityResult schedules it after the user
        // enrolls a finger.
        if (userWasInSettings == true) {

            alertDialog();

        } else {
            enableFingerPrintListener();

            testTimer.schedule(testTimeout, intParamFromJsonToTimeout, TimeUnit.SECONDS);
        }
    }

    // Dialog that sends the user to fingerprint setup, optionally with a cancel button
    private void alertDialog() {

        // Before Android O the traditional dialog theme is used; from O on, the app's custom style
        // is used.
        int alertDialogLayout = AlertDialog.THEME_TRADITIONAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alertDialogLayout = R.style.AlertDialogCustom;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(TouchIDTest.this, alertDialogLayout);
        builder.setTitle(alertTitle);
        // The alert text and the reminder text are joined on two lines.
        builder.setMessage(alertMessage + '\n' + toastMessage_02);
        builder.setPositiveButton("Setup FingerPrint", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Routing order: a matched special device first, then the brand-based screens.
                    if (mIsSpecialDevice) {
                        if (mIsAndroidSystemIntent) {
                            startActivityForResult(new Intent(mSpecialDeviceActivityPath), REQUEST_CODE_FOR_SETUP_FINGERPRINT);
                        } else {
                            // If the "package/class" path cannot be split or resolved, the flag is
                            // cleared and the same click is replayed so it falls through to the
                            // brand-based branches. The return keeps this first call from posting
                            // a second reminder toast.
                            if (!startActivityWithGenericPath(mSpecialDeviceActivityPath)) {
                                mIsSpecialDevice = false;
                                onClick(dialog, which);
                                return;
                            }
                        }
                    // Oppo devices are recognized by the brand name "oppo"
                    } else if (isProblematicDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                        // From Android 11 on, these devices open the enrollment screen directly.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_FINGERPRINT_ENROLL), REQUEST_CODE_FOR_SETUP_FINGERPRINT);
                    } else {
                        // Older devices of that brand get the main settings screen; every other
                        // device gets security settings.
                        startActivityForResult(new Intent(isProblematicDevice() ? android.provider.Settings.ACTION_SETTINGS : android.provider.Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE_FOR_SETUP_FINGERPRINT);
                    }

                    // Fifteen seconds after a settings screen is opened, toastMessage_02 is shown
                    // as a reminder; cleanup removes it if the test ends before then.
                    toastRunnable = new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), toastMessage_02, Toast.LENGTH_LONG).show();
                        }
                    };

                    toastHandler = new Handler(Looper.getMainLooper());
                    toastHandler.postDelayed(toastRunnable, 15000);
                } catch (Exception e) {
                    dialog.dismiss();
                    Log.e("mce", LogFormatter.format("[TouchIDTest] (alertDialog) Exception_1: " + e));
                    // No timeout runs while the dialog is up, so the failure is reported here.
                    internalTestDone(false, false);
                }
            }
        });

        // addCancelButton is true when the JSON leaves it out, so the button shows by default.
        if (addCancelButton) {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The reason "userCancel" plus isCanceledByUser make the result CANCELED
                        // rather than ABORTED.
                        m_cancelMsg = "userCancel";
                        isCanceledByUser = true;
                        internalOnTestCancel();
                    } catch (Exception e) {
                        dialog.dismiss();
                        Log.e("mce", LogFormatter.format("[TouchIDTest] (alertDialog) Exception_2: " + e));
                    }

                    dialog.dismiss();

                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    m_cancelMsg = "userCancel";
                    isCanceledByUser = true;
                    internalOnTestCancel();
                }
            });
        }

        alert = builder.create();
        // Tapping outside and the back key both leave the dialog open, so only its buttons move
        // the test on.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);

        try {
            // A failure to show the dialog is only logged.
            alert.show();
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TouchIDTest] (alertDialog) Alert Exception " + e));
        }

    }

    @Override
    public void internalTestDone(boolean pass, boolean bTimedOut) {

        // Cleanup runs before reporting so the timer, listener, dialog and pending toast are
        // stopped before the result goes out.
        cleanup();

        if (pass) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS).reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        } else {
            // bTimedOut picks the reason: testTimeout passes (false, true), so it reports FAIL
            // with the timeout reason; (false, false) gives the failed reason.
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL).reason(bTimedOut ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON));
        }

        finish();
    }

    @Override
    public void internalOnTestSkip() {

        cleanup();

        mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.SKIPPED).reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));

        finish();
    }

    @Override
    public void internalOnTestCancel() {

        cleanup();

        // Unsupported devices and user cancels count as CANCELED; any other cancel, such as an
        // authentication error from the sensor, counts as ABORTED.
        if (isDeviceNotSupported || isCanceledByUser) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).reason(m_cancelMsg));
        } else {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED).reason(m_cancelMsg));
        }

        finish();
    }

    /**
     * Each SVG is loaded in its own try, so one failing image is logged and leaves only that view
     * unset.
     */
    public void setLayout() {

        header = findViewById(R.id.generic_text_header);
        mTextStatus = findViewById(R.id.generic_text_instructions);

        final ImageView mIcon = (ImageView) findViewById(R.id.generic_icon);
        try {

            mIcon.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("iconsensors.svg").getDrawable());

            mIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[TouchIDTest] (setLayout) Error parsing SVG: " + e));
        }

        ImageView mImageFull = (ImageView) findViewById(R.id.generic_image_full);
        try {

            mImageFull.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("fingerprint.svg").getDrawable());

            mImageFull.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[TouchIDTest] (setLayout) Error parsing SVG: " + e));
        }

    }

    /**
     * Each key is read on its own with a string-resource fallback, so one missing key does not
     * affect the others. testInstructions has no fallback and keeps the layout's text.
     */
    public void getTextsFromJson(JSONObject mJSONObject) {

        try {
            header.setText(mJSONObject.getString("testTitle"));
        } catch (JSONException e) {
            header.setText(getString(R.string.touch_id_header));
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get testTitle text"));
        }

        try {
            mTextStatus.setText(mJSONObject.getString("testInstructions"));
        } catch (JSONException e) {
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get testInstructions text"));
        }

        try {
            alertTitle = mJSONObject.getString("alertTitle");
        } catch (JSONException e) {
            alertTitle = getString(R.string.touch_id_alert_header);
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get alertTitle text"));
        }

        try {
            alertMessage = mJSONObject.getString("alertMessage");
        } catch (JSONException e) {
            alertMessage = getString(R.string.touch_id_alert_message);
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get alertMessage text"));
        }

        try {
            toastMessage_01 = mJSONObject.getString("toastMessage_01");
        } catch (JSONException e) {
            toastMessage_01 = getString(R.string.touch_id_toast_message);
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get toastMessage_01 text"));
        }

        try {
            toastMessage_02 = mJSONObject.getString("toastMessage_02");
        } catch (JSONException e) {
            toastMessage_02 = getString(R.string.touch_id_toast_message2);
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get toastMessage_02 text"));
        }

        try {
            addCancelButton = mJSONObject.getBoolean("addCancelButton");
        } catch (JSONException e) {
            addCancelButton = true;
            Log.d("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJson) Failed to get addCancelButton value"));
        }

        try {
            // optJSONArray gives null when the key is missing, which skips the loop.
            mSpecialDevices = mJSONObject.optJSONArray("specialDevices");
            int i = 0;
            // The search stops at the first match, using a case-insensitive substring test: a
            // Build.MODEL of "AB-123X" matches an entry whose model is "ab-123".
            while(mSpecialDevices != null && i < mSpecialDevices.length() && !mIsSpecialDevice) {
                JSONObject currentSpecialDevice = mSpecialDevices.getJSONObject(i);
                mSpecialDeviceModel = currentSpecialDevice.getString("model").toLowerCase();
                if(Build.MODEL.toLowerCase().contains(mSpecialDeviceModel)) {
                    mIsSpecialDevice = true;
                    // The matched entry's instructions replace alertMessage in the dialog.
                    alertMessage = currentSpecialDevice.getString("instructions");
                    mSpecialDeviceActivity = currentSpecialDevice.getJSONObject("activity");
                    mIsAndroidSystemIntent = mSpecialDeviceActivity.getBoolean("isAndroidSystemIntent");
                    mSpecialDeviceActivityPath = mSpecialDeviceActivity.getString("path");
                }
                i++;
            }
        } catch (JSONException e) {
            // A missing key or wrong type in any entry clears the flag, so the dialog uses
            // brand-based routing.
            mIsSpecialDevice = false;
            Log.e("mce", LogFormatter.format("[TouchIDTest] (getTextsFromJSON) Failed to get restrictedDevices " + e));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("mce", LogFormatter.format("[TouchIDTest] (onKeyDown) onKeyDown keyCode: " + keyCode));
        // Returning true consumes every key press, the back key included.
        return true;
    }

    @Override
    public void onUserLeaveHint() {

        super.onUserLeaveHint();

        // While userWasInSettings is set, leaving the activity is not treated as a cancel.
        if (!userWasInSettings) {
            m_cancelMsg = "userCancel";
            isCanceledByUser = true;
            internalOnTestCancel();
        }
    }

    // stop the timer, alert dialog, listener and pending toast
    private void cleanup() {
        if (testTimer != null) {
            // shutdownNow drops the pending timeout so it cannot report after the test has ended.
            testTimer.shutdownNow();
            testTimer = null;
        }

        if (alert != null) {
            alert.dismiss();
        }

        if (isListening == true) {
            mFingerprintHandler.stopListening();
        }

        try {
            if (toastHandler != null) {
                toastHandler.removeCallbacks(toastRunnable);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[TouchIDTest] (cleanup) failed to removeCallbacks from handler " + e));
        }
    }

    /**
     * The constructor builds a CancellationSignal and an authentication callback. startListening
     * hands both to FingerprintManager.authenticate, and stopListening cancels the signal and
     * nulls it. After a stop, listening again needs a new handler, which enableFingerPrintListener
     * creates on each call.
     */
    public static class FingerprintHandler {

        private final Context mContext;
        private FingerprintManager mFingerprintManager;
        private CancellationSignal mCancellationSignal;
        private FingerprintManager.AuthenticationCallback mAuthenticationCallback;
        private final OnAuthenticationListener mAuthListener;

        public interface OnAuthenticationListener {
            void onAuthSucceeded();

            void onAuthError();

            void onAuthFailed();
        }

        public FingerprintHandler(Context context, FingerprintManager fingerprintManager, OnAuthenticationListener authListener) {
            mFingerprintManager = fingerprintManager;
            mContext = context;
            mAuthListener = authListener;

            initCallbacks();
        }

        public void initCallbacks() {
            Log.e("mce", LogFormatter.format("initCallbacks"));

            // Falls back to the system service when the constructor was given null.
            if (mFingerprintManager == null) {
                mFingerprintManager = mContext.getSystemService(FingerprintManager.class);
            }

            mCancellationSignal = new CancellationSignal();

            mAuthenticationCallback = new FingerprintManager.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, final CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);

                    Log.e("mce", LogFormatter.format("onAuthenticationError " + errString + " " + errMsgId));

                    if (mAuthListener != null) {
                        mAuthListener.onAuthError();
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);

                    Log.e("mce", LogFormatter.format("onAuthenticationHelp " + helpString + " " + helpMsgId));

                    // Help messages are only shown as toasts; they are not forwarded, so they
                    // never end the test.
                    Toast.makeText(mContext, helpString, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    Log.e("mce", LogFormatter.format("onAuthenticationSucceeded"));

                    if (mAuthListener != null) {
                        mAuthListener.onAuthSucceeded();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                    Log.e("mce", LogFormatter.format("onAuthenticationFailed"));

                    if (mAuthListener != null) {
                        mAuthListener.onAuthFailed();
                    }
                }
            };
        }

        /**
         * Checks hardware presence only, not whether any finger is enrolled.
         */
        public boolean isFingerScannerAvailableAndSet() {
            if (mFingerprintManager == null) return false;
            return mFingerprintManager.isHardwareDetected();
        }

        // Start fingerprint authentication
        public void startListening() {
            if (isFingerScannerAvailableAndSet()) {
                Log.e("mce", LogFormatter.format("startListening"));

                try {
                    // No CryptoObject is passed, so success is not bound to a key. Exceptions are
                    // only logged and the listener is never told.
                    mFingerprintManager.authenticate(null, mCancellationSignal, 0, //flags
                            mAuthenticationCallback, null);
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("Exception - startListening"));

                }
            }
        }

        // Cancel auth
        public void stopListening() {
            if (isFingerScannerAvailableAndSet()) {
                Log.e("mce", LogFormatter.format("stopListening"));

                try {
                    mCancellationSignal.cancel();
                    mCancellationSignal = null;
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("Exception - startListening"));
                }
            }
        }
    }

    private boolean isIntentWorks(Intent intent) {
        // resolveActivity returns null when no installed activity handles the intent; checking
        // first avoids ActivityNotFoundException from startActivityForResult.
        return intent != null && getPackageManager().resolveActivity(intent, 0) != null;
    }

    private boolean isProblematicDevice() {
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    // function will open fingerPrintSettings on zte device
    private Intent openFingerPrintSettingsZTE() {
        // Builds an explicit intent for a fixed settings activity in a new task; it does not check
        // that the intent resolves, nor start it.
        Intent i = new Intent("android.intent.action.MAIN");
        i.setComponent(new ComponentName("com.zte.fingerprints", "com.zte.fingerprint.main.FingerSettingActivity"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return i;
    }

    /**
     * Expects "package/class". For example, "a.b/a.b.C" starts a.b.C from package a.b, and "a/b/c"
     * uses a and b. Input with no slash, such as "a.b/" (split drops the trailing empty part), or
     * null ends in the catch and returns false.
     */
    private boolean startActivityWithGenericPath(String activityString) {
        String packageName;
        String className;

        try {
            String[] splittedActivity = activityString.split("/");
            packageName = splittedActivity[0];
            className = splittedActivity[1];
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[TouchIDTest] (startActivityWithGenericPath) cant split path by / " + e));
            return false;
        }

        // A leading slash such as "/a.b.C" gives an empty package and is rejected.
        if (packageName.equals("") || className.equals("")) {
            return false;
        } else {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName(packageName, className));

            try {
                if (isIntentWorks(intent)) {
                    startActivityForResult(intent, REQUEST_CODE_FOR_SETUP_FINGERPRINT);
                    return true;
                } else {
                    Log.d("mce", LogFormatter.format("[TouchIDTest] (startActivityWithGenericPath) cant open new intent - intent equals null"));
                    return false;
                }
            } catch (Exception e) {
                Log.d("mce", LogFormatter.format("[TouchIDTest] (startActivityWithGenericPath) Exception starting activity (redirectToNotGenericIntentScreens): " + e));
                return false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("mce", LogFormatter.format("[TouchIDTest] (onActivityResult) requestCode: " + requestCode + " resultCode: " + resultCode));

        if (requestCode == REQUEST_CODE_FOR_SETUP_FINGERPRINT) {
            // Uses the static manager set during onCreate. If the user came back without enrolling
            // a finger, the test fails with the timeout reason.
            if(mFingerprintManager.hasEnrolledFingerprints()) {

                // The flag is cleared first, so a repeated result does not start a second listener
                // or timer.
                if (userWasInSettings == true) {
                    userWasInSettings = false;
                    enableFingerPrintListener();

                    testTimer.schedule(testTimeout, intParamFromJsonToTimeout, TimeUnit.SECONDS);
                }
            } else {
                internalTestDone(false, true);
            }
        }
    }

    public boolean checkFingerPrintSupport() {
        // Without the permission the test is cancelled with reason "missingPermission".
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            m_cancelMsg = "missingPermission";
            return false;
        }

        // Check if device has FingerPrint Scanner
        mFingerprintManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
        // Together with the check below, a device without the fingerprint system feature is
        // rejected unless its model equals the one exempted model (ignoring case), whatever the
        // hardware check says.
        if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()) {
            // fingerprint not supported by device
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) == false) {

                if (android.os.Build.MODEL.compareToIgnoreCase("ZTE B2017G") != 0) {
                    m_cancelMsg = "notSupported";
                    return false;
                }
            }
        }

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                && android.os.Build.MODEL.compareToIgnoreCase("ZTE B2017G") != 0) {
            // No fingerprint feature and not the ZTE model that is accepted without it
            m_cancelMsg = "notSupported";
            return false;
        }

        // Missing enrollment still counts as supported; the check flags the settings path and sets
        // the inherited m_bBlockOnPauseBackKeyPressed.
        if (userWasInSettings == false) {
            if (!mFingerprintManager.hasEnrolledFingerprints()) {
                // This happens when no fingerprints are registered.
                userWasInSettings = true;
                m_bBlockOnPauseBackKeyPressed = true;
                return true;
            }
        }

        return true;
    }

    // enable listener for fingerPrint
    public void enableFingerPrintListener() {
        // Create authentication callback
        FingerprintHandler.OnAuthenticationListener authListener =
                new FingerprintHandler.OnAuthenticationListener() {

                    @Override
                    public void onAuthSucceeded() {
                        // Both a recognised and an unrecognised finger pass, since either way the
                        // sensor read a touch.
                        internalTestDone(true, false);
                    }

                    @Override
                    public void onAuthError() {
                    	// Errors end the test through internalOnTestCancel, which reports ABORTED
                    	// unless the user had cancelled.
                    	internalOnTestCancel();
                    }

                    @Override
                    public void onAuthFailed() {
                        internalTestDone(true, false);
                    }
                };

        // Init fingerprint handler
        mFingerprintHandler = new FingerprintHandler(this, mFingerprintManager, authListener);

        // Start listening
        mFingerprintHandler.startListening();
        // Set even when startListening skipped or threw, so cleanup always calls stopListening
        // once listening was requested.
        isListening = true;
    }
}
