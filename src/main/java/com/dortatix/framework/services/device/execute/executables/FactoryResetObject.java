package com.dortatix.framework.services.device.execute.executables;

import logging.LogFormatter;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.dortatix.framework.services.device.execute.MceAdminReceiver;

import promise.Promise;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import result.ResultCode;

/**
 * This executable handles the requests of the factory reset with administration rights.
 */
public class FactoryResetObject extends ExecutableObject {
    private boolean mWipeUserData = false;

    private final JSONObject mResult = new JSONObject();
    private final ComponentName mCompName;
    private final DevicePolicyManager mDpmService;
    private Handler mMessageHandler;
    private Messenger mMessageHandlerWrapper;
    /** Open once the handler thread has made the handler and its messenger. */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);

    private void startAdminActivity() {
        Intent intent = new Intent(this.m_ctxContext, MceAdminReceiver.AdminActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Bundle b = new Bundle();
        b.putParcelable("backwardsHandler", mMessageHandlerWrapper);
        intent.putExtras(b);
        this.m_ctxContext.startActivity(intent);
    }

    public FactoryResetObject(short executeType, int a_nContext, Promise promise, Context a_ctxContext, Object... parameters) {
        super(executeType, a_nContext, a_ctxContext, promise, parameters);

        mCompName = new ComponentName(this.m_ctxContext.getPackageName(), "com.dortatix.framework.services.device.execute.MceAdminReceiver");
        mDpmService = (DevicePolicyManager) this.m_ctxContext.getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (parameters.length > 0) {
            // The first parameter must be a Boolean, or the constructor throws ClassCastException.
            mWipeUserData = (Boolean) parameters[0];
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mMessageHandler = new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message inputMessage) {
                        ResultCode resultCode = ResultCode.generalError;
                        try {
                            JSONObject result = mResult;

                            // "cancelled" remains, with generalError, if admin rights are inactive
                            // or the wipe throws.
                            result.put("value", "cancelled");

                            boolean bIsAdmin = mDpmService.isAdminActive(mCompName);

                            int dpmFlag = 0;

                            if (mWipeUserData) {
                                // WIPE_EUICC exists only from API 28 (P). With flags 0, user data
                                // is still wiped, just not external storage.
                                dpmFlag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? DevicePolicyManager.WIPE_EXTERNAL_STORAGE | DevicePolicyManager.WIPE_EUICC : DevicePolicyManager.WIPE_EXTERNAL_STORAGE;
                            }

                            if (bIsAdmin) {
                                mDpmService.wipeData(dpmFlag);
                                result.put("value", "success");
                                resultCode = ResultCode.success;
                            }
                        } catch (Exception e) {
                            Log.d("mce", LogFormatter.format("[SystemExecutes] Exception (handleMessage):" + e));
                        } finally {
                            // Every handled message resolves the promise, whether the wipe
                            // succeeded or not.
                            enqueueResult(mResult, resultCode);
                        }

                        // Message handled
                        return true;
                    }
                });

                mMessageHandlerWrapper = new Messenger(mMessageHandler);
                mHandlerReady.countDown();
                Looper.loop();
            }
        })).start();
    }

    @Override
    public boolean internalExecute(Object... param) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Set the type param of the result object
                    mResult.put("type", mExecuteType);
                    mHandlerReady.await();

                    // Check whether we have administrative rights currently
                    if (!mDpmService.isAdminActive(mCompName)) {
                        // Without admin rights, the promise resolves only when the admin activity
                        // messages the handler back through the messenger.
                        startAdminActivity();
                    } else {
                        // Admin rights are active, trigger the wipe on the handler thread
                        mMessageHandler.sendMessage(new Message());
                    }
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("[SystemExecutes] Exception (Execute):" + e));
                }
            }
        })).start();

        return true;
    }
}
