package com.lannotia.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannotia.core.logger.ApLog;

import java.lang.ref.WeakReference;

/**
 * A thread with its own Looper. getHandler() waits until run() has created the handler.
 */
public class LooperThread extends Thread {
    private volatile Handler mHandler;
    private volatile Object lock = new Object();

    public interface IHandlerMessageCallback {
        void handleMessage(Message msg);
    }

    private WeakReference<IHandlerMessageCallback> callbackWeakReference;

    public LooperThread(IHandlerMessageCallback callback) {
        // The callback is held weakly, so once it is collected, incoming messages are dropped.
        callbackWeakReference = new WeakReference<>(callback);
    }

    private IHandlerMessageCallback getCallback() {
        return callbackWeakReference != null ? callbackWeakReference.get() : null;
    }

    public void run() {
        Looper.prepare();
        if (lock == null) {
            lock = new Object();
        }
        synchronized (lock) {
            // Created after Looper.prepare() so the handler binds to this thread's looper. The
            // notify wakes a caller waiting in getHandler.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if(getCallback() != null)
                        getCallback().handleMessage(msg);
                }
            };
            lock.notify();
        }
        lock = null;
        Looper.loop();
    }

    /**
     * Waits up to 250 ms on the lock, then keeps retrying every second until the handler exists.
     * Returns null if interrupted.
     */
    public Handler getHandler() {
        try {
            // run() clears lock once the handler exists, so it is read once here.
            Object handlerLock = lock;
            if (handlerLock != null && mHandler==null) {
                synchronized (handlerLock) {
                    if (mHandler == null) {
                        handlerLock.wait(250);
                    }
                }
            }
            if (mHandler != null) {
                return mHandler;
            }
            Thread.sleep(1000);
            return this.getHandler();
        } catch (InterruptedException e) {
            ApLog.printStackTrace(e);
            return null;
        }
    }
}
