/*
 * Keeps one current activity for the app and starts new ones on request, using a priority number
 * in which a smaller value ranks higher. A start broadcast spawns a thread that takes the class
 * lock. If no activity is current, it starts the new one at once; otherwise it first decides
 * whether to close the current one. A closed broadcast resets the shared static state. Closing
 * goes out as a synchronous local close broadcast, which ApActivityControlReceiver instances turn
 * into finish() calls before the new activity is launched.
 */
package com.lannotia.core.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lannotia.core.logger.ApLog;

public class ApActivityManager extends BroadcastReceiver
{
    // Activity Constants
    public final static String  ACTIVITY_START                  = "com.lannotia.activity.start";
    public final static String  ACITIVITY_CLOSE                 = "com.lannotia.activity.close";
    public final static String  ACITIVITY_CLOSED                = "com.lannotia.activity.closed";
    /**
     * Default priority when a start request carries none, and the value stored after an activity
     * reports it has closed.
     */
    public final static int     LOWEST_PRIORITY                 = 999;
    public final static String  EXTRA_ACTIVITY_NAME                 = "com.lannotia.extra.activity.name";
    public final static String  EXTRA_ACTIVITY_PRIORITY             = "com.lannotia.extra.activity.priority";
    public final static String  EXTRA_ACTIVITY_MODULE_ID            = "com.lannotia.extra.activity.module_id";
    public final static String  EXTRA_ACTIVITY_BUNDLE               = "com.lannotia.extra.activity.bundle";

    private final static int    APP_ACTIVITY_MAX            = 20;               // Maximum Priority for application
                                                                                 // activity
    private final static int    INDEPENDENT_ACTIVITY_GROUP  = 900;              // Group of independent activities which
                                                                                 // can run side by side different
                                                                                 // priorities

    // Static: a receiver declared in the manifest is a new object for each broadcast, and the
    // current activity must outlive it.
    private static String       currentActivityName         = null;             // Open Activity name
    /**
     * An activity is launched only when this is above zero; zero is also the default when the
     * request has no module id.
     */
    private static long         currentActivityModuleId;                        // Loaded module Id
    private static int          currentActivitypriority;                        // Priority of Activity
    private static Bundle       currentActivityBundle       = null;


    public ApActivityManager()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null && intent.getAction() != null)
        {
            if (intent.getAction().equalsIgnoreCase(ACTIVITY_START))
            {
                // Each start request runs on its own thread. The current-activity fields are read
                // and written by these threads and by onReceive under the class lock.
                new Thread(new StartActivityThread(context, intent)).start();
            }
            // Clearing the name under the same lock as the start threads makes the next start
            // request take the start-at-once path.
            if (intent.getAction().equalsIgnoreCase(ACITIVITY_CLOSED))
            {
                synchronized (ApActivityManager.class)
                {
                    currentActivityName = null;
                    currentActivityModuleId = 0;
                    currentActivitypriority = LOWEST_PRIORITY;
                    currentActivityBundle = null;
                }
            }
        }
    }

    private class StartActivityThread implements Runnable
    {
        private Context context = null;
        private Intent intent   = null;

        public StartActivityThread(Context context, Intent intent)
        {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run()
        {
            synchronized (ApActivityManager.class)
            {
            // No current activity, so nothing has to be closed first.
            if (currentActivityName == null)
            {
                startActivity(context, intent);
            }
            else
            {
                String lActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
                long lNextModuleId = intent.getLongExtra(EXTRA_ACTIVITY_MODULE_ID, 0);
                int lActivitypriority = intent.getIntExtra(EXTRA_ACTIVITY_PRIORITY, LOWEST_PRIORITY);

                try
                {
                    // The lookup only checks that the class can be loaded; on failure the request
                    // is dropped and the current activity state is left as it was.
                    Class<?> activityClass = Class.forName(lActivityName);
                }
                catch (ClassNotFoundException e)
                {
                    ApLog.printStackTrace(e);
                    return;
                }
                catch (LinkageError e)
                {
                    ApLog.printStackTrace(e);
                    return;
                }
                catch (ClassCastException e)
                {
                    ApLog.printStackTrace(e);
                    return;
                }
                // Application Activities
                if (lActivitypriority <= APP_ACTIVITY_MAX)
                {
                    // Request to start smaller priority activity
                    if (lActivitypriority < currentActivitypriority)
                    {
                        // Worked case: with current priority 10, a request of 5 gives 5 <= 20, 5 <
                        // 10 and 10 < 900, so the close broadcast is sent. With current priority
                        // 950 nothing is closed, and a request of 30 sends no close broadcast
                        // either.
                        if (currentActivitypriority < INDEPENDENT_ACTIVITY_GROUP)// Skip if close request,if current
                                                                                 // Activity is part of independent
                                                                                 // activities
                        {
                            Intent closeActivity = new Intent(ACITIVITY_CLOSE);
                            // sendBroadcastSync runs the matching receivers on this thread before
                            // returning, so the close is delivered before the new activity is
                            // started below.
                            LocalBroadcastManager.getInstance(context).sendBroadcastSync(closeActivity);

                        }
                    }
                }
                // Reached for every loadable request, whether or not a close was sent.
                startActivity(context, intent);
            }
            }
        }

        /**
         * Runs only inside the class lock held by run. The shared fields are overwritten before
         * the class lookup, so a request whose class fails to load still becomes the recorded
         * current activity.
         */
        private void startActivity(Context context, Intent intent)
        {
            currentActivityName = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
            currentActivityModuleId = intent.getLongExtra(EXTRA_ACTIVITY_MODULE_ID, 0);
            currentActivitypriority = intent.getIntExtra(EXTRA_ACTIVITY_PRIORITY, LOWEST_PRIORITY);
            currentActivityBundle = intent.getBundleExtra(EXTRA_ACTIVITY_BUNDLE);
            Class<? extends Activity> activity;
            try
            {
                activity = (Class<? extends Activity>) Class.forName(currentActivityName);
            }
            catch (ClassNotFoundException e)
            {
                ApLog.printStackTrace(e);
                return;
            }
            catch (LinkageError e)
            {
                ApLog.printStackTrace(e);
                return;
            }
            catch (ClassCastException e)
            {
                ApLog.printStackTrace(e);
                return;
            }

            // A module id of zero or below records the request as current without launching
            // anything.
            if (currentActivityModuleId > 0)
            {
                Intent lOpenActivity = new Intent(context, activity);
                // NEW_TASK is needed because the context here belongs to the receiver, not to an
                // activity.
                lOpenActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Bundle, module id and priority are forwarded so the launched activity receives
                // the same values this manager recorded.
                lOpenActivity.putExtra(EXTRA_ACTIVITY_BUNDLE, currentActivityBundle);
                lOpenActivity.putExtra(EXTRA_ACTIVITY_MODULE_ID, currentActivityModuleId);
                lOpenActivity.putExtra(EXTRA_ACTIVITY_PRIORITY, currentActivitypriority);
                context.startActivity(lOpenActivity);
            }
        }
    }

}
