/*
 * Runs an interactive NFC diagnostic: it passes once any tag is detected, or fails with a timeout
 * reason. onCreate checks the NFC permission and hardware, then signals ready to the diagnostics
 * proxy. internalOnTestStart reads texts and a timeout from the JSON config and makes sure NFC is
 * on. NFC counts as on if it already is, if a reflective toggle succeeds, or once the user turns
 * it on in settings after a dialog; only then is the timer armed. Foreground dispatch routes tags
 * to onNewIntent, while internalTestDone reports at most once. cleanup stops the timer, dismisses
 * the dialog and turns NFC back off if this test turned it on.
 */
package com.dortatix.diagnostics.Connectivity;

import logging.LogFormatter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import compat.PermissionChecker;

//--------------------------------------------------------------------------
// Create an activity for the test
public class NFCTest extends TestLibraryActivity {

    //--------------------------------------------------------------------------
    // Members
    private TextView header;
    private TextView mTextStatus;
    /**
     * Timeout in seconds, read from the "timeout" key, or 15 when that key is missing.
     */
    private int JSONTimeoutValue;
    private AlertDialog alert;
    /**
     * Set only in checkNFCPermission when the permission is granted, so it stays false when the
     * permission is missing.
     */
    private boolean isHardwareAvailable = false;
    /**
     * This flag and permissionNotGranted make internalOnTestCancel report CANCELED instead of
     * ABORTED.
     */
    private boolean isCanceledByUser = false;
    private boolean permissionNotGranted = false;
    private String alertTitle = "";
    private String alertMessage = "";

    /**
     * True only when changeNFCStatus succeeded in internalOnTestStart; cleanup then switches NFC
     * off again, so a device where NFC was already on is left as it was.
     */
    private boolean isNFCTurnedOnDuringTest = false;
    /**
     * Lets only the first of the timeout and a detected tag report a result; compareAndSet keeps
     * this correct even though the timeout arrives on the timer thread.
     */
    private final AtomicBoolean isResultReported = new AtomicBoolean(false);

    private static final int REQUEST_CODE_FOR_ENABLE_NFC_TOGGLE = 1234;
    /**
     * Static, so it is shared by every instance; each initTestTimer call replaces it, and cleanup
     * shuts down whichever executor is current.
     */
    private static ScheduledExecutorService testTimer;
    /**
     * Runs on the timer thread JSONTimeoutValue seconds after initTestTimer and reports a fail
     * with the timeout reason, unless a tag was already reported.
     */
    protected Runnable testTimeout = new MCERunnable(mThrowableHandler)
    {
        @Override
        public void mce_run() 
        {
            internalTestDone(false, true);
        }
    };

