/*
 * Base for a test that reports through a Promise. It sets up a Handler on the main looper that
 * signals completion, stores its inputs, and runs Execute from the constructor. The constructor
 * creates the handler either inline, or by posting to the main looper and waiting on
 * m_msgHandlerAssigned, and then wraps it in m_msgrAck. A message with what -1 sent to that
 * handler sets m_bExecuted and notifies m_msgExecuteNotifier. Execute and APISupported are
 * overridable hooks: the base Execute does nothing and returns false, and the base APISupported
 * returns true. Enqueue sends progress and EnqueueResult resolves the promise, and either can
 * first convert a diagnostics result.
 */
package com.dortatix.framework.services.device.helpers;

import logging.LogFormatter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import promise.Promise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestObject {
    /**
     * When 0, Execute is not run; otherwise it is sent as testNumber with each progress item.
     */
    public int m_nContext;
    public Context m_ctxContext = null;
    public short mExecuteType = 0;
    protected boolean m_bExecuted = false;
    /**
     * Lock and signal for completion; m_bExecuted is set only by the handler when it receives what
     * -1.
     */
    protected Message m_msgExecuteNotifier = new Message();
    protected Message m_msgHandlerAssigned = new Message();
    /**
     * Always bound to the main looper, whichever thread builds the object.
     */
    public Handler m_handlerAck = null;
    public Messenger m_msgrAck = null;
    private Promise mPromise = null;

    public TestObject(short executeType, int nContext, Context ctxContext, Promise promise, Object... args) {
        Runnable action = new Runnable() {
            public void run() {
                m_handlerAck = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msgTest) {
                    super.handleMessage(msgTest);
                    if (msgTest.what == -1) {
                        synchronized (m_msgExecuteNotifier) {
                            try {
                                m_bExecuted = true;
                                m_msgExecuteNotifier.notify();
                            } catch (Exception ex) {
                                Log.d("mce", LogFormatter.format("TestObject Execute Exception: " + ex));
                            }
                        }
                    }
                    }
                };

                // The waiting side checks m_handlerAck under this same lock before it waits, so a
                // notify sent earlier is not lost.
                synchronized (m_msgHandlerAssigned) {
                    try {
                        m_msgHandlerAssigned.notify();
                    } catch (Exception ex) {
                    }
                }
            }
        };

        // With an Activity context or on the main thread (a service call from the web bridge) the
        // handler is created inline; otherwise it is posted to the main looper and this thread
        // blocks below until it exists.
        if (Activity.class.isInstance(ctxContext) || Looper.myLooper() == ctxContext.getMainLooper())
            action.run();
        else {
            new Handler(ctxContext.getMainLooper()).post(action);
        }
        // When the action ran inline, m_handlerAck is already set and no wait happens.
        synchronized (m_msgHandlerAssigned) {
            if (m_handlerAck == null)
                try {
                    m_msgHandlerAssigned.wait();
                } catch (Exception ex) {
                }
        }

        m_msgrAck = new Messenger(m_handlerAck);
        m_ctxContext = ctxContext;
        m_nContext = nContext;
        Message msgTest = Message.obtain();
        mPromise = promise;
        mExecuteType = executeType;

        // Execute runs inside this constructor, so an overriding Execute runs before a subclass's
        // own field initializers and constructor body.
        if (m_nContext != 0 && APISupported()) {
            Execute(args);
        }
    }

    /**
     * Turns {"result":"pass","extra":[{"value":"x"}]} into
     * {"type":"diagnosticsLibTestResult","value":{"reason":"x","result":"pass"},"errorCode":0};
     * "extra" is optional; an object with neither "result" nor "id" gives an empty object.
     */
    private Object ConvertDiagnosticResultObject(Object objOriginalResult) {
        JSONObject result = new JSONObject();
        JSONObject actualResult = (JSONObject) objOriginalResult;
        // An answer to a question ({"id","response"}) has no "result" and goes out as it is.
        if (actualResult != null && !actualResult.has("result") && actualResult.has("id"))
            return actualResult;
        JSONArray extraResult = null;
        JSONObject finalResult = null;
        finalResult = new JSONObject();
        try {
            try {
                // A missing "extra" throws here and is swallowed, so "reason" is left out; only
                // the first entry's "value" is used.
                extraResult = actualResult.getJSONArray("extra");
            } catch (Exception exc) {
            }
            if (extraResult != null && extraResult.length() > 0) {
                finalResult.put("reason", extraResult.getJSONObject(0).getString("value"));
            }
            // A missing "result", or null input, throws before anything is put, so an empty object
            // is returned.
            finalResult.put("result", actualResult.getString("result"));
            result.put("type", "diagnosticsLibTestResult");
            result.put("value", finalResult);
            result.put("errorCode", 0);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("Exception in converting Object: " + e));
        }
        return result;
    }

    public void Enqueue(Object objResult) {
        JSONObject jsObjEnqueue = new JSONObject();
        try {
            // Progress goes out as {"progress": obj, "testNumber": m_nContext} through
            // mPromise.progress.
            jsObjEnqueue.put("progress", objResult);
            // the client names the test by this number when it answers (ANSWER_DIAGNOSTIC_TEST)
            jsObjEnqueue.put("testNumber", m_nContext);
        } catch (JSONException e) {
        } finally {
            // The finally block sends even when building the object fails.
            mPromise.progress(jsObjEnqueue);
        }
    }

    public void EnqueueResult(Object objResult) {
        JSONObject jsObjEnqueue = new JSONObject();
        try {
            // Sends {"result": obj} through mPromise.resolve; unlike Enqueue, it carries no
            // testNumber.
            jsObjEnqueue.put("result", objResult);
        } catch (JSONException e) {
        } finally {
            mPromise.resolve(jsObjEnqueue);
        }
    }

    public void Enqueue(boolean bIsDiagnostics, Object objResult) {
        // The diagnostics conversion applies only when the flag is set; otherwise the object
        // passes through unchanged.
        if (bIsDiagnostics) objResult = ConvertDiagnosticResultObject(objResult);

        Enqueue(objResult);
        }

    public void EnqueueResult(boolean bIsDiagnostics, Object objResult) {
        if (bIsDiagnostics) objResult = ConvertDiagnosticResultObject(objResult);

        EnqueueResult(objResult);
    }

    public boolean Execute(Object... objArgs) {
        return false;
    }

    public boolean APISupported() {
        boolean bHasPermissions = true;
        return bHasPermissions;
    }
}
