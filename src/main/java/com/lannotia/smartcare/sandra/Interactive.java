/*
 * Bridges the script runtime's interactive interface to the Android UI. Each instance is bound to
 * one Activity and kept in a static map by key, so callers reuse one object per key. Toasts and
 * dialogs are posted to the activity's main thread. The caller waits when a dialog has buttons,
 * and when it requests a permission: a monitor is released by the dialog listeners or by
 * onRequestPermissionsResult. Permission state goes through the SharedPreferences file
 * "SmartCare", where requestPermission marks each permission it has asked for and
 * shouldShowPermission reads that mark.
 */
package com.lannotia.smartcare.sandra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.widget.Toast;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.sandy.core.accounts.UserAttributes;
import com.lannotia.sandy.sandbag.Bool;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.StringResult;
import com.lannotia.sandy.sandbag.interactive.DialogResult;
import com.lannotia.sandy.sandbag.interactive.DialogTemplate;
import com.lannotia.sandy.sandbag.interactive.EBuildType;
import com.lannotia.sandy.sandbag.interactive.EPermissions;
import com.lannotia.sandy.sandbag.interactive.IDialog;
import com.lannotia.sandy.sandbag.interactive.IInteractive;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.smartcare.IScueActivity;
import com.lannotia.smartcare.NetService;
import com.lannotia.smartcare.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object per key in the static instances map, each tied to the Activity it was built with.
 * Methods wrap their answer in BooleanResult, NumericResult or StringResult objects.
 */
public class Interactive implements IInteractive {

    /**
     * Base of this class's request codes. Each code is an offset from it, so valet chat is 2003
     * and the permission request is 2005.
     */
    public static final int INTERACTIVE_REQUEST_CODES = 2000;

    public static final int REQUEST_CODE_VALET_CHAT = INTERACTIVE_REQUEST_CODES + 3;
    /**
     * This is the code passed to ActivityCompat.requestPermissions. onRequestPermissionsResult
     * does not compare against it and treats any result as the reply to the pending request.
     */
    private static final int REQUEST_USER_PERMISSIONS = INTERACTIVE_REQUEST_CODES + 5;

