/*
 * Runs an interactive voice-call test: after checking call permission, airplane mode and SIM
 * presence, it registers a call-state listener, arms an overall timeout and lets the user place a
 * call from a contact list, a dial pad or a configured number. The listener marks a call start
 * when the phone goes off-hook, and when it returns to idle it reads the last call duration and
 * posts a pass/fail prompt guarded by a second timer. Every outcome ends in sendTestResult, which
 * reports a JSON result and reason, preceded by cleanup, which stops both timers and unregisters
 * the listener. The flags isCalled, eventFromCall, isCalling and startCallTime are shared between
 * the UI callbacks, the listener and the pause, cancel and activity-result handlers.
 */
package com.dortatix.diagnostics.Connectivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.ResourcesLoader;
import com.dortatix.diagnostics.TestLibraryActivity;

import e.f.b.w.f_2;
import e.j.l.a.a;
import e.j.l.a.b;
import e.j.l.a.d_2;
import e.j.l.a.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class represents the test activity for the Voice call test module.<br>
 * The class lists contacts, or calls a predefined number. The process could also be
 * activated from a Dial Pad
 */
public class VoiceCall extends TestLibraryActivity implements b {

    /**
     * Assigned in internalOnTestStart; cleanup needs it to unregister the call listener.
     */
    public TelephonyManager telMgr;
    /**
     * Static, so it is shared by every instance; it runs the Timeout task that ends the whole
     * test, and cleanup shuts it down.
     */
    public static ScheduledExecutorService timer;
    /**
     * Created anew on each idle-after-call event in DisplayTestMessage to fail the test if the
     * prompt goes unanswered.
     */
    public static ScheduledExecutorService alertTimer;
    public EndCallListener callListener;
    /**
     * Stays null until the contact loader finishes, so the search filter and item clicks must
     * tolerate that.
     */
    public ArrayAdapter<String> adapter;
    /**
     * Display names in provider order, one entry per name; contactsPhoneNumber maps each name to
     * the first number seen for it.
     */
    public final ArrayList<String> contacts = new ArrayList<String>();
    public final HashMap<String, String> contactsPhoneNumber = new HashMap<String, String>();
    public Context ctx;
    public ListView list;
    public int simState;
    public int callDuration;
    /**
     * -1 means no call is in progress; an OFFHOOK event stores the wall-clock milliseconds and the
     * next IDLE resets it to -1.
     */
    public long startCallTime = -1;
    /**
     * Set when a call is placed from the list or goes off-hook, and cleared on IDLE;
     * onActivityResult and internalOnPause read it.
     */
    public boolean eventFromCall = false;
    public Toast toast;
    /**
     * Read from testParam03, 5 when the key is missing or not an integer.
     */
    public int MinimumCallTime;
    public String defaultPhone;
    /**
     * The number typed on the dial pad; buttons append to it, delete trims it and a long press on
     * delete empties it.
     */
    public String numberCall = "";
    /**
     * Set by makeCall before the dialer opens; once true, cancel and pause requests no longer
     * clean up or finish the test.
     */
    public boolean isCalled = false;
    public TextView tvNumber;
    /**
     * The runnable posted by DisplayTestMessage reads this when it runs on the main looper, not
     * when it is posted.
     */
    public boolean showMessage = false;
    /**
     * Incremented on every OFFHOOK and on the first IDLE only, so a value of 1 means no call went
     * off-hook yet; one answered call raises it to 2.
     */
    public int isCalling = 0;
    /**
     * Guards the one-time increment of isCalling on the first IDLE event.
     */
    public boolean isTestStarted = true;
    /**
     * Chooses CANCELED over ABORTED when internalOnTestCancel reports.
     */
    public boolean isTestCanceled = false;
    public String toastparams = "";

    /** Test parameter No. 3 (Integer). <p><code>Minimum call duration</code></p> */
    public Object m_testParam3;

    /**
     * Called by the infrastructure to dispatch the cancel event
     */
    @Override
    public void internalOnTestCancel() {
        // Only before a call is placed; afterwards the result must come from the call flow, the
        // prompt or a timer.
        if (!isCalled) {
            // cancel pressed
            cleanup();
            m_bIsOnPauseCalledAfterTestDone = true;
            // Callback with result
            sendTestResult(isTestCanceled ? d_2.a.CANCELED : d_2.a.ABORTED, m_cancelMsg);
            finish();
        }

    }

