package com.lannotia.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.lannotia.core.accessibility.utils.AppUtils;
import com.lannotia.core.accessibility.utils.KeyboardVisibilityListener;
import com.lannotia.core.accessibility.utils.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accessibility service the guides run on: it tells its listeners about every change of the
 * screen, knows which app and activity are in front and whether the soft keyboard is shown, and
 * acts on other apps (start, stop, scroll, global actions).
 */
public class ScreenLayoutService extends AccessibilityService {
    private static final String TAG = Constants.TAG;
    /**
     * How long getInstance(context, true) waits for the user to turn the service on.
     */
    private static final long WAIT_FOR_SERVICE_MS = 30000;
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LONG_PRESS = "assist";

    private static final Object instanceLock = new Object();
    private static ScreenLayoutService instance;

    private final List<ScreenLayoutChangedListener> listeners = new CopyOnWriteArrayList<>();
    private KeyboardVisibilityListener keyboardVisibilityListener;
    private volatile boolean keyboardVisible;
    private volatile String currentPackage = "";
    private volatile String currentActivity = "";
    private boolean guidePlayerMode;

    /**
     * The system broadcasts this with reason "homekey" when Home is pressed, and "assist" on a long
     * press.
     */
    private final BroadcastReceiver homeButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            for (ScreenLayoutChangedListener listener : listeners) {
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    listener.onHomeButtonPressed();
                } else if (SYSTEM_DIALOG_REASON_LONG_PRESS.equals(reason)) {
                    listener.onHomeLongPressed();
                }
            }
        }
    };

    /**
     * The connected service, or null while the user has it turned off.
     */
    public static ScreenLayoutService getInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    public static ScreenLayoutService getInstance(Context context) {
        return getInstance(context, false);
    }

    /**
     * With waitForService, a service that is off sends the user to the accessibility settings and
     * waits up to 30 s for it to connect. Must not be called on the main thread then.
     */
    public static ScreenLayoutService getInstance(Context context, boolean waitForService) {
        synchronized (instanceLock) {
            if (instance == null && waitForService) {
                AppUtils.checkAndNavigateToAccessibilityPermission(context);
                long end = System.currentTimeMillis() + WAIT_FOR_SERVICE_MS;
                long left;
                while (instance == null && (left = end - System.currentTimeMillis()) > 0) {
                    try {
                        instanceLock.wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            return instance;
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        synchronized (instanceLock) {
            instance = this;
            instanceLock.notifyAll();
        }
        Log.d(TAG, "ScreenLayoutService connected");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        clearInstance();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        setGuidePlayerMode(false);
        clearInstance();
        super.onDestroy();
    }

    private void clearInstance() {
        synchronized (instanceLock) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        String packageName = StringUtils.getStringFromCharSeq(event.getPackageName());
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            updateCurrentActivity(packageName, StringUtils.getStringFromCharSeq(event.getClassName()));
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getEventType() == AccessibilityEvent.TYPE_WINDOWS_CHANGED) {
            updateKeyboardVisibility();
        }

        for (ScreenLayoutChangedListener listener : listeners) {
            listener.onAnyLayoutChangeEvent(event);
            listener.onScreenLayoutChanged(event, packageName);
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * The window class becomes the current activity only when it is an activity of that package
     * (dialogs and popups keep the activity under them).
     */
    private void updateCurrentActivity(String packageName, String className) {
        if (packageName.isEmpty()) {
            return;
        }
        boolean isActivity = false;
        if (!className.isEmpty()) {
            try {
                getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
                isActivity = true;
            } catch (PackageManager.NameNotFoundException e) {
                isActivity = false;
            }
        }
        if (isActivity) {
            currentActivity = className;
        } else if (!packageName.equals(currentPackage)) {
            currentActivity = "";
        }
        currentPackage = packageName;
    }

    private void updateKeyboardVisibility() {
        boolean visible = false;
        List<AccessibilityWindowInfo> windows = getWindows();
        if (windows != null) {
            for (AccessibilityWindowInfo window : windows) {
                if (window.getType() == AccessibilityWindowInfo.TYPE_INPUT_METHOD) {
                    visible = true;
                    break;
                }
            }
        }
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            KeyboardVisibilityListener listener = keyboardVisibilityListener;
            if (listener != null) {
                if (visible) {
                    listener.onKeyboardVisible();
                } else {
                    listener.onKeyboardHidden();
                }
            }
        }
    }

    public void addScreenLayoutChangeListener(ScreenLayoutChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScreenLayoutChangedListener(ScreenLayoutChangedListener listener) {
        listeners.remove(listener);
    }

    public void setKeyboardVisibilityListenet(KeyboardVisibilityListener listener) {
        keyboardVisibilityListener = listener;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * For a keyboard closed by the service itself (a Back action), before the windows report it.
     */
    public void notifyKeyboardHidden() {
        if (keyboardVisible) {
            keyboardVisible = false;
            KeyboardVisibilityListener listener = keyboardVisibilityListener;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * While a guide plays, Home presses are reported to the listeners.
     */
    public synchronized void setGuidePlayerMode(boolean guidePlayerMode) {
        if (this.guidePlayerMode == guidePlayerMode) {
            return;
        }
        this.guidePlayerMode = guidePlayerMode;
        if (guidePlayerMode) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(homeButtonReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(homeButtonReceiver, filter);
            }
        } else {
            unregisterReceiver(homeButtonReceiver);
        }
    }

    /**
     * The package in front, read from the active window (waiting up to 250 ms for one), else from
     * the last window change.
     */
    public String getCurrentPackage() {
        long end = System.currentTimeMillis() + Constants.WAIT_FOR_PACKAGE_NAME_TIMEOUT_MS;
        do {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null && root.getPackageName() != null) {
                return root.getPackageName().toString();
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        } while (System.currentTimeMillis() < end);
        return currentPackage;
    }

    /**
     * "package/activity" of the activity in front (the form node package names take), or just the
     * package when the activity is not known.
     */
    public String getCurrentActivity() {
        String packageName = currentPackage;
        String activity = currentActivity;
        if (packageName.isEmpty()) {
            return "";
        }
        return activity.isEmpty() ? packageName : packageName + "/" + activity;
    }

    /**
     * Starts the given activity of the app, or its launcher activity when activityName is empty.
     */
    public boolean runApp(String packageName, String activityName) {
        Intent intent;
        if (StringUtils.isValidString(activityName)) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.createRelative(packageName, activityName));
        } else {
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                Log.e(TAG, "No launch activity in " + packageName);
                return false;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot start " + packageName + "/" + activityName, e);
            return false;
        }
    }

    /**
     * Ends the app's processes. Only an app in the background can be ended, so goHomeFirst sends the
     * app in front there first.
     */
    public void killApp(String packageName, boolean goHomeFirst) {
        if (goHomeFirst && performGlobalAction(GLOBAL_ACTION_HOME)) {
            long end = System.currentTimeMillis() + Constants.WAIT_FOR_PACKAGE_NAME_TIMEOUT_MS;
            while (packageName.equals(getCurrentPackage()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    public boolean swipeOnePageForward() {
        return scrollFirstScrollable(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
    }

    public boolean swipeOnePageBackward() {
        return scrollFirstScrollable(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
    }

    private boolean scrollFirstScrollable(int action) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return false;
        }
        BasicAccessibilityNodeInfo tree = new BasicAccessibilityNodeInfo(root, true, getCurrentActivity());
        try {
            List<BasicAccessibilityNodeInfo> scrollables = tree.findAllScrollableNodes();
            return !scrollables.isEmpty() && scrollables.get(0).getInnerAccessibilityNodeInfo().performAction(action);
        } finally {
            tree.dispose();
        }
    }

    /**
     * Ends guide mode and turns the service off; the user turns it on again from the settings.
     */
    public void stopService() {
        setGuidePlayerMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disableSelf();
        }
    }
}
