/*
 * Contract for the object that supplies the app's Context, Handler and current AppState. It also
 * holds constants for the triggers that start the service and the keys that carry a trigger
 * message and its arrival time.
 */
package com.lannotia.core.app;

import android.content.Context;
import android.os.Handler;

public interface IAppContext
{
    public static final int BOOT_TRIGGER = 0;
    public static final int MESSAGE_TRIGGER = 1;
    public static final int LAUNCH_TRIGGER = 2;
    public static final int DIAGNOSTICS_TRIGGER = 3;
    public static final String MESSAGE = "com.lannotia.trigger.message";
    public static final String MESSAGE_ARRIVED_AT = "com.lannotia.trigger.message.timestamp";
    public static final String SERVICE_START_TRIGGER = "com.lannotia.service.trigger";

    public Context getContext ();
    public Handler getHandler ();
    public AppState getAppState ();
}