    /**
     * Key used when a caller passes a null or empty key. getDefault looks up only this key.
     */
    private static final String DEFAULT_KEY = "default";
    /**
     * Static, so instances outlive the activities they hold until clearInstance removes them.
     */
    private static HashMap<String,IInteractive> instances = new HashMap<String, IInteractive>();
    private IDialog dialog =  null;
    private Activity activity = null;
    private SandraService.Notifier notifier = null;
    /**
     * Shared between requestPermission, which waits on it, and onRequestPermissionsResult, which
     * fills it and calls notify. A single object means one permission request can be pending at a
     * time.
     */
    private final PermissionObject permObject = new PermissionObject();
    /**
     * Holds the per-permission "Permission_asked_for:<NAME>" flags and the "SmartCare" boolean.
     */
    private SharedPreferences prefernces;

    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        return;
    }

    /**
     * Runs all UI work on the activity's main looper and checks before each show that the activity
     * is still alive.
     */
    private static class Dialog implements IDialog {

        private Activity activity = null;
        private Handler handler = null;

        public Dialog(Activity activity) {
            this.activity = activity;
            // Bound to the main looper, so toasts posted here run on the UI thread whichever
            // thread calls showLongToast or showShortToast.
            this.handler = new Handler(activity.getMainLooper());
        }


        @Override
        public void showLongToast(final string message) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable, not before posting, because the activity may
                    // finish between the post and the run.
                    if (isValidActivityInstance()) {
                        Toast.makeText(activity, message.value, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        @Override
        public void showShortToast(final string message) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isValidActivityInstance()) {
                        Toast.makeText(activity, message.value, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        @Override
        public DialogResult show(string title, string text) {

            return null;
        }

        @Override
        public DialogResult show(string title, string text, DialogTemplate template) {

            // The builder is filled on the calling thread and only shown on the UI thread further
            // down.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title.value);
            builder.setMessage(text.value);
            // The dialog is not cancelable, so the back key and outside taps don't dismiss it. The
            // cancel listener below only fires if the dialog is cancelled in code.
            builder.setCancelable(false);

            // With no buttons there is nothing to wait for: the dialog is shown and NONE comes
            // back at once.
            if(template == DialogTemplate.None) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isValidActivityInstance()) {
                            builder.show();
                        }

                    }
                });

            } else {


                // The caller blocks on syncObject until a button, a cancel or a dead activity sets
                // finished. This must not run on the main thread: the wait would then hold the
                // thread that delivers the clicks.
                final Object syncObject = new Object();
                // Starts at 0. The button constants are negative (POSITIVE -1, NEGATIVE -2,
                // NEUTRAL -3), so a value left at 0 matches no case in the switch and NONE is
                // returned.
                final AtomicInteger buttonClicked = new AtomicInteger(0);
                final AtomicBoolean finished = new AtomicBoolean(false);

                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Set before finished is published under the lock, so the waiting thread
                        // reads the button once it wakes.
                        buttonClicked.set(which);

                        synchronized (syncObject) {
                            finished.set(true);
                            syncObject.notify();
                        }

                        dialog.dismiss();
                    }
                };

                // A cancel counts as a negative answer. For YesNo, cancelling gives the same
                // result as pressing No.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        buttonClicked.set(DialogInterface.BUTTON_NEGATIVE);

                        synchronized (syncObject) {
                            finished.set(true);
                            syncObject.notify();
                        }

                        dialog.dismiss();
                    }
                });


                // Positive, negative and neutral slots map to results. For AbortRetryIgnore, Retry
                // gives POSITIVE, Abort gives NEGATIVE and Ignore gives NEUTRAL.
                if (template == DialogTemplate.AbortRetryIgnore) {
                    builder.setNegativeButton(activity.getString(R.string.abort), listener);
                    builder.setNeutralButton(activity.getString(R.string.ignore), listener);
                    builder.setPositiveButton(activity.getString(R.string.retry), listener);
                } else if (template == DialogTemplate.YesNoCancel) {
                    builder.setNegativeButton(activity.getString(R.string.no), listener);
                    builder.setNeutralButton(activity.getString(R.string.cancel), listener);
                    builder.setPositiveButton(activity.getString(R.string.yes), listener);
                } else if (template == DialogTemplate.OK) {
                    builder.setPositiveButton(activity.getString(R.string.ok_button), listener);
                } else if (template == DialogTemplate.OKCancel) {
                    builder.setNegativeButton(activity.getString(R.string.cancel), listener);
                    builder.setPositiveButton(activity.getString(R.string.ok_button), listener);
                } else if (template == DialogTemplate.OKLater) {
                    builder.setNegativeButton("Later", listener);
                    builder.setPositiveButton(activity.getString(R.string.ok_button), listener);
                } else if (template == DialogTemplate.YesNo) {
                    builder.setNegativeButton(activity.getString(R.string.no), listener);
                    builder.setPositiveButton(activity.getString(R.string.yes), listener);
                } else if (template == DialogTemplate.RetryCancel) {
                    builder.setNegativeButton(activity.getString(R.string.cancel), listener);
                    builder.setPositiveButton(activity.getString(R.string.retry), listener);
                }

                // The wait is only released by a listener or by the branch below. If the activity
                // is gone, finished is set here without showing anything, and the caller gets
                // NONE.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isValidActivityInstance()) {
                            builder.show();
                        } else {
                            synchronized (syncObject) {
                                finished.set(true);
                                syncObject.notify();
                            }
                        }
                    }
                });

                // The while loop re-checks finished, so a wakeup before the flag is set does not
                // end the wait. An interrupt logs the exception and falls through with whatever
                // button value was stored, often 0, giving NONE.
                synchronized (syncObject) {
                    try {
                        while (!finished.get()) {
                            syncObject.wait();
                        }
                    } catch (InterruptedException e) {
                        ApLog.printStackTrace(e);
                    }
                }

                switch (buttonClicked.get()) {

                    case DialogInterface.BUTTON_POSITIVE:
                        return DialogResult.POSITIVE;

                    case DialogInterface.BUTTON_NEGATIVE:
                        return DialogResult.NEGATIVE;

                    case DialogInterface.BUTTON_NEUTRAL:
                        return DialogResult.NEUTRAL;

                }

            }
            return DialogResult.NONE;
        }

        @Override
        public string inputPasswprdString(string title, string text) {
            return null;
        }

        @Override
        public string inputString(string title, string text) {
            return null;
        }

        @Override
        public int inputPasswordNumber(string title, string text, Bool pattern) {
            return 0;
        }

        @Override
        public int inputNumber(string title, string text) {
            return 0;
        }

        /**
         * isDestroyed needs API 17 or above.
         */
        public boolean isValidActivityInstance() {
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
    }

    /**
     * Private: instances come only from getInstance, which puts them in the map.
     */
    private Interactive(Activity activity,  SandraService.Notifier notifier) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        this.notifier = notifier;
        // Same file that holds the permission flags read and written below.
        prefernces = activity.getSharedPreferences("SmartCare", activity.MODE_PRIVATE);

    }

    @Override
    public IDialog getDialog() {
        return dialog;
    }

    @Override
    public BooleanResult isTabletDevice() {
        BooleanResult result = new BooleanResult();
        result.value = DeviceInfo.isTablet(activity);
        return result;
    }

    @Override
    public BooleanResult requestSecondLogin() {

        BooleanResult result = new BooleanResult();

        return result;
    }

    @Override
    public BooleanResult applyUpdates() {

        BooleanResult result = new BooleanResult();

        // A fresh main-looper handler posts the refresh, so the method returns true before the web
        // view has reloaded. The cast runs on the main thread and needs the activity to implement
        // IScueActivity.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                ((IScueActivity)activity).refreshWebView();
            }
        });

        result.value = true;

        return result;
    }

    @Override
    public BooleanResult establishChat() {
        // The cast is inside the try, so an activity that is not an IScueActivity, or an exception
        // from establishChat, yields a freshly constructed BooleanResult.
        BooleanResult result;
        try {
            result = ((IScueActivity)activity).establishChat();
        } catch(Exception err) {
            ApLog.printStackTrace(err);
            result = new BooleanResult();
        }
        return result;
    }

    @Override
    public NumericResult getAppBuildType() {
        NumericResult buildType = new NumericResult();
        // The comparison is between two fixed strings and is always false, so the value is the
        // ordinal of RELEASE converted to double.
        buildType.value = (double) ("release".equalsIgnoreCase("debug") ?  EBuildType.DEBUG.ordinal() : EBuildType.RELEASE.ordinal());
        return buildType;
    }

    @Override
    public StringResult getAppVersion() {
        StringResult appVersion = new StringResult();
        appVersion.value = new string(AppUtils.getInstance(activity).getAppVersionName());
        return appVersion;
    }

    @Override
    public BooleanResult isSecondLoginExist() {
        BooleanResult result = new BooleanResult();
        // True when a pin key value is stored for the user.
        result.value = UserAttributes.getInstance(activity).getPinkey().value != null;

        return result;
    }

    @Override
    public BooleanResult setSecondLogin() {

        BooleanResult result = new BooleanResult();
        result.value = false;

        return result;
    }



    @Override
    public BooleanResult openChat() {
        // The result comes back to onActivityResult with code 2003, which ignores it. If no
        // activity handles this action, false is returned.
        Intent intent = new Intent("lannotia.valet.chat.intent");
        BooleanResult result = new BooleanResult();
        try {
            // The intent names only an action. ActivityNotFoundException means no installed
            // activity declares it.
            activity.startActivityForResult(intent, REQUEST_CODE_VALET_CHAT);
            result.value = true;
        } catch (ActivityNotFoundException e) {
            ApLog.printStackTrace(e);
            result.value = false;
        }
        return result;
    }

    /**
     * A key seen before returns the stored instance. The activity and notifier of later calls are
     * ignored, so a new activity needs clearInstance first. The map is not synchronized.
     */
    public static IInteractive getInstance(Activity activity,  SandraService.Notifier notifier, String key) {
        if (key == null || key.length() == 0) {
            key = DEFAULT_KEY;
        }
        // A key of "" and a key of null both end up as "default" and share one instance.
        if(!instances.containsKey(key)) {
            instances.put(key, new Interactive(activity, notifier));
        }
        return instances.get(key);
    }

    /**
     * Uses the same key normalisation as getInstance. A key with no entry is ignored.
     */
    public static void clearInstance(String key) {
        if (key == null || key.length() == 0) {
            key = DEFAULT_KEY;
        }
        if(instances.containsKey(key)) {
            instances.remove(key);
        }
    }

    /**
     * Returns null until getInstance has been called with a null, empty or "default" key.
     */
    public static IInteractive getDefault() {
        if(instances.containsKey(DEFAULT_KEY)) {
            return instances.get(DEFAULT_KEY);
        }
        return null;
    }


    /**
     * True means a PIN, pattern, password or similar screen lock is set.
     */
    private boolean isDeviceSecure() {
        boolean isSecure = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

            try {
                // The reflective call reaches KeyguardManager.isDeviceSecure, which exists from
                // API 23.
                Method isDevSecure = KeyguardManager.class.getMethod("isDeviceSecure");
                Boolean result = (Boolean) isDevSecure.invoke(keyguardManager);
                return (result.booleanValue());
            } catch(Exception error) {
                ApLog.printStackTrace(error);
            }
            // Reached only when the reflective call threw, so a failed lookup counts as not
            // secure.
            isSecure = false;

        } else {
            // Below API 23 the answer comes from the lock type in the content resolver. Every
            // value except NONE_OR_SLIDER counts as secure.
            int currentLock = LockType.getCurrent(activity.getContentResolver());
            // lock type 1 means the device has no secure lock
            if (currentLock == LockType.NONE_OR_SLIDER) {
                isSecure = false;
            }
        }

        return isSecure;
    }

    @Override
    public BooleanResult getPermissionState(EPermissions ePermission) {
        BooleanResult grantedResult = new BooleanResult();
        // Only the two listed permissions are checked. Any other value leaves the result as
        // BooleanResult constructs it.
        switch (ePermission) {
            case READ_PHONE_STATE:
                grantedResult.value = AppUtils.checkReadPhoneState(activity);
                break;
            case READ_EXTERNAL_STORAGE:
                grantedResult.value = AppUtils.checkReadExtStoragePrivileged(activity);
                break;
        }

        return grantedResult;
    }


    @Override
    public BooleanResult shouldShowPermission(EPermissions ePermission) {

        // Tells the script whether to present a permission prompt. When the permission is already
        // granted, the value is left as constructed.
        BooleanResult showPermission = new BooleanResult();

        switch (ePermission) {
            case READ_PHONE_STATE:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager
                        .PERMISSION_GRANTED) {
                    //Permission not granted
                    //Check our preference if this has been asked before
                    if(!prefernces.contains("Permission_asked_for:"+ePermission.name())) {
                        // Never asked before, so the prompt is offered even though
                        // shouldShowRequestPermissionRationale would return false before the first
                        // request.
                        showPermission.value = true;
                    } else {
                        // After a first request, this returns true only if the user denied without
                        // choosing not to be asked again. A permanent denial therefore gives
                        // false.
                        showPermission.value = (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_PHONE_STATE));
                    }
                }
                break;
            case READ_EXTERNAL_STORAGE:
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //Permission not granted
                    //Check our preference if this has been asked before
                    if(!prefernces.contains("Permission_asked_for:"+ePermission.name())) {
                        showPermission.value = true;
                    } else {
                        showPermission.value = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                }

                break;
        }

        return showPermission;
    }


    /**
     * Holds the pending permission request and its outcome; also serves as the monitor
     * that requestPermission waits on until the result callback arrives.
     */
    private class PermissionObject {

        public boolean granted = false;
        public String requestedPermission;
        public boolean replied = false;

    }

    /**
     * Records the outcome of a permission request and wakes up the waiting requestPermission call.
     *
     * @param permissions the requested permissions
     * @param grantResults the result of the action
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only permissions[0] is judged, and it is re-read from the system rather than from
        // grantResults. For storage, that is READ_EXTERNAL_STORAGE and not the WRITE permission
        // requested with it.
        if(permissions != null && permissions.length > 0) {
            permObject.granted = getPermissionStatus(activity, permissions[0]);
            // Sets the "SmartCare" flag once, on the first non-empty reply. Later replies find it
            // true and skip the write.
            if(!prefernces.getBoolean("SmartCare",false)) {
                SharedPreferences.Editor editor = prefernces.edit();
                editor.putBoolean("SmartCare",true);
                editor.commit();
            }
        } else {
            // An empty result, as when the request is interrupted, counts as denied.
            permObject.granted = false;
        }
        // Notifies under the lock after granted is set, so the thread waiting in requestPermission
        // sees the final value.
        synchronized (permObject) {
            permObject.replied = true;
            permObject.notify();
        }
    }

    /* A denied permission counts as not granted, whether it was never asked before, the rationale should be shown
     * or the user denied it for good
     */
    private boolean getPermissionStatus(Activity activity, String androidPermissionName) {
        // Reads only the current grant state, with no request made.
        boolean permGranted = true;
        if(ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            permGranted = false;
        }

        return permGranted;
    }

    @Override
    public BooleanResult requestPermission(EPermissions ePermission) {

        BooleanResult requestResult = new BooleanResult();
        // Cleared before asking, so a reply left from an earlier request can't end this wait.
        permObject.replied = false;
        // Storage is requested together with WRITE_EXTERNAL_STORAGE in one system dialog. Only the
        // read permission decides the result.
        if(ePermission.equals(EPermissions.READ_EXTERNAL_STORAGE)) {
            String[] permission = new String[2];
            permission[0] = ePermission.androidPermission;
            permission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Stored for reference. onRequestPermissionsResult judges the first permission it
            // receives, not this field.
            permObject.requestedPermission = permission[0];
            ActivityCompat.requestPermissions(activity, permission, REQUEST_USER_PERMISSIONS);
        } else {
            String[] permission = new String[1];
            permission[0] = ePermission.androidPermission;
            permObject.requestedPermission = permission[0];
            ActivityCompat.requestPermissions(activity, permission, REQUEST_USER_PERMISSIONS);
        }

        //Make this a synchronous call . The sandy call won't return till the permission request is replied
        try {
            // The caller waits until onRequestPermissionsResult sets replied, so this must run off
            // the main thread that delivers the callback.
            synchronized (permObject) {
                while (!permObject.replied) {
                    permObject.wait();
                }
                // Written only after a reply. For example, asking READ_PHONE_STATE stores
                // "Permission_asked_for:READ_PHONE_STATE" = true, and shouldShowPermission then
                // consults the system rationale instead of returning true.
                prefernces.edit().putBoolean("Permission_asked_for:"
                        +ePermission.name(), true).commit();
            }
        } catch (InterruptedException e) {
            ApLog.printStackTrace(e);
        }

        // After an interrupt the wait ends early, and this returns whatever granted held, which
        // may come from a previous request.
        requestResult.value = permObject.granted;
        return requestResult;
    }

    @Override
    public BooleanResult isSystemPermissionsApproved() {
        // Both the clear-cache and the dump privileges must be held for true.
        BooleanResult result = new BooleanResult();

        // Get all permission state and check result
        boolean isClearCachePermissionApproved = com.lannotia.core.utils.AppUtils.checkClearCachePrivileged(activity);
        boolean isDumpPermissionApproved = com.lannotia.core.utils.AppUtils.checkDumpPrivileged(activity);
        result.value = isClearCachePermissionApproved && isDumpPermissionApproved;
        return result;
    }

    @Override
    public BooleanResult isAccessibilityEnabled() {
        BooleanResult result = new BooleanResult();
        result.value = com.lannotia.core.accessibility.utils.AppUtils.isAccessibilityEnabled(activity);
        return result;
    }

    @Override
    public BooleanResult isOverlayEnabled() {
        BooleanResult result = new BooleanResult();
        result.value = com.lannotia.core.accessibility.utils.AppUtils.isOverlayEnabled(activity);
        return result;
    }

    @Override
    public BooleanResult isCheckUserStatsPermissionEnabled() {

        BooleanResult result = new BooleanResult();

        boolean isCheckUserStatsPermissionEnabled = com.lannotia.core.utils.AppUtils.
                checkUserStatsPrivileged(activity);

        result.value = isCheckUserStatsPermissionEnabled;

        return result;

    }

    @Override
    public void StartProactiveService(boolean enable)
    {
        // Acts only on API 26 and above, and only when enable is true. Every other combination
        // does nothing.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.N_MR1 && enable)
        {
            // The intent names NetService by class, so only that service starts.
            Intent proactiveservice = new Intent(activity.getApplicationContext(), NetService.class);
            activity.startService(proactiveservice);
        }
        return;
    }


}
