package com.dortatix.framework.services.device.execute.executables;

import android.content.Context;

import promise.Promise;

import org.json.JSONException;
import org.json.JSONObject;

import result.ResultCode;

public abstract class ExecutableObject {

    public short mExecuteType;
    protected Object[] mExecuteParams;
    protected Context m_ctxContext;
    protected int m_nContext;

    private Promise mPromise;

    public ExecutableObject(short type, int a_nContext,Context a_ctxContext, Promise promise, Object...params)
    {
        m_ctxContext = a_ctxContext;
        m_nContext = a_nContext;
        mPromise = promise;
        mExecuteType = type;
        mExecuteParams = params;
    }

    /**
     * Progress is always sent from finally, even if building the JSON fails.
     */
    public void enqueue(final Object progress) {
        // Report progress
        JSONObject progressParams = new JSONObject();
        try {
            progressParams.put("progress", progress);
        } catch(JSONException e) {} finally {
            mPromise.progress(progressParams);
        }
    }

    public void enqueueResult(final JSONObject resObj, ResultCode resultCode) {
        JSONObject obj = new JSONObject();
        try {
            // Mutates the caller's object. The error code is the enum ordinal, so reordering
            // ResultCode changes reported values.
            resObj.put("errorCode", resultCode.ordinal());
            obj.put("result", resObj);
        } catch (JSONException exception) { } finally {
            // Resolves even if a put fails, so the caller is always answered.
            mPromise.resolve(obj);
        }
    }

    public boolean apiSupported() {
        return true;
    }

    public void execute() {
        // Unsupported APIs resolve at once with notSupported, without starting a thread.
        if (!apiSupported()) {
            enqueueResult(new JSONObject(), ResultCode.notSupported);
            return;
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The return value is ignored, so each subclass must resolve the promise itself.
                internalExecute(mExecuteParams);
            }
        })).start();
    }

    public abstract  boolean internalExecute(Object... param);
}
