package com.lannotia.core.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's managed screens: while it lives, a close request from ApActivityManager
 * finishes it.
 */
public class ApActivity extends Activity
{
    private ApActivityControlReceiver controlReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        controlReceiver = new ApActivityControlReceiver(this);
        controlReceiver.register();
    }

    @Override
    protected void onDestroy()
    {
        controlReceiver.unregister();
        super.onDestroy();
    }
}
