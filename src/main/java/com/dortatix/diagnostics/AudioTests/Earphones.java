/*
 * Runs an earphone audio test as an Android activity. internalOnTestStart reads the JSON
 * parameters, saves the music volume and raises it to the target level, registers two headset-plug
 * receivers and a local "cancelSecondPage" receiver, and schedules an overall timeout on the
 * static timer. The first plug-in event makes m_headsetDetector start the RecordingActivity phase,
 * which sets up new executors and a shorter timeout. m_headsetRecorder then runs an on-screen
 * countdown and starts an AudioRecorder that opens Earphones2. After recording, unplugging the
 * headset leads to a pass/fail question. internalTestDone, internalOnTestCancel and
 * TestDoneFromSecondActivity each run cleanUp, restore the saved volume, report a result through
 * reportResult and finish the activity.
 */
package com.dortatix.diagnostics.AudioTests;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.diagnostics.AudioTests.AudioUtils.AudioRecorder;
import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.TestLibraryActivity;

import e.f.b.w.f_2;
import e.j.l.a.b;
import e.j.l.a.d_2;
import e.j.l.a.g_2;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared by the activity, its two headset receivers and RecordingActivity, and some are
 * written from executor threads and read on the UI thread.
 */
public class Earphones extends com.dortatix.diagnostics.TestLibraryActivity implements b {

    public Activity ctx;
    public AudioManager m_AudioManager;
    public Intent intentPlugIn;
    public ImageView earphonesimage;
    public ImageView audiospeakericon;
    public RecordingActivity recordingActivity;
    public TextView instructions;
    public TextView header;
    public TextView recordingTimerText;
    public long startTime;
    /**
     * Static, so every instance shares it; cleanUp shuts it down and nulls it, and testStart
     * replaces it with a new executor.
     */
    public static ScheduledExecutorService timer;
    public ScheduledExecutorService alertTimer;
    public JSONObject params;
    public d.k.a.a localBroadcastManager;
    /**
     * Reset to null at test start and passed as the context for the pass/fail dialog.
     */
    public static Context secondCtx;
    /**
     * Outer static flag that decides whether cleanUp closes Earphones2; the same-named field in
     * RecordingActivity hides it inside that class.
     */
    public static boolean bIsSecondActivityOpened;
    public ScheduledExecutorService startRecording;
    /**
     * Recording length in milliseconds, set by testStart from testParam01 times 1000, or 10000
     * when that key or timeout is missing.
     */
    public long m_timeToRecord;
    public AudioRecorder m_audioRecorder = null;
    public boolean recordingnotendede = false;
    /**
     * Set by startRecording, and gates both unplug branches of m_headsetRecorder, so an unplug
     * before recording starts is ignored.
     */
    public boolean startrecord = false;
    public String disconnectInstructions;
    public ScheduledExecutorService timerUiThread = null;
    public e.i.a.b imageSvgDisconnect;
    /**
     * Whole seconds that had passed since test start at the first plug-in, used to shorten the
     * recording-phase timeout.
     */
    public long CurrentTime;
    public boolean volumeIncrease;
    public int volumeLevel;
    public int originalVolume;
    public int maxLevel;
    public double originalPercent;
    /**
     * Remaining countdown in whole seconds; -1 until the first countdown update, and the value 0
     * is what lets an unplug lead to the question rather than a failure.
     */
    public long timetonow;
    public boolean audioclosed = false;
    public Object m_testInstructions1;
    public boolean m_bShowBottomToolbar;
    public int sessionId;

    /**
     * Overall timeout scheduled on the static timer by internalOnTestStart; reports a failure with
     * the timeout flag set.
     */
    public Runnable testRunnable = new MCERunnable(mThrowableHandler) {
        @Override
        public void mce_run() {
            TestDone(false,true);
        }
    };