    /**
     * Asks the user to turn NFC on. The positive button opens the NFC settings screen for a
     * result, while the negative button and the back key both cancel the test as user-canceled.
     */
    private void alertDialog()
    {
        m_bBlockOnPauseBackKeyPressed = true;

        // Below Android P an explicit theme is passed: the custom style on O and O_MR1, the
        // traditional theme below O; P and later use the default theme.
        AlertDialog.Builder alertDialogBuilder = (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ? new AlertDialog.Builder(this, ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? R.style.AlertDialogCustom : AlertDialog.THEME_TRADITIONAL)) : new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(alertTitle);
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.setPositiveButton("Enable NFC",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                            // The result returns to onActivityResult with this request code, and
                            // there NFC is checked again.
                            startActivityForResult(intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK), REQUEST_CODE_FOR_ENABLE_NFC_TOGGLE);
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[NFCTest] (alertDialog) Exception_1: " + e));
                            dialog.dismiss();
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Setting isCanceledByUser before the call makes internalOnTestCancel
                            // report CANCELED rather than ABORTED.
                            m_cancelMsg = "Test canceled by user";
                            isCanceledByUser = true;
                            internalOnTestCancel();
                        } catch (Exception e) {
                            Log.e("mce", LogFormatter.format("[NFCTest] (alertDialog) Exception_2: " + e));
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                });

        // Cancelling the dialog, for example with the back key, takes the same path as the Cancel
        // button.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                m_cancelMsg = "Test canceled by user";
                isCanceledByUser = true;
                internalOnTestCancel();
            }
        });

        alert = alertDialogBuilder.create();
        // Touches outside the dialog do not dismiss it, so only a button or the back key ends it.
        alert.setCanceledOnTouchOutside(false);
        try {
            alert.show();
        }
        catch (Exception e) {
            Log.e("mce", LogFormatter.format("[NFCTest] (alertDialog) Alert Exception " + e));
        }
    }

    /**
     * Returns true only when the hidden enable or disable method runs and returns true. That call
     * is tried only on API 18 and later, and only when WRITE_SECURE_SETTINGS is granted. If the
     * device has NFC but the change fails or is not tried, the enable-NFC dialog is shown and
     * false is returned. No adapter, or an API below 18, gives false without a dialog.
     */
    private boolean changeNFCStatus(Context context, boolean enable) {
        final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        mNfcManager = manager;
        mNfcAdapter = null;
        if (mNfcManager != null) {
            mNfcAdapter = mNfcManager.getDefaultAdapter();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On API 18 and later this replaces the adapter taken from the NfcManager above, using
            // the passed context.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (mNfcAdapter == null) {
                // Device doesn't have NFC, return false
                return false;
            } else {
                Log.e("mce", LogFormatter.format("[NFCTest] (changeNFCStatus) Setting NFC enabled state to: " + enable));
                boolean result = false;
                if (hasWriteSecureSettingsPermission()) {
                    try {
                        // Reflection on the adapter's runtime class: getDeclaredMethod finds only
                        // methods declared by that class itself, and setAccessible allows calling
                        // a non-public one.
                        Class c = Class.forName(mNfcAdapter.getClass().getName());
                        Method m = c.getDeclaredMethod(enable ? "enable" : "disable");
                        m.setAccessible(true);
                        result = (Boolean) m.invoke(mNfcAdapter);

                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        Log.e("mce", LogFormatter.format("[NFCTest] (changeNFCStatus) Failed to enable / disable NFC toggle " + e));
                    }
                }

                // Check if the change was successful
                if (result) {
                    Log.e("mce", LogFormatter.format("[NFCTest] (changeNFCStatus) Successfully changed NFC enabled state to " + enable));
                    return true;
                } else {
                    Log.e("mce", LogFormatter.format("[NFCTest] (changeNFCStatus) Error setting NFC enabled state to " + enable));
                    // Also reached when the permission is missing, because result is still false
                    // then, so the user is asked to enable NFC by hand.
                    alertDialog();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * True only when an adapter exists and reports enabled; any exception, such as from a null
     * manager, gives false. The local adapter shadows the field, so the field is left as it was,
     * but mNfcManager is overwritten.
     */
    private boolean checkNFCEnabled(){
        NfcAdapter mNfcAdapter;
        boolean result = false;

        final NfcManager manager = (NfcManager) this.getApplicationContext().getSystemService(Context.NFC_SERVICE);
        mNfcManager = manager;
        try {
            mNfcAdapter = mNfcManager.getDefaultAdapter();
            if(null != mNfcAdapter && mNfcAdapter.isEnabled()) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * True when the device has a default NFC adapter, whether or not it is turned on.
     */
    private boolean checkNFCFunctionality(){
        return NfcAdapter.getDefaultAdapter(this.getApplicationContext()) == null ? false : true;
    }

    /**
     * Called from onCreate; both branches call ready, and a missing permission then cancels the
     * test at once with the "Missing Permission" reason.
     */
    private void checkNFCPermission(){
        if( PermissionChecker.checkSelfPermission(this, Manifest.permission.NFC) != PackageManager.PERMISSION_GRANTED) {
            permissionNotGranted = true;
            m_cancelMsg = "Missing Permission";
            mDiagnosticsProxy.ready();
            internalOnTestCancel();
        } else {
            isHardwareAvailable = checkNFCFunctionality();
            mDiagnosticsProxy.ready();
        }
    }

    /**
     * Called on every result path. shutdownNow drops a pending timeout; cleanup can run on the
     * timer thread via testTimeout, and changeNFCStatus may show a dialog, so switching NFC off is
     * posted to the UI thread.
     */
    private void cleanup() {
        if (testTimer != null)
        {
            testTimer.shutdownNow();
        }
        if(alert != null){
            alert.dismiss();
        }
        // If we changed NFC state during the test:
        if (isNFCTurnedOnDuringTest) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Disable NFC before test ends:
                    changeNFCStatus(getApplicationContext(), false);
                }
            });
        }
    }

    //--------------------------------------------------------------------------
    // Local methods
    private void getTextsFromJSON(JSONObject cfg_json) { // Sets default value in case the JSON contains no text for those fields
        // Each of the four keys is read on its own: a missing key falls back to a string resource,
        // or to "NFC Test" for the title, and is logged without stopping the others.
        try {
            // Needs setLayout to have run first, since header and mTextStatus are assigned there.
            header.setText(cfg_json.getString("testTitle"));
        } catch (JSONException e1) {
            header.setText("NFC Test");
            Log.e("mce", LogFormatter.format("[NFCTest] (internalOnTestStart) Failed to get testTitle text " + e1));
        }

        try {
            mTextStatus.setText(cfg_json.getString("testInstructions"));
        } catch (JSONException e1) {
            mTextStatus.setText(getString(R.string.nfc_interactive_test_instructions));
            Log.e("mce", LogFormatter.format("[NFCTest] (internalOnTestStart) Failed to get testInstructions text " + e1));
        }

        try {
            // alertTitle and alertMessage are read later by alertDialog, which internalOnTestStart
            // can trigger only after this method has run.
            alertTitle = cfg_json.getString("alertTitle");
        } catch (JSONException e1) {
            alertTitle = getString(R.string.nfc_alert_title);
            Log.e("mce", LogFormatter.format("[NFCTest] (internalOnTestStart) Failed to get alertTitle text " + e1));
        }

        try {
            alertMessage = cfg_json.getString("alertMessage");
        } catch (JSONException e1) {
            alertMessage = getString(R.string.nfc_alert_message);
            Log.e("mce", LogFormatter.format("[NFCTest] (internalOnTestStart) Failed to get alertMessage text " + e1));
        }
    }

    /**
     * The reflective NFC toggle in changeNFCStatus is tried only when this returns true.
     */
    private boolean hasWriteSecureSettingsPermission() {
        return PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_SECURE_SETTINGS ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Schedules a single timeout, for example 15 seconds with the default value, after which
     * testTimeout reports a fail. It is called from internalOnTestStart or from onActivityResult.
     */
    private void initTestTimer() {
        testTimer = Executors.newSingleThreadScheduledExecutor();
        testTimer.schedule(testTimeout, JSONTimeoutValue, TimeUnit.SECONDS);
    }

    private NfcManager mNfcManager;
    private NfcAdapter mNfcAdapter;
    private IntentFilter[] nfcIntentFilter;
    private PendingIntent pendingIntent;
    private void intentFilters() {
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

        // The three discovered-tag actions that foreground dispatch hands to this activity while
        // it is in front.
        nfcIntentFilter = new IntentFilter[]{tech, tag, ndef}; 
        // Stays 0 below Android 12, where no mutability flag is required.
        int flag = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        }
        // The PendingIntent targets this same activity with SINGLE_TOP, so a discovered tag
        // arrives in onNewIntent instead of starting a new instance. From Android 12 on, a
        // PendingIntent must state its mutability, so FLAG_MUTABLE is added there, letting the
        // system fill in the tag extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);
    }

    /**
     * Must run after setContentView; loading each icon is best effort, and a failure only logs and
     * leaves that view without an image.
     */
    private void setLayout() {
        header = (TextView) findViewById(R.id.generic_text_header);
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);

        ImageView iconView = (ImageView) findViewById(R.id.generic_icon);
        try
        {
            iconView.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("iconconnectivity.svg").getDrawable());
            iconView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch(Exception e)
        {
            Log.e("mce", LogFormatter.format("[NFCTest] Error parsing SVG: " + e));
        }

        iconView = (ImageView) findViewById(R.id.generic_image_full);
        try
        {
            iconView.setImageDrawable(m_ResourceLoader.GetDrawableResourceFromDevice("ic_nfc.png"));
            iconView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch(Exception e)
        {
            Log.e("mce", LogFormatter.format("[NFCTest] Error get drawable: " + e));
        }
    }

    //--------------------------------------------------------------------------
    // Override of base class methods
    @Override
    public void internalOnTestCancel() {
        cleanup();

        // Runs cleanup before reporting. It reports CANCELED when the hardware is missing, the
        // user canceled, or the permission was not granted, and ABORTED for any other cancel. It
        // does not check isResultReported.
        if(!isHardwareAvailable || isCanceledByUser || permissionNotGranted) {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).reason(m_cancelMsg));
        }
        else {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED).reason(m_cancelMsg));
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
    public void internalOnTestStart(JSONObject cfg_json) {
        // Also false when the permission was missing, but in that case checkNFCPermission has
        // already canceled the test.
        if(!isHardwareAvailable) {
            m_cancelMsg = "Hardware isn't available";
            internalOnTestCancel();
        }
        else {
            getTextsFromJSON(cfg_json);
            try {
                // Whole seconds, for example "timeout": 30 gives a 30-second window before the
                // timeout fail.
                JSONTimeoutValue = cfg_json.getInt("timeout");
            } catch (JSONException e1) {
                Log.e("mce", LogFormatter.format("[NFCTest] (internalOnTestStart) Failed to get timeout value " + e1));

                // Set default timeout value when not getting one from JSON
                JSONTimeoutValue = 15;
            }

            // Short-circuit: if NFC is already on, changeNFCStatus is not called and
            // isNFCTurnedOnDuringTest stays false, so NFC is left on afterwards. Otherwise the
            // assignment records whether the toggle worked. If neither works, a dialog has been
            // shown and the timer starts later from onActivityResult.
            if (checkNFCEnabled() || (isNFCTurnedOnDuringTest = changeNFCStatus(this, true))) {
                // onResume enables foreground dispatch only when this field is non-null.
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                initTestTimer();
            }
        }
    }

    @Override
    public void internalTestDone(boolean result, boolean timeout) {
        // The first caller wins; any later call returns without cleanup, a second report or a
        // second finish.
        if (!isResultReported.compareAndSet(false, true)) {
            return;
        }
        cleanup();

        if (result)
        {
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS).reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
        }
        else
        {
            // From testTimeout, timeout is true and gives the timeout reason; a fail without
            // timeout gives the generic failed reason.
            mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL).reason(timeout?DiagnosticsResultBuilder.TEST_TIMEOUT_REASON:DiagnosticsResultBuilder.TEST_FAILED_REASON));
        }

        finish();
    }

    /*
    If we got here after clicking the Enable NFC button, we check
    whether the user enabled the nfc or not
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        // If user gets enable nfc:
        if (requestCode == REQUEST_CODE_FOR_ENABLE_NFC_TOGGLE) {
            // Check whether the user enabled the NFC:
            if (checkNFCEnabled()) {
                // onActivityResult is delivered before onResume, so setting the adapter here lets
                // the following onResume enable foreground dispatch.
                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                initTestTimer();
            } else { // user did not enable the nfc
                // NFC is still off, so the dialog is shown again; this repeats until the user
                // enables NFC or cancels.
                alertDialog();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Disable the screen locker
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Wakes the screen and keeps it on so the user can hold a tag to the device without the
        // display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_diagnostics_generic);
        setLayout();
        // Runs after the views exist, because it may cancel the test and finish right away.
        checkNFCPermission();
    }

    @Override
    public void onDestroy() {
        Log.e("mce", LogFormatter.format("onDestroy"));
        super.onDestroy();
        // In case we haven't initiated yet, we won't have an alert to destroy
        if(alert != null){
            alert.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any intent that carries a Tag counts as a pass; the tag's contents are never read.
        Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (myTag != null) {
            internalTestDone(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch may be enabled only while the activity is resumed, so it is disabled
        // here and enabled again in onResume.
        if(mNfcAdapter !=null){
            try{
                mNfcAdapter.disableForegroundDispatch(this);
            }
            catch (Exception e) {
                Log.e("mce", LogFormatter.format("[NFCTest] (onPause) failed to disableForegroundDispatch"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the filters and the PendingIntent on each resume, before dispatch is enabled
        // with them.
        intentFilters();
        if(mNfcAdapter !=null){
            try{
                // Null tech lists, so the filters alone decide which tag intents this activity
                // receives.
                mNfcAdapter.enableForegroundDispatch(this, pendingIntent, nfcIntentFilter, null);

            }
            catch (Exception e)
            {
                Log.e("mce", LogFormatter.format("[NFCTest] (onResume) failed to enableForegroundDispatch"));
            }
        }

    }
}