    /**
     * Builds a JSON object with "result" and "reason" and hands it to the proxy; each put has its
     * own try so a failure in one still lets the other run, and a null reason leaves the "reason"
     * key out because org.json drops a key put with null.
     */
    private void sendTestResult(d_2.a result, String reason) {
        JSONObject resultObj = new JSONObject();
        // map the result to its report string
        String resultStr;
        // The report string follows the enum constant's declaration position, so reordering that
        // enum changes what is reported; a position above 5 reports an empty string.
        switch (result.ordinal()) {
        case 0:
            resultStr = "pass";
            break;
        case 1:
            resultStr = "fail";
            break;
        case 2:
            resultStr = "warning";
            break;
        case 3:
            resultStr = "value";
            break;
        case 4:
            resultStr = "aborted";
            break;
        case 5:
            resultStr = "cancelled";
            break;
        default:
            resultStr = "";
            break;
        }
        try {
            resultObj.put("result", resultStr);
        } catch (Exception e) {
        }
        try {
            resultObj.put("reason", reason);
        } catch (Exception e) {
        }
        a proxyInterface = mDiagnosticsProxy.a_4;
        proxyInterface.a.a(proxyInterface.new b(resultObj));
    }

    /**
     * Reads phone rows off the UI thread into the shared contacts collections, then binds them to
     * the list on the UI thread in onPostExecute.
     */
    public class LoadContactsAyscn extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<String> doInBackground(Void... params) {
            // Rows come sorted by display name, which gives the list its alphabetical order.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                    null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Nameless rows are skipped, and a name already seen keeps its first number: "Ann"
                // with 111 then 222 maps to 111 and appears once.
                if (name != null) {
                    if (!contacts.contains(name)) {
                        contactsPhoneNumber.put(name, phoneNumber);
                        contacts.add(name);
                    }
                }
            }
            phones.close();