    @Override
    public void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // onPause runs while isOnUserLeaveHintCalled still holds its earlier value, because the
        // flag is set only afterwards.
        onPause();
        isOnUserLeaveHintCalled = true;
    }

    @Override
    public void onBackPressed() {
        // The message is stored before onTestCancel so that internalOnTestCancel reports it as the
        // abort reason.
        TestLibraryActivity.m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    @Override
    public void onTestCancelBackKey() {
        TestLibraryActivity.m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    @Override
    public void InitTestDefaultParams()
    {
        super.InitTestDefaultParams();
        m_testTitleStr = getString(R.string.Earphones3_test_header);
        m_testInstructions1 = getString(R.string.Earphones3_test_instructions);
        // 40 seconds, the same value internalOnTestStart falls back to when "timeout" can't be
        // read.
        m_testTimeout = 40;

    }

    @Override
    public void OverrideTestDefaultParams(JSONObject jsonTestParams)
    {
        super.OverrideTestDefaultParams(jsonTestParams);
        initTestKey("testInstructions01", jsonTestParams);
        // Defaults to false; the value is later passed to AudioRecorder.
        m_bShowBottomToolbar = jsonTestParams.optBoolean("showBottomToolbar", false);
    }

    /**
     * If either getString throws, each view falls back to the default text only while it is still
     * empty, so a title already set from JSON is kept when only testInstructions01 is missing.
     */
    public void OverrideTexts()
    {
        try {
            header.setText(m_jsonTestParams.getString("testTitle"));
            instructions.setText(m_jsonTestParams.getString("testInstructions01"));
        }
        catch (Exception ex) {
            if (header.getText().equals("")) {
                header.setText(m_testTitleStr);
            }

            if (instructions.getText().equals("")) {
                instructions.setText(m_testInsturcionsStr);
            }
        }
    }

    @Override
    public void internalOnTestStart(JSONObject jsonParams) {


        // Kept so that testStart can later read testInstructions02 and testInstructions03 from the
        // raw parameters.
        params = jsonParams;

        // Defaults first, then JSON overrides, then texts; OverrideTexts needs both steps done.
        InitTestDefaultParams();
        OverrideTestDefaultParams(jsonParams);
        OverrideTexts();


        alertTimer = null;
        // Both receivers listen for the same action: the detector handles only the first plug-in,
        // and the recorder handles every later change.
        ctx.registerReceiver(m_headsetDetector, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        ctx.registerReceiver(m_headsetRecorder,new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        localBroadcastManager.a(secondActivityClosedBroadcaster, new IntentFilter("cancelSecondPage"));
        secondCtx = null;
        // Baseline for CurrentTime when the headset is first plugged in.
        startTime = System.currentTimeMillis();
        timer = Executors.newSingleThreadScheduledExecutor();
        // cleanUp sets this back to true.
        TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = false;

        try{
            // A missing or non-integer "timeout" throws, and 40 seconds is used instead.
            timer.schedule(testRunnable, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
        }
        catch(Exception ex){
            timer.schedule(testRunnable, 40, TimeUnit.SECONDS);
        }
        try {
            // A percentage of the maximum music volume, 100 when absent.
            volumeLevel = m_jsonTestParams.getInt("volumeLevel");
        } catch (JSONException e) {
            volumeLevel = 100;
        }
        try {
            volumeIncrease = m_jsonTestParams.getBoolean("volumeIncrease");
        } catch (JSONException e) {
            volumeIncrease = true;
        }

        // Saved so that every end path can restore the user's volume.
        originalVolume = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxLevel = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if(volumeIncrease){
            // Integer arithmetic happens before the double assignment: originalVolume 7 and
            // maxLevel 15 give 700/15 = 46, so 46.0; with volumeLevel 100 the new volume is
            // 100*15/100 = 15.
            originalPercent = originalVolume*100/maxLevel;
            if(originalPercent != volumeLevel){
                double newVolumeAsProcent = volumeLevel * maxLevel/100;
                m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((int) (newVolumeAsProcent)), 0);
            }
        }
    }

    /**
     * Each unregister has its own try, so one that fails (for example, the detector that already
     * unregistered itself on plug-in) does not skip the rest of the teardown.
     */
    private void cleanUp(boolean bTest) {

        try{
            ctx.unregisterReceiver(m_headsetRecorder);
        }
        catch(IllegalArgumentException err){
            f_2.c("[Earphones] (TestDoneFromSecondActivity) failed to unregister m_headsetRecorder receiver  "+err, new Object[0]);
        }

        try {
            ctx.unregisterReceiver(m_headsetDetector);
        }
        catch(IllegalArgumentException err){
            f_2.c("[Earphones] (TestDoneFromSecondActivity) failed to unregister m_headsetDetector receiver  "+err, new Object[0]);
        }

        try {
            localBroadcastManager.a(secondActivityClosedBroadcaster);
        }
        catch(IllegalArgumentException err){
            f_2.c("[Earphones] (TestDoneFromSecondActivity) failed to unregister secondActivityClosedBroadcaster receiver  "+err, new Object[0]);
        }

        // shutdownNow interrupts a running task, which ends any countdown loop waiting in
        // Thread.sleep.
        if(timer!=null) {
            timer.shutdownNow();
            timer = null;
        }


        if(alertTimer != null){
            alertTimer.shutdownNow();
        }
        // This reads the outer static flag, not RecordingActivity's field.
        if(bIsSecondActivityOpened){
            Earphones2.CloseEarphones2();
        }

        if(startRecording != null){
            startRecording.shutdownNow();
        }

        // bTest is passed through: internalOnTestCancel gives true, and the other end paths give
        // false.
        if(m_audioRecorder != null){
            m_audioRecorder.stop();
            try {
                m_audioRecorder.close(bTest);
            } catch (Exception e1) {
                f_2.c("[Earphones] (cleanUp) failed to close audio recorder " + e1, new Object[0]);
            }
        }
        if(timerUiThread != null){
            timerUiThread.shutdownNow();
            timerUiThread = null;
        }

        // internalOnTestStart clears this flag, and every cleanUp sets it.
        TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;
        m_audioRecorder = null;
    }

    // Sends the result and its reason to the diagnostics proxy.
    private void reportResult(d_2.a result, String reason) {
        JSONObject object = new JSONObject();
        String resultName;
        // The string is chosen by the enum constant's position, 0 to 5, and any other position
        // sends an empty result name.
        switch (result.ordinal()) {
            case 0:
                resultName = "pass";
                break;
            case 1:
                resultName = "fail";
                break;
            case 2:
                resultName = "warning";
                break;
            case 3:
                resultName = "value";
                break;
            case 4:
                resultName = "aborted";
                break;
            case 5:
                resultName = "cancelled";
                break;
            default:
                resultName = "";
                break;
        }
        // Each put has its own catch, so a failure on "result" does not stop "reason" from being
        // added.
        try {
            object.put("result", resultName);
        } catch (Exception e1) {
            // ignored
        }
        try {
            object.put("reason", reason);
        } catch (Exception e1) {
            // ignored
        }
        e.j.l.a.a proxyHandler = mDiagnosticsProxy.a_4;
        // The built object is wrapped and handed on through the proxy's handler.
        proxyHandler.a.a(proxyHandler.new b(object));
    }

    /**
     * Runs when the "cancelSecondPage" local broadcast arrives, and reports ABORTED with the
     * back-key reason.
     */
    public void TestDoneFromSecondActivity() {

        cleanUp(false);
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume, 0);

        reportResult(d_2.a.ABORTED, "Back key pressed");
        if(m_audioRecorder!=null && audioclosed==false){
            m_audioRecorder.stop();
            try {
                m_audioRecorder.close(true);
            } catch (Exception e1) {
                f_2.c("[Earphones] (TestDoneFromSecondActivity) failed to close audio recorder "+e1, new Object[0]);
            }
            m_audioRecorder = null;
        }
        // Earphones2 is closed here whether or not cleanUp already closed it.
        Earphones2.CloseEarphones2();


        ctx.finish();
    }

    @Override
    public void internalOnTestCancel() {

        // The only end path that calls close with true on the recorder.
        cleanUp(true);
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume, 0);

        reportResult(d_2.a.ABORTED, m_cancelMsg);
        audioclosed=false;

        ctx.finish();
    }


    /**
     * Reason strings: a pass gives "Test Success", a failure with timeout gives "Timeout", and any
     * other failure gives "Test Failed".
     */
    @Override
    public void internalTestDone(boolean bIsPass,boolean timeout) {

        cleanUp(false);
        m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume, 0);

        if(bIsPass) {
            reportResult(d_2.a.PASS, "Test Success");
        } else {
            if(timeout) {
                reportResult(d_2.a.FAIL, "Timeout");
            } else {
                reportResult(d_2.a.FAIL, "Test Failed");
            }
        }

        // Returned to -1 so a late headset event can't take the countdown-finished branch.
        timetonow=-1;
        if(m_audioRecorder!=null && audioclosed==false){
            m_audioRecorder.stop();
            try {
                m_audioRecorder.close(true);
            } catch (Exception e1) {
                f_2.c("[Earphones] (cleanUp) failed to close audio recorder "+e1, new Object[0]);
            }
            m_audioRecorder = null;
        }

        Earphones2.CloseEarphones2();


        ctx.finish();
    }


    public BroadcastReceiver secondActivityClosedBroadcaster = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TestDoneFromSecondActivity();
        }
    };

    /**
     * Must run before internalOnTestStart, which uses ctx, m_AudioManager, localBroadcastManager
     * and the header and instructions views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);
        localBroadcastManager = d.k.a.a.a(this);
        m_AudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ctx = this;
        header = (TextView) findViewById(R.id.generic_text_header);
        instructions = (TextView) findViewById(R.id.generic_text_instructions);
        audiospeakericon = (ImageView) findViewById(R.id.generic_icon);
        earphonesimage = (ImageView) findViewById(R.id.generic_image_full);


        recordingTimerText = (TextView) findViewById(R.id.generic_recording_timer);
        // Hidden until initActivity shows it when the headset is first plugged in.
        recordingTimerText.setVisibility(View.INVISIBLE);
        Typeface font = TestLibraryActivity.m_ResourceLoader.LoadFont("SEGOEUI.TTF");
        header.setTypeface(font);


        try {
            // If an SVG fails to load, the error is logged and the layout's default image stays.
            e.i.a.b svg = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("iconaudio.svg");
            audiospeakericon.setImageDrawable(svg.a());
        }
        catch(Exception e){
            f_2.c("[Earphones] (onCreate) failed to get svg icon "+e, new Object[0]);
        }

        try {
            e.i.a.b svg = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("HW_Audio_Earphones_Connect.svg");
            earphonesimage.setImageDrawable(svg.a());
        }
        catch(Exception er){
            f_2.c("[Earphones] (onCreate) failed to get svg image "+er, new Object[0]);
        }

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB)
        {
            // Software layers are set on both images, which show SVG drawables.
            audiospeakericon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            earphonesimage.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }


        // Created here because both headset receivers call into it.
        recordingActivity = new RecordingActivity();

        mDiagnosticsProxy.a();
    }

    /**
     * Reacts only to a plug-in, and unregisters itself so that initActivity runs just once; later
     * plug changes reach only m_headsetRecorder.
     */
    public BroadcastReceiver m_headsetDetector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "state" extra counts as 0, that is, unplugged.
            int headsetSwitch = intent.getIntExtra("state", 0);
            if(headsetSwitch==1)
            {

                try{
                    ctx.unregisterReceiver(m_headsetDetector);
                }
                catch(IllegalArgumentException err){
                    f_2.c("[Earphones] (m_headsetDetector) failed to unregisterReceiver "+err, new Object[0]);
                }
                // Whole seconds since the test started, e.g. 12700 ms gives 12. RecordingActivity
                // copies this field into its own CurrentTime.
                CurrentTime = (System.currentTimeMillis() - startTime)/1000;
                recordingActivity.initActivity();
            }


        }
    };

    /**
     * Three cases: on plug-in it starts the countdown and recording; on unplug after recording
     * started with time left it fails the test; on unplug once the countdown reached 0 it closes
     * the recorder and asks the user.
     */
    public BroadcastReceiver m_headsetRecorder = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Kept so testTimer can later check whether the headset was still plugged in.
            intentPlugIn = intent;
            // Shows the full length first, for example 10000 ms gives "10".
            recordingTimerText.setText(String.valueOf(m_timeToRecord / 1000));
            // Each plug-in event starts its own countdown from this moment.
            final long recordStart = System.currentTimeMillis();
            if(intent.getIntExtra("state", 0) == 1 ) {

                // Counts down the remaining recording time on screen
                timerUiThread.schedule(new MCERunnable(mThrowableHandler) {
                                           @Override
                                           public void mce_run() {
                                               // The target volume is applied again on the executor
                                               // thread as the recording phase begins.
                                               if(volumeIncrease){
                                                   originalPercent = originalVolume*100/maxLevel;
                                                   if(originalPercent != volumeLevel){
                                                       double newVolumeAsProcent = volumeLevel * maxLevel/100;
                                                       m_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ((int) (newVolumeAsProcent)), 0);
                                                   }
                                               }
                                               // Each pass sleeps one second, then shows the time
                                               // left computed from TimePassed as measured before
                                               // the sleep. With 10000 ms, the first update shows
                                               // 10; a later pass that started at 9005 ms shows
                                               // (10000-9005)/1000 = 0, which sets timetonow to 0.
                                               long TimePassed = System.currentTimeMillis() - recordStart;
                                               while (TimePassed < m_timeToRecord) {
                                                   // shutdownNow from cleanUp interrupts this thread;
                                                   // the sleep then throws, the interrupt flag is set
                                                   // again, and the loop ends.
                                                   if(Thread.currentThread().isInterrupted())
                                                       break;
                                                   try {
                                                       Thread.sleep(1000);

                                                   } catch (InterruptedException e) {
                                                       f_2.c("[Earphones] (m_headsetRecorder) failed to sleep current thread "+e, new Object[0]);
                                                       Thread.currentThread().interrupt();
                                                       break;
                                                   }

                                                    // A final copy, so the UI runnable shows the value
                                                    // from this pass.
                                                    final long sinalTimePassed = TimePassed;
                                                    runOnUiThread(new MCERunnable(mThrowableHandler) {
                                                        @Override
                                                        public void mce_run() {
                                                            recordingTimerText.setText(String.valueOf((m_timeToRecord - sinalTimePassed) / 1000));
                                                            timetonow = ((m_timeToRecord-sinalTimePassed)/1000);
                                                        }
                                                                  }

                                                    );
                                                    TimePassed = System.currentTimeMillis() - recordStart;
                                                    recordingnotendede=true;
                                                }

                                           }
                                       },
                        0,
                        TimeUnit.SECONDS);
                // Recording starts right after the countdown is queued with zero delay, and
                // timerUiThread must already have been created by testStart.
                recordingActivity.startRecording();
            }
            else if((intent.getIntExtra("state", 0) != 1) && (startrecord==true) && (timetonow!=0))
            {
                // Counts timetonow of -1 as well, so an unplug before the first countdown update
                // also fails.
                TestDone(false,false);
            }
            else if ((intent.getIntExtra("state", 0) != 1) && (startrecord == true) && (timetonow == 0)) {
                    if (m_audioRecorder != null) {
                        m_audioRecorder.stop();
                        try {
                            m_audioRecorder.close(true);
                        } catch (Exception e1) {
                            f_2.c("[Earphones] (m_headsetRecorder) failed to close audio recorder "+e1, new Object[0]);
                        }
                    }

                    // Asks the user to judge what was heard, after the recorder has been stopped.
                    recordingActivity.DisplayTestMessage(true);
            }
        }
    };


    /**
     * A plain inner class, not an Android activity, that holds the recording phase's state and
     * works on the outer activity's fields and views.
     */
    public class RecordingActivity{

        public final int m_timeToStartRecording = 0;
        public boolean performingRecord = false;
        public boolean m_bSecondEarphone;
        public long CurrentTime;
        public int timeout;
        /**
         * Hides the outer static field of the same name inside this class, so testStart resets
         * only this one.
         */
        public boolean bIsSecondActivityOpened;
        /**
         * Used both as the recording-phase timeout on timer and as the answer timeout on
         * alertTimer; either way it reports a timeout failure.
         */
        public Runnable testRunnable = new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                TestDone(false, true);
            }
        };
        /**
         * Passed to AudioRecorder.onFinish. On the main thread it shows the disconnect
         * instructions in Earphones2; if the last headset event was already an unplug, it asks
         * right away, and otherwise the question waits for m_headsetRecorder to see the unplug.
         */
        public Runnable testTimer = new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new MCERunnable(mThrowableHandler) {
                    @Override
                    public void mce_run() {
                        Earphones2.updateUI(disconnectInstructions, imageSvgDisconnect);
                        if((intentPlugIn.getIntExtra("state", 0) != 1)) {
                            DisplayTestMessage(true);
                            Earphones2.bHomeButtonPressed = false;
                        }
                    }
                });
            }
        };

        /**
         * Does nothing when fBRes is false, and shows a two-button question when it is true.
         */
        private void DisplayTestMessage(final boolean fBRes) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MCERunnable(mThrowableHandler) {
                @Override
                public void mce_run() {
                    if (fBRes) {
                        try {
                            // passKey and failKey are inserted as quoted JSON strings, so any
                            // caption text parses.
                            JSONArray jsonArray = new JSONArray("[{\"caption\" : " + JSONObject.quote(m_jsonTestParams.getString("passKey")) + ", \"id\" : \"1\"},{\"caption\" :" + JSONObject.quote(m_jsonTestParams.getString("failKey")) + ", \"id\" : \"2\"}]");
                            g_2 listener = new g_2() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // Button id 1 passes and any other id fails; so does a parse
                                    // failure, since result then stays 0.
                                    int result = 0;
                                    try {
                                        result = Integer.parseInt(response.getString("id"));
                                    } catch (Exception e) {
                                        f_2.c("[Earphones] (DisplayTestMessage) failed to parse result " + e, new Object[0]);
                                    }
                                    boolean res = (result == 1);
                                    TestDone(res, false);
                                }
                            };

                            // The phase timeout is stopped before the question appears, so only
                            // alertTimer can end the wait. If passKey or failKey is missing, the
                            // throw comes first and the timeout stays active.
                            timer.shutdownNow();
                            mDiagnosticsProxy.a(m_jsonTestParams.getString("askTitle"), m_jsonTestParams.getString("askDescription"),"normal", jsonArray, listener, secondCtx);
                            // If alertTimeout is missing, getInt throws after the dialog is shown,
                            // and alertTimer is then created but has nothing scheduled.
                            alertTimer = Executors.newSingleThreadScheduledExecutor();
                            alertTimer.schedule(testRunnable, m_jsonTestParams.getInt("alertTimeout"), TimeUnit.SECONDS);
                        } catch (Exception e) {
                            f_2.c("[Earphones] (DisplayTestMessage) Exception: " + e, new Object[0]);
                        }
                    }
                }
            });
        }

        private void initActivity() {
            // Takes CurrentTime from the outer field and reads secondMic from the intent that
            // launched this activity.
            Bundle extras = getIntent().getExtras();
            CurrentTime = Earphones.this.CurrentTime;
            // Missing extras count as the first-earphone case.
            m_bSecondEarphone = extras != null && extras.getBoolean("secondMic", false);
            recordingTimerText.setVisibility(View.VISIBLE);

            try {
                e.i.a.b svg = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("iconaudio.svg");
                audiospeakericon.setImageDrawable(svg.a());
            }
            catch(Exception e){
                f_2.c("[Earphones] (initActivity) failed to get svg icon: "+e, new Object[0]);
            }

            try {
                e.i.a.b svg = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("HW_Audio_Earphones_Record.svg");
                earphonesimage.setImageDrawable(svg.a());
            }
            catch(Exception e){
                f_2.c("[Earphones] (initActivity) failed to get svg image: "+e, new Object[0]);
            }

            // testStart runs last, after the images are swapped.
            testStart();
        }

        /**
         * Writes defaults into the base-class fields, then stores testInstructions02 and
         * testInstructions03 into m_jsonTestParams for startRecording, and then sets up the
         * executors and the remaining timeout.
         */
        private void testStart() {
            m_testTitleStr = getString(m_bSecondEarphone ? R.string.microphone_test_header2 : R.string.Earphones_test_header);
            m_testInsturcionsStr = getString(m_bSecondEarphone ? R.string.Earphones2_test_instructions : R.string.Earphones_test_instructions);
            m_testAskTitle = getString(R.string.earphones2_test_askHeader);
            m_testDescriptionStr = getString(R.string.earphones_test_description);
            m_testParam1 = 10;
            m_testParam2 = true;
            m_testTimeout = 40;
            m_alertTimeout = 10;

            try {
                if (params.has("testInstructions02")) {
                    // For example, "Plug in<br/>now" becomes "Plug in" and "now" on two lines.
                    String str = params.getString("testInstructions02").replaceAll("<br/>", "\n");
                    m_jsonTestParams.put("testInstructions02", str);
                } else {
                    m_jsonTestParams.put("testInstructions02", m_testInsturcionsStr);
                }

                if (params.has("testInstructions03")) {
                    String str = params.getString("testInstructions03").replaceAll("<br/>", "\n");
                    m_jsonTestParams.put("testInstructions03", str);
                } else {
                    String str = "Playing the recorded sound.\nPlease listen through the earphones.\nNote: Increase volume if needed.";
                    m_jsonTestParams.put("testInstructions03", str);
                }
            }
            catch (Exception ex) {
                f_2.c("[Earphones] (testStart) Exception_1: "+ex, new Object[0]);
            }
            try {
                // A missing testInstructions04 falls back to the string resource.
                disconnectInstructions = m_jsonTestParams.getString("testInstructions04");
            } catch (JSONException e1) {
                disconnectInstructions = getString(R.string.Earphones_test_instructions_disconnect);
            }
            try {
                imageSvgDisconnect = TestLibraryActivity.m_ResourceLoader.GetSVGResourceFromDevice("HW_Audio_Earphones_Disconnect.svg");
            }
            catch(Exception er){
                f_2.c("[Earphones] (testStart) failed to get svg image: "+er, new Object[0]);
            }
            try {
                header.setText(m_jsonTestParams.getString("testTitle"));
                instructions.setText(m_jsonTestParams.getString("testInstructions02"));
            } catch (Exception e) {
                f_2.c("[Earphones] (testStart) failed to testTitle \\ testInstructions02: "+e, new Object[0]);
            }

            // A new executor for the countdown loop in m_headsetRecorder.
            timerUiThread = Executors.newSingleThreadScheduledExecutor();
            // Shutting down the old static timer cancels the overall timeout from
            // internalOnTestStart before the new one is scheduled.
            if (timer != null) {
                timer.shutdownNow();
            }
            timer = Executors.newSingleThreadScheduledExecutor();
            performingRecord = false;
            bIsSecondActivityOpened = false;
            startrecord=false;
            audioclosed=false;
            // -1 makes an unplug before the first countdown update take the failure branch.
            timetonow=-1;
            startRecording = Executors.newSingleThreadScheduledExecutor();
            try{
                // With testParam01 8, timeout 40 and CurrentTime 12, recording lasts 8000 ms and
                // the timeout fires after 28 s. If testParam01 is present but timeout is missing,
                // the catch overwrites the length with 10000. A zero or negative delay, when
                // CurrentTime reaches the timeout, runs the task at once.
                m_timeToRecord = m_jsonTestParams.getInt("testParam01") * 1000;
                timeout = m_jsonTestParams.getInt("timeout") - (int)(CurrentTime);
                timer.schedule(testRunnable, timeout, TimeUnit.SECONDS);
            }
            catch(Exception ex){
                m_timeToRecord = 10000;
                timeout = 40 - (int)(CurrentTime);
                timer.schedule(testRunnable, timeout, TimeUnit.SECONDS);
            }

        }

        /**
         * Flags are set before the recorder is made, so m_headsetRecorder's unplug branches
         * already apply while the recorder is being set up.
         */
        public void startRecording()
        {
            startrecord=true;
            recordingnotendede=false;
            try {
                // The duration is m_timeToRecord, in milliseconds, as set by testStart. If a key is
                // missing, the call throws, no recorder is made and performingRecord stays false.
                m_audioRecorder = new AudioRecorder((int) m_timeToRecord, false, ctx, Earphones2.class, m_jsonTestParams.optString("testTitle", m_testTitleStr), m_jsonTestParams.getString("testInstructions03"), mThrowableHandler, m_bShowBottomToolbar);
                // Set only once the constructor has succeeded.
                performingRecord = true;
                m_audioRecorder.record();
                // testTimer is handed over after record() is called, to run when the recording
                // finishes.
                m_audioRecorder.onFinish(testTimer);
            } catch (Exception e) {
                f_2.c("[Earphones] (startRecording) Exception: " + e, new Object[0]);
            }
        }
    }


}
