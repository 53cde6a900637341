package com.dortatix.diagnostics;

import logging.LogFormatter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsProxy;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import org.json.JSONObject;

/**
 * Base of every test activity. onCreate joins the session named by the "sessionId" extra; the test
 * calls mDiagnosticsProxy.ready() once its views are bound, and the handler then starts it with
 * its parameters (onTestStart). Each test fills the internal* hooks and ends with one result.
 */
public class TestLibraryActivity extends Activity implements DiagnosticsInterface {
    /** The parameters of the running test: the defaults, overridden by those the client sent. */
    public static JSONObject m_jsonTestParams = new JSONObject();
    public static String m_cancelMsg = "";
    /** Set once a test has reported, so leaving the screen afterwards cancels nothing. */
    public static boolean m_bIsOnPauseCalledAfterTestDone = false;
    public static ResourcesLoader m_ResourceLoader;
    /** Where the tests' timers and posts report what they throw. */
    public static final Thread.UncaughtExceptionHandler mThrowableHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e("mce", LogFormatter.format("[TestLibraryActivity] Exception in test task: " + throwable));
        }
    };

    public DiagnosticsProxy mDiagnosticsProxy;

    public String m_testTitleStr;
    public String m_testInsturcionsStr;
    public String m_testAskTitle;
    public String m_testDescriptionStr;
    public int m_testTimeout;
    public int m_alertTimeout;
    public Object m_testParam1;
    public Object m_testParam2;
    public Object m_testParam3;
    public Object m_testParam4;
    public Object m_testParam5;

    public boolean isOnUserLeaveHintCalled = false;
    /** Set while the test itself sends the user to another screen (settings), so pausing is no cancel. */
    public boolean m_bBlockOnPauseBackKeyPressed = false;
    private boolean m_bTestDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_ResourceLoader = ResourcesLoader.GetInstance(this);
        mDiagnosticsProxy = new DiagnosticsProxy(getIntent().getIntExtra("sessionId", 0), this);
    }

    public void InitTestDefaultParams() {
        m_jsonTestParams = new JSONObject();
        m_testTitleStr = "";
        m_testInsturcionsStr = "";
        m_testAskTitle = "";
        m_testDescriptionStr = "";
        m_testTimeout = 30;
        m_alertTimeout = 30;
        m_testParam1 = null;
        m_testParam2 = null;
    }

    /** The defaults go in first; each key the client sent replaces its default. */
    public void OverrideTestDefaultParams(JSONObject jsonTestParams) {
        try {
            m_jsonTestParams.put("testTitle", m_testTitleStr);
            m_jsonTestParams.put("testInstructions", m_testInsturcionsStr);
            m_jsonTestParams.put("timeout", m_testTimeout);
            m_jsonTestParams.put("alertTimeout", m_alertTimeout);
            m_jsonTestParams.put("askTitle", m_testAskTitle);
            m_jsonTestParams.put("askDescription", m_testDescriptionStr);
            m_jsonTestParams.put("testParam01", m_testParam1);
            m_jsonTestParams.put("testParam02", m_testParam2);
            m_jsonTestParams.put("passKey", getString(R.string.diagnostics_pass_key));
            m_jsonTestParams.put("failKey", getString(R.string.diagnostics_fail_key));
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TestLibraryActivity] (OverrideTestDefaultParams) Exception: " + e));
        }
        if (jsonTestParams == null) {
            return;
        }
        for (String key : new String[]{"testTitle", "testInstructions", "timeout", "alertTimeout", "askTitle",
                "askDescription", "testParam01", "testParam02", "passKey", "failKey"}) {
            initTestKey(key, jsonTestParams);
        }
    }

    /** Copies one key into the test parameters when the client sent it. */
    public void initTestKey(String key, JSONObject jsonTestParams) {
        try {
            if (jsonTestParams != null && jsonTestParams.has(key)) {
                m_jsonTestParams.put(key, jsonTestParams.get(key));
            }
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[TestLibraryActivity] (initTestKey) Exception: " + e));
        }
    }

    /** Reports the result once; later calls (a timer firing after the pass) do nothing. */
    public void TestDone(boolean bPass, boolean bTimeout) {
        if (markDone()) {
            internalTestDone(bPass, bTimeout);
        }
    }

    private synchronized boolean markDone() {
        if (m_bTestDone) {
            return false;
        }
        m_bTestDone = true;
        return true;
    }

    // DiagnosticsInterface: the calls come on the bus's thread, the test runs on the UI thread.
    @Override
    public void onTestStart(final JSONObject params) {
        runOnUiThread(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                internalOnTestStart(params == null ? new JSONObject() : params);
            }
        });
    }

    @Override
    public void onTestCancel() {
        if (markDone()) {
            runOnUiThread(new MCERunnable(mThrowableHandler) {
                @Override
                public void mce_run() {
                    internalOnTestCancel();
                }
            });
        }
    }

    @Override
    public void onTestSkip() {
        if (markDone()) {
            runOnUiThread(new MCERunnable(mThrowableHandler) {
                @Override
                public void mce_run() {
                    internalOnTestSkip();
                }
            });
        }
    }

    @Override
    public void onTestCancelBackKey() {
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }

    public void internalOnTestStart(JSONObject jsonTestParams) {
    }

    public void internalTestDone(boolean bPass, boolean bTimeout) {
        m_bIsOnPauseCalledAfterTestDone = true;
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(bPass ? DiagnosticsResultBuilder.Results.PASS : DiagnosticsResultBuilder.Results.FAIL)
                .reason(bPass ? DiagnosticsResultBuilder.TEST_PASSED_REASON
                        : (bTimeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON)));
        finish();
    }

    public void internalOnTestCancel() {
        m_bIsOnPauseCalledAfterTestDone = true;
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(DiagnosticsResultBuilder.Results.ABORTED)
                .reason(m_cancelMsg));
        finish();
    }

    public void internalOnTestSkip() {
        m_bIsOnPauseCalledAfterTestDone = true;
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(DiagnosticsResultBuilder.Results.SKIPPED)
                .reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));
        finish();
    }

    /** Leaving the screen while the test runs aborts it, unless the test sent the user away itself. */
    @Override
    protected void onPause() {
        super.onPause();
        if (!m_bIsOnPauseCalledAfterTestDone && !m_bBlockOnPauseBackKeyPressed && !isFinishing()) {
            m_cancelMsg = "Test interrupted";
            onTestCancel();
        }
    }
}