            // Returns the shared field itself, so the adapter is built over the same list the
            // loader filled.
            return contacts;
        }

        @Override
        public void onPostExecute(ArrayList<String> items) {
            super.onPostExecute(items);
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.text, items);
            list.setAdapter(adapter);
        }
    }

    /**
     * Starts the test: checks the call permission, airplane mode and SIM state, schedules the timeout
     * and opens the selected call mode (contact list, dial pad or predefined number).
     *
     * @param testParams The JSON object holding the parameters for this test that were sent to the APK app.
     */
    @Override
    public void internalOnTestStart(JSONObject testParams) {
        // Fill members with values found in the test parameters
        InitTestDefaultParams();
        OverrideTestDefaultParams(testParams);

        // First of all, check if caller has permissions to do make calls
        // If he doesn't we will not be able to continue running the test
        if (hasCallPermission()) {

            // Get phone details
            telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Ends with a CANCELED result, or opens the chosen mode and returns; any other path
            // falls through to the missing-permission cancel at the bottom.
            int phoneType = telMgr.getPhoneType();
            String phoneNumber = null;

            // getLine1Number can throw a SecurityException when phone-state access is not granted;
            // phoneNumber then stays null and only the SIM state decides below.
            try {
                phoneNumber = telMgr.getLine1Number();
            } catch (Exception e) {
                f_2.c("[VoiceCall] (" + "internalOnTestStart" + ") failed to get lineNumber" + " " + e, new Object[0]);
            }
            simState = telMgr.getSimState();
            // Check for airplane mode
            if (isAirplaneModeOn(this)) {
                if (toast != null)
                    toast.cancel();
                sendTestResult(d_2.a.CANCELED, "Airplane mode is active.");
                finish();
                return;
            }
            // check that we have sim card
            if ((phoneType == TelephonyManager.PHONE_TYPE_NONE)
                    || ((phoneNumber == null) && (simState == TelephonyManager.SIM_STATE_ABSENT))) {
                if (toast != null)
                    toast.cancel();
                sendTestResult(d_2.a.CANCELED, "Network not found (please make sure a valid SIM is inserted).");
                finish();
                return;

            } else {
                // The listener is registered before any dialing so the OFFHOOK and IDLE
                // transitions of the test call are not missed.
                callListener = new EndCallListener();
                telMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
                timer = Executors.newSingleThreadScheduledExecutor();

                try {
                    // The whole test is limited to "timeout" seconds, 60 when missing; Timeout
                    // then reports FAIL with reason "Timeout".
                    timer.schedule(Timeout, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
                } catch (Exception e) {
                    timer.schedule(Timeout, 60L, TimeUnit.SECONDS);
                }

                try {
                    MinimumCallTime = m_jsonTestParams.getInt("testParam03");
                } catch (Exception e) {
                    MinimumCallTime = 5;
                }

                // defaultPhone stays null when testParam04 is missing; only mode 3 dials it.
                try {
                    defaultPhone = m_jsonTestParams.getString("testParam04");
                } catch (Exception e) {
                }

                // 1 - contact list, 2 - dial pad, 3 - predefined number
                int selectMode;
                try {
                    selectMode = m_jsonTestParams.getInt("testParam05");
                } catch (Exception e) {
                    selectMode = 1;
                }

                // Only contact-list mode needs READ_CONTACTS; modes 2 and 3 go ahead without it,
                // and any other mode value passes but opens nothing, leaving the timeout to end
                // the test.
                if ((selectMode != 1) || hasContactsPermission()) {
                    switch (selectMode) {
                    case 1:
                        openContactList();
                        break;
                    case 2:
                        OpenDialPad();
                        break;
                    case 3:
                        DialPredefinedNumber();
                        break;
                    }
                    return;
                }
            }
        }
        // Reached when CALL_PHONE is not granted, or contact-list mode lacks READ_CONTACTS;
        // isCalled is still false here, so the cancel path runs and reports CANCELED.
        m_cancelMsg = "Missing Permission";
        isTestCanceled = true;
        internalOnTestCancel();
    }

    /**
     * Reports the test result back and finishes the activity.
     *
     * @param in_isTestSucceed The test result. <code>true</code> result is success test
     * @param timeout <code>true</code> when the failure was caused by a timeout
     */
    @Override
    public void internalTestDone(boolean in_isTestSucceed, boolean timeout) {
        // Cleanup runs before reporting so a pending Timeout or testCancel task is cancelled and
        // cannot send a second result.
        m_bIsOnPauseCalledAfterTestDone = true;
        cleanup();

        // Callback with result
        if (in_isTestSucceed) {
            sendTestResult(d_2.a.PASS, "Test Success");
        } else {
            String reason = timeout ? "Timeout" : "Test Failed";
            sendTestResult(d_2.a.FAIL, reason);
        }
        finish();
    }

    private void DialPredefinedNumber() {
        makeCall(defaultPhone);
    }

    private void DisplayTestMessage() {
        // The listener callback may run off the UI thread, so building the prompt and arming the
        // alert timer are posted to the main looper.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                try {
                    // The passKey and failKey values are spliced in as quoted JSON strings, so any
                    // caption text parses.
                    JSONArray res = new JSONArray("[" + "{\"caption\" : "
                            + JSONObject.quote(m_jsonTestParams.getString("passKey")) + ", \"id\" : \"1\"}," + "{\"caption\" :"
                            + JSONObject.quote(m_jsonTestParams.getString("failKey")) + ", \"id\" : \"2\"}" + "]");

                    // The option with id "1" is the pass answer; any other id, or one that fails
                    // to parse and leaves value at 0, fails the test.
                    g_2 handler = new g_2() {
                        @Override
                        public void onResponse(JSONObject selectedOption) {
                            int value = 0;
                            try {
                                value = Integer.parseInt(selectedOption.getString("id"));
                            } catch (Exception e) {
                                // leave Answer in default state
                            }

                            boolean bIsTestSuccess = (value == 1);
                            internalTestDone(bIsTestSuccess, false);
                        }
                    };
                    // Send message to UI
                    if (showMessage) {
                        // The prompt is shown only if showMessage was already true when this
                        // runnable ran; the description is formatted with the argument 1.
                        mDiagnosticsProxy.a(m_jsonTestParams.getString("askTitle"),
                                String.format(m_jsonTestParams.getString("askDescription"), 1), "normal", res,
                                handler, ctx);
                    }
                    // The answer has "alertTimeout" seconds, 10 when missing, before testCancel
                    // fails the test with the timeout flag.
                    alertTimer = Executors.newSingleThreadScheduledExecutor();
                    try {
                        alertTimer.schedule(testCancel, m_jsonTestParams.getInt("alertTimeout"),
                                TimeUnit.SECONDS);
                    } catch (Exception e) {
                        alertTimer.schedule(testCancel, 10L, TimeUnit.SECONDS);
                    }
                } catch (Exception e) {
                    f_2.c("[VoiceCall] (" + "DisplayTestMessage" + ") Exception: " + e, new Object[0]);
                }
            }
        });
    }

    private void OpenDialPad() {
        setContentView(R.layout.activity_dialpad);
        // Lets the dial pad appear over the lock screen, wake the display and keep it on while the
        // user types.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ResourcesLoader resLoader = ResourcesLoader.GetInstance(this);
        Typeface mceFont = resLoader.LoadFont("mce_icons_font.ttf");

        tvNumber = findViewById(R.id.tv_number);
        Button btnBack = findViewById(R.id.button_delete);
        Button call = findViewById(R.id.button_call);
        Button zero = findViewById(R.id.button_num_0);

        btnBack.setTypeface(mceFont);
        call.setTypeface(mceFont);
        // A long press on zero appends "+" to allow an international prefix.
        zero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                numberCall += "+";
                tvNumber.setText(numberCall);
                return true;
            }
        });
        // A long press on delete clears the whole number, while a short press removes one
        // character in buttonClick.
        btnBack.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                numberCall = "";
                tvNumber.setText(numberCall);
                return true;
            }
        });
    }

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();

        // Set default test type
        m_testAskTitle = getString(R.string.VoiceCall_test_askHeader);
        m_testDescriptionStr = getString(R.string.VoiceCall_test_description);

        // Initiate the default values of the module params
        m_testParam1 = getString(R.string.VoiceCall_toast1);
        m_testParam2 = getString(R.string.VoiceCall_toast2);
        // Parameter 3 defaults to the same 5 used for MinimumCallTime, and parameter 5 defaults to
        // 1, contact-list mode.
        m_testParam3 = 5;
        m_testParam5 = 1;

        // Set the test default values
        m_testTimeout = 60;
        m_alertTimeout = 10;
    }

    @Override
    public void OverrideTestDefaultParams(JSONObject testParams) {
        super.OverrideTestDefaultParams(testParams);

        // Override default params with given params
        initTestKey("testParam03", testParams);
        initTestKey("testParam04", testParams);
        initTestKey("testParam05", testParams);
    }

    /**
     * Overall test limit armed in internalOnTestStart; reports FAIL with reason "Timeout".
     */
    public final Runnable Timeout = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {

            internalTestDone(false, true);
        }
    };
    /**
     * Armed by DisplayTestMessage for an unanswered prompt; it ends with the same FAIL "Timeout"
     * report as Timeout.
     */
    public final Runnable testCancel = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            // Time's up, callback with failure
            internalTestDone(false, true);
        }
    };

    public class EndCallListener extends PhoneStateListener {
        private EndCallListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // RINGING is ignored; only the OFFHOOK to IDLE pair marks a test call.
            switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                startCallTime = System.currentTimeMillis();
                eventFromCall = true;
                isCalling += 1;
                break;

            case TelephonyManager.CALL_STATE_RINGING:

                break;

            // A call counts only if OFFHOOK set startCallTime; then the duration is read and the
            // prompt posted, and the reset to -1 keeps a repeated IDLE from prompting twice.
            case TelephonyManager.CALL_STATE_IDLE:
                if (isTestStarted) {
                    isTestStarted = false;
                    isCalling += 1;
                }

                if (startCallTime > 0) {
                    getCallDuration();
                }

                if (startCallTime > 0) {
                    DisplayTestMessage();
                    showMessage = true;
                }
                startCallTime = -1;
                eventFromCall = false;
                break;
            }
        }
    }

    /**
     * Without READ_CALL_LOG it returns early and callDuration keeps its previous value.
     */
    private void getCallDuration() {
        // do we have call log permission
        if (!hasCallLogsPermission()) {
            f_2.c("[VoiceCall] (" + "getCallDuration" + ") missing call logs permission", new Object[0]);
            return;
        }

        Cursor c = new d.j.b.b(getApplicationContext(), CallLog.Calls.CONTENT_URI, null, null, null, null).k();
        int duration = c.getColumnIndex(CallLog.Calls.DURATION);

        // Only the first row's duration is kept; the loop exits after one pass, and an empty
        // cursor leaves callDuration unchanged.
        while (c.moveToNext()) {
            callDuration = c.getInt(duration);
            break;

        }
        c.close();
    }

    // check permissions
    private boolean hasCallPermission() {
        // True only when the check for CALL_PHONE yields PERMISSION_GRANTED; the two methods below
        // do the same for READ_CALL_LOG and READ_CONTACTS.
        return d.d.f.a.a(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCallLogsPermission() {

        return d.d.f.a.a(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasContactsPermission() {
        return d.d.f.a.a(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Any nonzero setting counts as airplane mode on; a missing setting reads as 0, meaning
        // off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void makeCall(String number) {
        // Set before the dialer opens, because the dialer pausing this activity must not trigger
        // cleanup in internalOnPause.
        isCalled = true;
        try {
            // ACTION_CALL dials without user confirmation, which is why CALL_PHONE is checked at
            // test start; a launch failure is only logged and isCalled stays true.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (Exception e) {
            f_2.c("[VoiceCall] (" + "makeCall" + ") Exception: " + e, new Object[0]);
        }
    }

    private void openContactList() {
        // Shows the searchable contact list, a toast with testParam01 when a SIM is present, and
        // dials the tapped contact's stored number.
        setContentView(R.layout.activity_voice_call);
        EditText inputSearch = findViewById(R.id.inputSearch);
        list = findViewById(R.id.listView1);
        try {
            toastparams = m_jsonTestParams.getString("testParam01");
            toast = Toast.makeText(ctx, toastparams, Toast.LENGTH_LONG);
            // The toast is kept in a field so an item click, cleanup or the start checks can
            // cancel it.
            if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                toast.show();
            }
        } catch (Exception e) {
            // Non - Critical
            f_2.c("[VoiceCall] (" + "openContactList" + ") Exception: " + e, new Object[0]);
        }
        // load the contacts asynchronously

        LoadContactsAyscn LoadC = new LoadContactsAyscn();

        LoadC.execute();

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                if (adapter != null) {
                    adapter.getFilter().filter(cs.toString());
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                try {
                    if (toast != null)
                        toast.cancel();
                } catch (Exception e) {
                    // Non - Critical
                    f_2.c("[VoiceCall] (" + "list.OnItemClickListener" + ") Toast Exception: " + e, new Object[0]);
                }

                try {
                    // The item is taken from the adapter, so a tap on a filtered list resolves to
                    // the filtered name, not the unfiltered position.
                    String selectedFromList = (adapter.getItem(position)).toString();
                    eventFromCall = true;
                    String number = contactsPhoneNumber.get(selectedFromList);
                    makeCall(number);
                } catch (Exception e) {
                    f_2.c("[VoiceCall] (" + "list.OnItemClickListener" + ") Exception: " + e, new Object[0]);
                }
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; onOptionsItemSelected likewise consumes every
        // item.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Called when the activity is still visible, but another instance of another Activity is about to be resumed
     */
    @Override
    public void internalOnPause() {
        // Once a call is placed the pause is expected and skipped; before that, cleanup runs and
        // the flag is set only if a call event was seen.
        if (!isCalled) {
            cleanup();
            if (eventFromCall)
                m_bIsOnPauseCalledAfterTestDone = true;
        }
    }

    private void cleanup() {
        // Safe to repeat: each step checks for null, and shutdownNow drops the pending Timeout and
        // testCancel tasks.
        if (timer != null)
            timer.shutdownNow();
        if (alertTimer != null)
            alertTimer.shutdownNow();
        if (toast != null)
            toast.cancel();
        // The listener is unregistered before its reference is dropped. A later cleanup finds it
        // null and skips listen, which does not take a null listener.
        if (telMgr != null && callListener != null)
            telMgr.listen(callListener, PhoneStateListener.LISTEN_NONE);
        if (callListener != null) {
            callListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx is used later for the contact toast and the prompt.
        ctx = this;
        mDiagnosticsProxy.a();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        f_2.c("[VoiceCall][onActivityResult]: requestCode: " + requestCode + " resultCode: " + resultCode, new Object[0]);
        // Acts only when no call is running or recorded, the result code is 0 and isCalling is at
        // most 1, meaning no OFFHOOK was seen.
        if (requestCode == 4321 && startCallTime == -1 && !eventFromCall && resultCode == 0 && isCalling <= 1) {
            f_2.c("[VoiceCall][onActivityResult]: starting timer to check if test failed", new Object[0]);
            // The 3-second wait, with ignored 1-second ticks, gives a late OFFHOOK time to raise
            // isCalling above 1 before the test is failed without the timeout flag.
            new CountDownTimer(3000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    if (isCalling <= 1)
                        internalTestDone(false, false);
                }
            }.start();
        }
    }

    public void buttonClick(View view) {

        // An empty number on the call button becomes "0" in the display without dialing; other
        // buttons append their label, so "12" then delete gives "1".
        if (view.getId() == R.id.button_call)
            if ((numberCall == null) || (numberCall.isEmpty()))
                numberCall = "0";
            else
                makeCall(numberCall);
        else if (view.getId() == R.id.button_delete)
            numberCall = removeLastChar(numberCall);
        else
            numberCall += ((Button) view).getText();

        // The display is refreshed after every branch.
        tvNumber.setText(numberCall);
    }

    private String removeLastChar(String str) {
        // Null or empty input is returned unchanged.
        if ((str != null) && (str.length() != 0))
            str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Report on back key press, override the default implementation.
     */
    @Override
    public void onTestCancelBackKey() {
        // The back key reaches cancellation through this hook or onBackPressed; both record the
        // same reason first.
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    @Override
    public void onBackPressed() {
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }
}
