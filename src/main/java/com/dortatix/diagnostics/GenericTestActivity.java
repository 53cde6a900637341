package com.dortatix.diagnostics;

import logging.LogFormatter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;
import com.dortatix.mceiotraceagent.diagnostics.ResponseCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The common frame of the tests on the generic layout: texts from the parameters (defaults from
 * the test's strings), the timeout, one result with its reason, CANCELED when the hardware or a
 * permission is missing, ABORTED on back, and the pass/fail question to the user.
 */
public abstract class GenericTestActivity extends TestLibraryActivity {
    protected TextView header;
    protected TextView mTextStatus;
    protected ImageView mIcon;
    protected ImageView mImageFull;
    /** The measured value, reported with the result under "Extra". */
    protected String m_extra = null;
    private boolean m_bCanceled = false;
    private ScheduledExecutorService m_timer;
    private ScheduledExecutorService m_alertTimer;

    protected abstract int titleRes();

    protected abstract int instructionsRes();

    /** The category icon, e.g. "iconbattery.svg". */
    protected abstract String iconName();

    protected abstract int defaultTimeout();

    /** Runs the test once the parameters are in m_jsonTestParams and the timeout is armed. */
    protected abstract void startTest();

    /** Releases what startTest took (receivers, listeners, players); runs once per end. */
    protected void stopTest() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_generic);
        header = (TextView) findViewById(R.id.generic_text_header);
        mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);
        mIcon = (ImageView) findViewById(R.id.generic_icon);
        mImageFull = (ImageView) findViewById(R.id.generic_image_full);
        try {
            mIcon.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice(iconName()).getDrawable());
            mIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + getClass().getSimpleName() + "] (onCreate) Exception: " + e));
        }
        mDiagnosticsProxy.ready();
    }

    @Override
    public void InitTestDefaultParams() {
        super.InitTestDefaultParams();
        m_testTitleStr = getString(titleRes());
        m_testInsturcionsStr = getString(instructionsRes());
        m_testAskTitle = m_testTitleStr;
        m_testDescriptionStr = getString(R.string.diagnostics_ask_description);
        m_testTimeout = defaultTimeout();
    }

    @Override
    public void internalOnTestStart(JSONObject jsonTestParams) {
        InitTestDefaultParams();
        OverrideTestDefaultParams(jsonTestParams);
        header.setText(m_jsonTestParams.optString("testTitle", m_testTitleStr));
        mTextStatus.setText(m_jsonTestParams.optString("testInstructions", m_testInsturcionsStr));
        m_bIsOnPauseCalledAfterTestDone = false;
        m_cancelMsg = "";

        m_timer = Executors.newSingleThreadScheduledExecutor();
        m_timer.schedule(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                TestDone(false, true);
            }
        }, m_jsonTestParams.optInt("timeout", defaultTimeout()), TimeUnit.SECONDS);

        startTest();
    }

    /** The test's own number parameter (testParam01...), or the default when absent or not a number. */
    protected int intParam(String key, int def) {
        return m_jsonTestParams.optInt(key, def);
    }

    protected double doubleParam(String key, double def) {
        return m_jsonTestParams.optDouble(key, def);
    }

    protected String stringParam(String key, String def) {
        Object value = m_jsonTestParams.opt(key);
        return value == null || value == JSONObject.NULL ? def : value.toString();
    }

    /** Ends the test as CANCELED: the hardware or a permission it needs is missing. */
    protected void cancelTest(String reason) {
        m_cancelMsg = reason;
        m_bCanceled = true;
        onTestCancel();
    }

    /**
     * Asks the user whether the test worked: the first option (passKey) passes, the second fails,
     * no answer within alertTimeout fails as a timeout.
     */
    protected void askPassFail() {
        try {
            JSONArray options = new JSONArray()
                    .put(new JSONObject().put("caption", stringParam("passKey", "")).put("id", "1"))
                    .put(new JSONObject().put("caption", stringParam("failKey", "")).put("id", "2"));
            m_alertTimer = Executors.newSingleThreadScheduledExecutor();
            m_alertTimer.schedule(new MCERunnable(mThrowableHandler) {
                @Override
                public void mce_run() {
                    TestDone(false, true);
                }
            }, intParam("alertTimeout", m_alertTimeout), TimeUnit.SECONDS);
            mDiagnosticsProxy.askUser(stringParam("askTitle", m_testAskTitle), stringParam("askDescription", m_testDescriptionStr),
                    "normal", options, new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject response) {
                            TestDone("1".equals(response.optString("id")), false);
                        }
                    }, this);
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + getClass().getSimpleName() + "] (askPassFail) Exception: " + e));
        }
    }

    private void cleanup() {
        m_bIsOnPauseCalledAfterTestDone = true;
        if (m_timer != null) {
            m_timer.shutdownNow();
        }
        if (m_alertTimer != null) {
            m_alertTimer.shutdownNow();
        }
        try {
            stopTest();
        } catch (Exception e) {
            Log.e("mce", LogFormatter.format("[" + getClass().getSimpleName() + "] (cleanup) Exception: " + e));
        }
    }

    /** The result goes out from the UI thread, whichever thread the test ended on. */
    @Override
    public void internalTestDone(final boolean bPass, final boolean bTimeout) {
        runOnUiThread(new MCERunnable(mThrowableHandler) {
            @Override
            public void mce_run() {
                reportResult(bPass, bTimeout);
            }
        });
    }

    private void reportResult(boolean bPass, boolean bTimeout) {
        cleanup();
        DiagnosticsResultBuilder result = new DiagnosticsResultBuilder()
                .result(bPass ? DiagnosticsResultBuilder.Results.PASS : DiagnosticsResultBuilder.Results.FAIL)
                .reason(bPass ? DiagnosticsResultBuilder.TEST_PASSED_REASON
                        : (bTimeout ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON));
        if (m_extra != null) {
            result.safePut("Extra", m_extra);
        }
        mDiagnosticsProxy.done(result);
        finish();
    }

    @Override
    public void internalOnTestCancel() {
        cleanup();
        mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
                .result(m_bCanceled ? DiagnosticsResultBuilder.Results.CANCELED : DiagnosticsResultBuilder.Results.ABORTED)
                .reason(m_cancelMsg));
        finish();
    }

    @Override
    public void internalOnTestSkip() {
        cleanup();
        super.internalOnTestSkip();
    }

    @Override
    public void onBackPressed() {
        m_cancelMsg = "Back key pressed";
        onTestCancel();
    }
}
