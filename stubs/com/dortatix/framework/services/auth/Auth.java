/*
 * Stand-in for the framework's Auth service (sign-in to the product's servers, which cannot be
 * reached here): no one is signed in, so getAuthToken rejects with "notSignedIn"; the token
 * refresh timer only runs while started.
 */
package com.dortatix.framework.services.auth;

import com.dortatix.framework.services.Service;

import java.util.Timer;
import java.util.TimerTask;

import promise.Promise;

public class Auth extends Service {

    private static final long REFRESH_INTERVAL_MS = 15 * 60 * 1000L;
    private Timer mTimer;

    @Override
    public void setServiceName() {
        mServiceName = "auth";
    }

    @Override
    public void setServiceMethodsMap() {
    }

    public Promise getAuthToken() {
        return Promise.rejected("notSignedIn");
    }

    public synchronized void initTimerTask() {
        cancelTimerTask();
        mTimer = new Timer("auth-refresh", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getAuthToken();
            }
        }, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    public synchronized void cancelTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public synchronized boolean isTimerAlive() {
        return mTimer != null;
    }
}
