/*
 * Exposes display-related system settings and window controls as promise-returning methods, each
 * mapped in setServiceMethodsMap to a request constant, its parameter names and its parameter
 * types. One-shot getters and setters read or write Settings.System values (brightness, brightness
 * mode, screen timeout, haptic feedback, wallpaper) or act on the host activity's window, with
 * window changes run on that activity's UI thread. Listener methods return a long-lived promise
 * that emits events when a setting, the wallpaper or the activity lifecycle changes, and tear down
 * their observer or receiver when a trigger named stop arrives. State shared across calls is the
 * promise kept by registerFullscreenBackgroundHandler, the bar state saved by hideNavigationBar
 * for a later restore, and a single reused DisplayCapabilities.
 */
package com.dortatix.framework.services.display;

import com.dortatix.framework.services.notification.ReceiverCompat;

import insets.SystemBarsCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.LogFormatter;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager.LayoutParams;

import com.dortatix.framework.services.Service;
import com.dortatix.framework.services.notification.pushNotification.SharedPreferencesHandler;
import com.dortatix.frameworkhost.FrameworkHostService;

import java.io.IOException;
import java.util.Objects;

import promise.Promise;

import org.json.JSONException;
import org.json.JSONObject;

public class Display extends Service {
  /**
   * Assigned from outside this class; while it is null, setStatusBarBackgroundColor and
   * setStatusBarStyle reject with "notSupported" instead of changing anything.
   */
  public DisplayDelegate mDisplayDelegate;
  /**
   * Written by hideNavigationBar(true) and read back by hideNavigationBar(false); on API 30 and
   * above it holds the WindowInsetsController system bars behavior, below that the decor view's
   * system UI visibility flags, so the two paths never mix values.
   */
  private int originalSystemUiVisibility;
  /**
   * The promise handed out by the latest registerFullscreenBackgroundHandler call; each new
   * registration replaces the previous one, and changeFullscreenBackgroundState sends its events
   * only through this one.
   */
  private Promise fullscreenBackgroundHandler;
  /**
   * Created lazily on the first getDisplayCapabilities call and reused afterwards, so stop and
   * toggleRear triggers act on the same instance that start returned a promise from.
   */
  private DisplayCapabilities mDisplayCapabilities;

  // region private

  private Promise listenToSettingsChangeBoolean(String settingName, String notificationName) {
    // Watches one Settings.System value and emits {name: notificationName, data: {enabled}} on
    // each change; events arrive only after a change, so callers wanting the current value must
    // read it separately first.
    Promise promise = new Promise();
    String handlerThreadName = notificationName + "HandlerThread";
    // Each listener gets its own HandlerThread, named after the notification, so observer
    // callbacks never run on the main thread and one listener's thread can be quit without
    // touching the others.
    HandlerThread handlerThread = new HandlerThread(handlerThreadName);
    handlerThread.start();

    // Binding the observer to this Handler makes onChange run on the listener's own thread.
    Handler handler = new Handler(handlerThread.getLooper());
    final ContentResolver contentResolver = mContext.getContentResolver();
    Uri uri = Settings.System.getUriFor(settingName);
    ContentObserver observer =
        new ContentObserver(handler) {
          @Override
          public boolean deliverSelfNotifications() {
            // Returning true lets change notifications that originate from this observer itself be
            // delivered too.
            return true;
          }

          @Override
          public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The value is re-read on every change with a default of 0, and only exactly 1 counts
            // as enabled; for example brightness mode automatic (1) gives enabled true, manual (0)
            // or a missing setting gives false.
            int value = Settings.System.getInt(mContext.getContentResolver(), settingName, 0);
            boolean enabled = (value == 1);
            try {
              promise.sendEvent(
                  new JSONObject()
                      .put("name", notificationName)
                      .put("data", new JSONObject().put("enabled", enabled)));
            } catch (JSONException e) {
              // A failure to build the event is only logged; the observer stays registered and
              // later changes still emit.
              Log.e(
                  "mce",
                  LogFormatter.format(
                      "[Display] (" + "listenToSettingsChangeBoolean) failed to send event " + e));
            }
          }
        };
    // Passing false for notifyForDescendants limits notifications to this exact setting URI.
    contentResolver.registerContentObserver(uri, false, observer);
    // Triggers are expected as {notification: {name}}; only "stop" is acted on, and any other name
    // leaves the listener running.
    promise.setTriggerListener(
        result -> {
          try {
            String name =
                ((JSONObject) result).getJSONObject("notification").getString("name");
            if (name.equals("stop")) {
              try {
                // Unregistering before quitting the thread stops new onChange calls from being
                // queued to a looper that is about to end.
                contentResolver.unregisterContentObserver(observer);
              } catch (Exception e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToSettingsChangeBoolean) unregisterReceiver in stop event Exception: "
                            + e));
              }
              try {
                handlerThread.quit();
              } catch (Exception e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToSettingsChangeBoolean) failed to quit HandlerThread "
                            + e));
              }
              // Resolving after cleanup marks the event stream finished for the caller; each
              // cleanup step logs its own failure so a failed unregister still lets the thread
              // quit and the promise resolve.
              promise.resolve(null);
            }
          } catch (JSONException e) {
            // A trigger without a notification object or name is logged and ignored, so the
            // observer keeps emitting.
            Log.e(
                "mce",
                LogFormatter.format(
                    "[Display] (listenToSettingsChangeBoolean) (onTrigger) Exception " + e));
          }
        });
    return promise;
  }

  /**
   * Same lifecycle as the boolean listener, but emits {data: {value}} with the integer setting,
   * optionally scaled to a percentage of normalizeValue.
   */
  private Promise listenToSettingsChangeInteger(
      String settingName, String notificationName, float normalizeValue) {

    Promise promise = new Promise();
    String handlerThreadName = notificationName + "HandlerThread";
    HandlerThread handlerThread = new HandlerThread(handlerThreadName);
    handlerThread.start();

    Handler handler = new Handler(handlerThread.getLooper());
    final ContentResolver contentResolver = mContext.getContentResolver();
    Uri uri = Settings.System.getUriFor(settingName);
    ContentObserver observer =
        new ContentObserver(handler) {
          @Override
          public boolean deliverSelfNotifications() {
            return true;
          }

          @Override
          public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // A missing setting reads as 0 and is reported as 0 in either mode.
            int value = Settings.System.getInt(mContext.getContentResolver(), settingName, 0);
            // -1 means the raw setting value is reported as is, otherwise as a percentage
            if (-1f != normalizeValue) {
              // Float division then truncation toward zero: brightness 200 with normalizeValue 255
              // gives 200 / 255 * 100 = 78.43, reported as 78; a raw value of 255 gives 100.
              value = (int) (((value) / normalizeValue) * 100f);
            }

            try {
              promise.sendEvent(
                  new JSONObject()
                      .put("name", notificationName)
                      .put("data", new JSONObject().put("value", value)));
            } catch (JSONException e) {
              Log.e(
                  "mce",
                  LogFormatter.format(
                      "[Display] (" + "listenToSettingsChangeInteger) failed to send event " + e));
            }
          }
        };

    // Registered the same way as the boolean variant, with its own thread and observer owned by
    // this promise.
    contentResolver.registerContentObserver(uri, false, observer);
    promise.setTriggerListener(
        result -> {
          try {
            String name =
                ((JSONObject) result).getJSONObject("notification").getString("name");
            // Stop unregisters, quits the thread and resolves, in that order, each step guarded so
            // one failure does not skip the rest.
            if (name.equals("stop")) {
              try {
                contentResolver.unregisterContentObserver(observer);
              } catch (Exception e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToSettingsChangeInteger) unregisterReceiver in stop event Exception: "
                            + e));
              }
              try {
                handlerThread.quit();
              } catch (Exception e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToSettingsChangeInteger) failed to quit HandlerThread "
                            + e));
              }
              promise.resolve(null);
            }
          } catch (JSONException e) {
            Log.e(
                "mce",
                LogFormatter.format(
                    "[Display] (listenToSettingsChangeInteger) (onTrigger) Exception " + e));
          }
        });
    return promise;
  }

  /**
   * Reports the raw setting value unscaled, used for settings such as the screen-off timeout in
   * milliseconds.
   */
  private Promise listenToSettingsChangeInteger(String settingName, String notificationName) {
    return listenToSettingsChangeInteger(settingName, notificationName, -1f);
  }

  // endregion

  public Promise changeFullscreenBackgroundState(int isHidden, JSONObject backgroundSettings) {
    // Sends a background event through the registered handler promise;
    // registerFullscreenBackgroundHandler must have run first, or the call rejects.
    Promise promise = new Promise();
    if (fullscreenBackgroundHandler != null) {
      JSONObject json = new JSONObject();
      try {
        // 0 sends "hideBackground" with empty data, 1 sends "showBackground" carrying
        // backgroundSettings, and any other value sends nothing.
        switch (isHidden) {
          case 0:
            {
              json.put("name", "hideBackground");
              json.put("data", new JSONObject());
              fullscreenBackgroundHandler.sendEvent(json);
              break;
            }
          case 1:
            {
              json.put("name", "showBackground");
              json.put("data", backgroundSettings);
              fullscreenBackgroundHandler.sendEvent(json);
              break;
            }
        }
      } catch (Exception e) {
        Log.e(
            "mce",
            LogFormatter.format(
                "[Display] (changeFullscreenBackgroundState) Exception: " + e));
      }
      // Resolves whenever a handler exists, even if building or sending the event threw or
      // isHidden matched no case.
      promise.resolve(null);
    } else {
      // Rejected with null and logged when no handler has been registered yet.
      promise.reject(null);
      Log.e(
          "mce",
          LogFormatter.format(
              "[Display] (changeFullscreenBackgroundState) Handler is not registered!"
                  + " - Ignoring"));
    }
    return promise;
  }

  /**
   * Resolves true only when the brightness mode equals automatic; the default -1 for a missing
   * setting never matches, so an absent value reads as false.
   */
  public Promise getAutoBrightnessState() {
    Promise promise = new Promise();
    boolean isEnabled;
    try {
      isEnabled =
          Settings.System.getInt(
                  mContext.getContentResolver(),
                  Settings.System.SCREEN_BRIGHTNESS_MODE,
                  -1)
              == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
      promise.resolve(isEnabled);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (getAutoBrightnessState) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Reads the raw brightness without a default, so a missing setting throws and the promise
   * rejects; otherwise the 0–255 value becomes a truncated percentage.
   */
  public Promise getBrightnessLevel() {
    Promise promise = new Promise();
    float currentBrightness;
    try {
      currentBrightness =
          Settings.System.getInt(mContext.getContentResolver(),
                  Settings.System.SCREEN_BRIGHTNESS);
      // Example: a stored value of 128 gives 128 / 255 * 100 = 50.19, resolved as 50.
      promise.resolve((int) (currentBrightness / 255f * 100f));

    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (getBrightnessLevel) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Needs the host activity; without it the call returns an already rejected "generalError"
   * promise and creates no DisplayCapabilities.
   */
  public Promise getDisplayCapabilities() {
    if (FrameworkHostService.appActivity == null) {
      return Promise.rejected("generalError");
    }
    if (mDisplayCapabilities == null) {
      mDisplayCapabilities = new DisplayCapabilities();
    }
    // start is called again on the shared instance for every request, and the returned promise is
    // the one the caller receives.
    Promise promise = mDisplayCapabilities.start(FrameworkHostService.appActivity);
    // "stop" ends the shared instance's work and "toggleRear" switches rear screen mode; other
    // trigger names are ignored and malformed ones are logged.
    promise.setTriggerListener(
        result -> {
          try {
            String name =
                ((JSONObject) result).getJSONObject("notification").getString("name");
            if (name.equals("stop")) {
              mDisplayCapabilities.stop();
            } else if (name.equals("toggleRear")) {
              mDisplayCapabilities.toggleRearScreenMode();
            }
          } catch (JSONException e) {
            Log.e(
                "mce",
                LogFormatter.format(
                    "[Display] (getDisplayCapabilities) (onTrigger) Exception " + e));
          }
        });
    return promise;
  }

  /**
   * Resolves the top safe inset in pixels of the display cutout; every other path resolves 0
   * rather than rejecting.
   */
  public Promise getDisplayCutoutHeight() {
    Promise promise = new Promise();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      try {
        Activity activity = FrameworkHostService.appActivity;
        if (activity != null) {
          // Any exception while reading the insets, including insets that are unavailable, is
          // logged and falls through to the 0 result.
          WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
          DisplayCutout cutout = insets.getDisplayCutout();
          if (null != cutout) {
            promise.resolve(cutout.getSafeInsetTop());
            return promise;
          }
        }
      } catch (Exception e) {
        Log.e(
            "mce",
            LogFormatter.format(
                "[Display] (getDisplayCutoutTop) Exception while reading displayCutout rects:"
                    + e));
      }
    }
    // Reached below API 28, with no host activity, when the window has no cutout, or after an
    // exception.
    promise.resolve(0);
    return promise;
  }

  /**
   * Resolves the screen-off timeout in milliseconds, with -1 both for a missing setting and for
   * the Integer.MAX_VALUE value, so callers see one marker for both.
   */
  public Promise getScreenTimeout() {
    Promise promise = new Promise();
    try {
      long timeOutValue =
              Settings.System.getLong(mContext.getContentResolver(),
                      Settings.System.SCREEN_OFF_TIMEOUT, -1);
      // Integer.MAX_VALUE is converted to -1 so callers get -1 rather than 2147483647.
      if (timeOutValue == Integer.MAX_VALUE) {
        timeOutValue = -1;
      }
      promise.resolve(timeOutValue);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (getScreenTimeout) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Stores the inverse of isEnabled under key "disabled" in "setBackButtonDisabled", so passing
   * true stores false; the promise always resolves TRUE.
   */
  public Promise handleBackButtonBehavior(boolean isEnabled) {
    SharedPreferencesHandler.saveBooleanValueInCache(
        mContext, "setBackButtonDisabled", "disabled", !isEnabled, false);
    return Promise.resolved(Boolean.TRUE);
  }

  /**
   * Hides or shows the system bars on the host activity window; enable true hides them and false
   * restores the saved state, so a show call is only meaningful after a hide.
   */
  public Promise hideNavigationBar(boolean enable) {
    Promise promise = new Promise();
    Activity activity = FrameworkHostService.appActivity;
    try {
      // The pre-hide state is captured on the calling thread, before the UI runnable is queued,
      // and only when hiding, so a second hide overwrites it with the already hidden state.
      if (activity != null) {
        if (enable) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController =
                activity.getWindow().getDecorView().getWindowInsetsController();
            // A missing controller on API 30 and above throws here, which the outer catch turns
            // into a rejection with FALSE before anything is queued.
            Objects.requireNonNull(insetsController);
            originalSystemUiVisibility = insetsController.getSystemBarsBehavior();
          } else {
            originalSystemUiVisibility =
                activity.getWindow().getDecorView().getSystemUiVisibility();
          }
        }

        // Window and decor view changes must happen on the UI thread; the promise resolves only
        // from inside this runnable, after the change has been applied.
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                final View decorView = activity.getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                  WindowInsetsController insetsController = decorView.getWindowInsetsController();
                  // If the controller is null when the runnable runs, nothing changes but the
                  // promise still resolves TRUE.
                  if (insetsController != null) {
                    if (enable) {
                      SystemBarsCompat.prepareForHiddenBars(activity.getWindow());
                      insetsController.hide(WindowInsets.Type.systemBars());
                      SystemBarsCompat.applyHiddenBarsBehavior(insetsController);
                    } else {
                      SystemBarsCompat.prepareForVisibleBars(activity.getWindow());
                      insetsController.show(WindowInsets.Type.systemBars());
                      // Restores the behavior saved during the earlier hide call; if no hide
                      // happened, the field still holds its default of 0.
                      insetsController.setSystemBarsBehavior(originalSystemUiVisibility);
                    }
                  }
                } else {
                  if (enable) {
                    // Below API 30 the legacy flags hide the navigation and status bars, with
                    // immersive sticky letting a swipe reveal them temporarily.
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                  } else {
                    // Restores the visibility flags captured by the matching hide call.
                    decorView.setSystemUiVisibility(originalSystemUiVisibility);
                  }
                }
                promise.resolve(Boolean.TRUE);
              }
            });
      } else {
        Log.e(
            "mce",
            LogFormatter.format(
                "[Display] (hideNavigationBar) FrameworkHost activity is null"));
        // With no host activity nothing is queued and the caller gets a rejection with FALSE.
        promise.reject(Boolean.FALSE);
      }
    } catch (Exception e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[Display] (hideNavigationBar) Exception: " + e));
      promise.reject(Boolean.FALSE);
    }
    return promise;
  }

  /**
   * Resolves true when a live wallpaper is active, since getWallpaperInfo returns null for a
   * static image wallpaper.
   */
  public Promise isLiveWallpaperExists() {
    Promise promise = new Promise();
    try {
      WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
      boolean exists = wallpaperManager.getWallpaperInfo() != null;
      promise.resolve(exists);
    } catch (Exception e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[Display] (isLiveWallpaperExists) Exception: " + e));
      promise.reject(null);
    }
    return promise;
  }

  /**
   * Resolves true only when the haptic feedback setting is exactly 1; a missing setting defaults
   * to 0 and reads as false.
   */
  public Promise isTouchFeedbackEnabled() {
    Promise promise = new Promise();
    boolean isEnabled;
    try {
      int enabledGet = Settings.System.getInt(mContext.getContentResolver(),
              Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
      isEnabled = enabledGet == 1;
      promise.resolve(isEnabled);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (isTouchFeedbackEnabled) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Adds or clears the keep-screen-on flag on the host activity window, resolving with null once
   * the window already matches or the change is applied.
   */
  public Promise keepScreenOn(boolean keepOn) {

    Promise promise = new Promise();
    final Activity activity = FrameworkHostService.appActivity;
    if (activity != null) {
      // The current flag is read on the calling thread to decide whether any UI work is needed.
      final boolean isOn =
          (activity.getWindow().getAttributes().flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
      // When the flag already equals keepOn, the promise resolves at once and no runnable is
      // queued.
      if ((isOn && keepOn) || (!isOn && !keepOn)) {
        promise.resolve(null);
      } else {
        // The flag change runs on the UI thread, and the promise resolves only after it.
        activity.runOnUiThread(
            new Runnable() {
              public void run() {
                if (keepOn) {
                  activity.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                  activity.getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                promise.resolve(null);
              }
            });
      }
    } else {
      // Without a host activity the error is logged and the promise rejected with null.
      LogFormatter.logErrorAndReject(
          "[Display] (keepScreenOn) FrameworkHost activity is null",
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Forwards the host activity's resume, pause and destroy local broadcasts as "appResumed",
   * "appMinimized" and "appDestroyed" events with an empty data object.
   */
  public Promise listenToAppActivity() {
    Promise promise = new Promise();
    BroadcastReceiver eventReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            String[] notificationName = new String[] {null};
            String receivedAction = intent.getAction();
            // A broadcast without an action is dropped and produces no event.
            if (receivedAction == null) return;
            String action;
            switch (receivedAction) {
              case "com.dortatix.action.onResume":
                action = "onResume";
                break;
              case "com.dortatix.action.onPause":
                action = "onPause";
                break;
              case "com.dortatix.action.onDestroy":
                action = "onDestroy";
                break;
              default:
                action = "unknown";
                break;
            }
            switch (action) {
              case "onDestroy":
                notificationName[0] = "appDestroyed";
                break;
              case "onPause":
                notificationName[0] = "appMinimized";
                break;
              case "onResume":
                notificationName[0] = "appResumed";
                break;
            }
            // The filter below admits only the three lifecycle actions, so each delivered
            // broadcast maps to one of the three names.
            promise.sendNamedEvent(notificationName[0], new JSONObject());
          }
        };
    // Only local broadcasts within this process are received, because the receiver is registered
    // with LocalBroadcastManager.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.dortatix.action.onPause");
    intentFilter.addAction("com.dortatix.action.onResume");
    intentFilter.addAction("com.dortatix.action.onDestroy");

    promise.setTriggerListener(
        result -> {
          // Unlike the settings listeners, the trigger name is read from the top-level "name"
          // field, compared case-insensitively, and defaults to "" when absent.
          String name = ((JSONObject) result).optString("name", "");
          try {
            if (eventReceiver != null && name.equalsIgnoreCase("stop")) {
              LocalBroadcastManager.getInstance(mContext).unregisterReceiver(eventReceiver);
            }
          } catch (Exception e) {
            Log.e(
                "mce",
                LogFormatter.format(
                    "[Display] (listenToAppActivity) (onTrigger) "
                        + "failed to unregister receiver: " + e));
          }
        });

    try {
      // A failed registration is only logged; the promise is still returned but will never emit.
      LocalBroadcastManager.getInstance(mContext).registerReceiver(eventReceiver, intentFilter);
    } catch (Exception e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[Display] (listenToAppActivity) failed to register receiver: " + e));
    }
    return promise;
  }

  /**
   * Emits autoBrightnessState events whose enabled flag is true when brightness mode is automatic
   * (1).
   */
  public Promise listenToAutoBrightnessState() {

    String settingName = Settings.System.SCREEN_BRIGHTNESS_MODE;
    String notificationName = "autoBrightnessState";
    return listenToSettingsChangeBoolean(settingName, notificationName);
  }

  public Promise listenToBrightnessLevelChange() {

    String settingName = Settings.System.SCREEN_BRIGHTNESS;
    String notificationName = "brightnessLevel";
    // 255 is the brightness scale, so events carry a percentage matching what getBrightnessLevel
    // reports.
    return listenToSettingsChangeInteger(settingName, notificationName, 255f);
  }

  public Promise listenToScreenTimeoutChange() {
    String settingName = Settings.System.SCREEN_OFF_TIMEOUT;
    String notificationName = "screenTimeoutLevel";
    // Emits the raw screen-off timeout; unlike getScreenTimeout, Integer.MAX_VALUE is not
    // converted to -1 here.
    return listenToSettingsChangeInteger(settingName, notificationName);
  }

  public Promise listenToTouchFeedbackState() {

    String settingName = Settings.System.HAPTIC_FEEDBACK_ENABLED;
    String notificationName = "touchFeedbackState";

    // Emits touchFeedbackState events whose enabled flag is true when haptic feedback is 1.
    return listenToSettingsChangeBoolean(settingName, notificationName);
  }

  /**
   * Emits "liveWallpaperChange" with isLiveWallpaper on each system wallpaper-changed broadcast,
   * until a stop trigger unregisters the receiver and resolves.
   */
  public Promise listenToWallpaperChange() {
    Promise promise = new Promise();
    final BroadcastReceiver mReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_WALLPAPER_CHANGED)) {
              WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
              // The wallpaper info is read after the change, so the flag reflects the new
              // wallpaper: non-null info means a live one.
              WallpaperInfo wallpaper = wallpaperManager.getWallpaperInfo();
              try {
                promise.sendEvent(
                    new JSONObject()
                        .put("name", "liveWallpaperChange")
                        .put(
                            "data",
                            new JSONObject()
                                .put("isLiveWallpaper", wallpaper != null)));
              } catch (JSONException e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToWallpaperChange) failed to send event "
                            + e));
              }
            }
          }
        };

    // Expects triggers shaped {notification: {name}}; only "stop" unregisters the receiver and
    // resolves, and a failed unregister is logged but still resolves.
    promise.setTriggerListener(
        result -> {
          try {
            String name =
                ((JSONObject) result).getJSONObject("notification").getString("name");
            if (name.equals("stop")) {
              try {
                mContext.unregisterReceiver(mReceiver);
              } catch (Exception e) {
                Log.e(
                    "mce",
                    LogFormatter.format(
                        "[Display] (listenToWallpaperChange) unregisterReceiver in stop event Exception: "
                            + e));
              }
              promise.resolve(null);
            }
          } catch (JSONException e) {
            Log.e(
                "mce",
                LogFormatter.format(
                    "[Display] (listenToWallpaperChange) (onTrigger) Exception " + e));
          }
        });
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Up to API 33 the receiver is registered directly on the context; on newer versions
    // registration goes through ReceiverCompat.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(mReceiver, intentFilter);
    } else {
      ReceiverCompat.registerReceiver(mContext, mReceiver, intentFilter);
    }
    return promise;
  }

  /**
   * Stores a fresh promise as the fullscreen background channel and returns it, replacing any
   * earlier one, so later changeFullscreenBackgroundState events reach only the newest caller.
   */
  public Promise registerFullscreenBackgroundHandler() {
    Promise promise = new Promise();
    fullscreenBackgroundHandler = promise;
    return promise;
  }

  /**
   * Clears the current wallpaper back to the system default; an IOException rejects and returns
   * early, so the promise resolves only on success.
   */
  public Promise resetLiveWallpaper() {
    Promise promise = new Promise();
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
    try {
      wallpaperManager.clear();
    } catch (IOException e) {
      LogFormatter.logErrorAndReject(
          "[Display] (resetLiveWallpaper) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
      return promise;
    }
    promise.resolve(null);
    return promise;
  }

  /**
   * Writes automatic or manual brightness mode and resolves with the boolean from putInt; a write
   * the platform refuses throws and rejects.
   */
  public Promise setAutoBrightnessState(boolean isEnabled) {
    Promise promise = new Promise();
    try {
      boolean status = Settings.System.putInt(mContext.getContentResolver(),
              Settings.System.SCREEN_BRIGHTNESS_MODE,
              (isEnabled)
                      ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                      : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      promise.resolve(status);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (setAutoBrightnessState) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }

  /**
   * Converts a 0–100 percent into the 0–255 brightness scale before writing it.
   */
  public Promise setBrightnessLevel(int percent) {
    Promise promise = new Promise();
    // Integer arithmetic truncates: 50 becomes 12750 / 100 = 127, which getBrightnessLevel then
    // reports as 127 / 255 * 100 = 49.8, truncated to 49.
    int level = (percent * 255) / 100;
    try {
      boolean status =
          Settings.System.putInt(mContext.getContentResolver(),
                  Settings.System.SCREEN_BRIGHTNESS, level);
      promise.resolve(status);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (setBrightnessLevel) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }

    return promise;
  }

  /**
   * Writes the timeout as given, in milliseconds, and resolves with putInt's boolean result.
   */
  public Promise setScreenTimeout(int timeout) {
    Promise promise = new Promise();
    try {
      boolean status = Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
      promise.resolve(status);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (setScreenTimeout) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }

    return promise;
  }

  /**
   * Fills three tables keyed by method name: request constant to method name, ordered parameter
   * names, and parameter types; each type list mirrors the signature of the method with that name,
   * so changing a signature requires changing its entry here too.
   */
  @Override
  public void setServiceMethodsMap() {
    mServiceMethodsMap.put(IPC.request.RESET_LIVE_WALLPAPER, "resetLiveWallpaper");
    mServiceMethodsMap.put(IPC.request.IS_LIVE_WALLPAPER_EXISTS, "isLiveWallpaperExists");

    mServiceMethodsMap.put(IPC.request.SET_TOUCH_FEEDBACK_STATE, "setTouchFeedbackState");

    mServiceMethodsMap.put(IPC.request.IS_TOUCH_FEEDBACK_ENABLED, "isTouchFeedbackEnabled");
    mServiceMethodsMap.put(IPC.request.SET_AUTO_BRIGHTNESS_STATE, "setAutoBrightnessState");
    mServiceMethodsMap.put(IPC.request.GET_AUTO_BRIGHTNESS_STATE, "getAutoBrightnessState");
    mServiceMethodsMap.put(IPC.request.SET_SCREEN_TIMEOUT, "setScreenTimeout");
    mServiceMethodsMap.put(IPC.request.GET_SCREEN_TIMEOUT, "getScreenTimeout");
    mServiceMethodsMap.put(IPC.request.SET_BRIGHTNESS_LEVEL, "setBrightnessLevel");
    mServiceMethodsMap.put(IPC.request.GET_BRIGHTNESS_LEVEL, "getBrightnessLevel");
    mServiceMethodsMap.put(IPC.request.GET_DISPLAY_CUTOUT_HEIGHT, "getDisplayCutoutHeight");
    mServiceMethodsMap.put(IPC.request.LISTEN_TO_TOUCH_FEEDBACK_STATE, "listenToTouchFeedbackState");
    mServiceMethodsMap.put(
        IPC.request.LISTEN_TO_AUTO_BRIGHTNESS_STATE, "listenToAutoBrightnessState");
    mServiceMethodsMap.put(
        IPC.request.LISTEN_TO_BRIGHTNESS_LEVEL_CHANGE, "listenToBrightnessLevelChange");
    mServiceMethodsMap.put(IPC.request.LISTEN_TO_SCREEN_TIMEOUT_CHANGE, "listenToScreenTimeoutChange");
    mServiceMethodsMap.put(IPC.request.LISTEN_TO_WALLPAPER_CHANGE, "listenToWallpaperChange");
    mServiceMethodsMap.put(IPC.request.REGISTER_FULLSCREEN_BACKGROUND_HANDLER, "registerFullscreenBackgroundHandler");
    mServiceMethodsMap.put(IPC.request.CHANGE_FULLSCREEN_BACKGROUND_STATE, "changeFullscreenBackgroundState");
    mServiceMethodsMap.put(IPC.request.LISTEN_TO_APP_ACTIVITY, "listenToAppActivity");
    mServiceMethodsMap.put(IPC.request.KEEP_SCREEN_ON, "keepScreenOn");
    mServiceMethodsMap.put(IPC.request.SET_STATUS_BAR_BACKGROUND_COLOR, "setStatusBarBackgroundColor");
    mServiceMethodsMap.put(IPC.request.SET_STATUS_BAR_STYLE, "setStatusBarStyle");
    mServiceMethodsMap.put(IPC.request.HIDE_NAVIGATION_BAR, "hideNavigationBar");
    mServiceMethodsMap.put(IPC.request.GET_DISPLAY_CAPABILITIES, "getDisplayCapabilities");
    mServiceMethodsMap.put(IPC.request.HANDLE_BACK_BUTTON_BEHAVIOR, "handleBackButtonBehavior");

    // Parameter name arrays give the order in which request fields line up with the Java
    // parameters; an empty array means the method takes none.
    mNativeMethodParamNames.put("resetLiveWallpaper", new String[] {});
    mNativeMethodParamNames.put("isLiveWallpaperExists", new String[] {});

    mNativeMethodParamNames.put("setTouchFeedbackState", new String[] {"turnOn"});

    mNativeMethodParamNames.put("isTouchFeedbackEnabled", new String[] {});
    mNativeMethodParamNames.put("setAutoBrightnessState", new String[] {"enable"});
    mNativeMethodParamNames.put("getAutoBrightnessState", new String[] {});
    mNativeMethodParamNames.put("setScreenTimeout", new String[] {"timeout"});
    mNativeMethodParamNames.put("getScreenTimeout", new String[] {});
    mNativeMethodParamNames.put("setBrightnessLevel", new String[] {"level"});
    mNativeMethodParamNames.put("getBrightnessLevel", new String[] {});
    mNativeMethodParamNames.put("getDisplayCutoutHeight", new String[] {});
    mNativeMethodParamNames.put("listenToTouchFeedbackState", new String[] {});
    mNativeMethodParamNames.put("listenToAutoBrightnessState", new String[] {});
    mNativeMethodParamNames.put("listenToBrightnessLevelChange", new String[] {});
    mNativeMethodParamNames.put("listenToScreenTimeoutChange", new String[] {});
    mNativeMethodParamNames.put("listenToWallpaperChange", new String[] {});
    mNativeMethodParamNames.put("registerFullscreenBackgroundHandler", new String[] {});
    mNativeMethodParamNames.put("changeFullscreenBackgroundState", new String[] {"action", "backgroundData"});
    // backgroundData is the only parameter declared optional, so changeFullscreenBackgroundState
    // may be requested with just an action.
    mOptionalParamNames.put("changeFullscreenBackgroundState", "backgroundData");
    mNativeMethodParamNames.put("listenToAppActivity", new String[] {});
    mNativeMethodParamNames.put("keepScreenOn", new String[] {"enable"});
    mNativeMethodParamNames.put("setStatusBarBackgroundColor", new String[] {"color"});
    mNativeMethodParamNames.put("setStatusBarStyle", new String[] {"style"});
    mNativeMethodParamNames.put("hideNavigationBar", new String[] {"enable"});
    mNativeMethodParamNames.put("getDisplayCapabilities", new String[] {});
    mNativeMethodParamNames.put("handleBackButtonBehavior", new String[] {"enable"});

    // Primitive classes such as boolean.class and int.class match the primitive parameters of
    // these methods, not their boxed types.
    this.mNativeMethodParamTypes.put("resetLiveWallpaper", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("isLiveWallpaperExists", new Class<?>[] {});

    this.mNativeMethodParamTypes.put("setTouchFeedbackState", new Class<?>[] {boolean.class});

    this.mNativeMethodParamTypes.put("isTouchFeedbackEnabled", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("setAutoBrightnessState", new Class<?>[] {boolean.class});
    this.mNativeMethodParamTypes.put("getAutoBrightnessState", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("setScreenTimeout", new Class<?>[] {int.class});
    this.mNativeMethodParamTypes.put("getScreenTimeout", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("setBrightnessLevel", new Class<?>[] {int.class});
    this.mNativeMethodParamTypes.put("getBrightnessLevel", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("getDisplayCutoutHeight", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("listenToTouchFeedbackState", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("listenToAutoBrightnessState", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("listenToBrightnessLevelChange", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("listenToScreenTimeoutChange", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("listenToWallpaperChange", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("registerFullscreenBackgroundHandler", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("changeFullscreenBackgroundState", new Class<?>[] {int.class, JSONObject.class});
    this.mNativeMethodParamTypes.put("listenToAppActivity", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("keepScreenOn", new Class<?>[] {boolean.class});
    this.mNativeMethodParamTypes.put("setStatusBarBackgroundColor", new Class<?>[] {String.class});
    this.mNativeMethodParamTypes.put("setStatusBarStyle", new Class<?>[] {String.class});
    this.mNativeMethodParamTypes.put("hideNavigationBar", new Class<?>[] {boolean.class});
    this.mNativeMethodParamTypes.put("getDisplayCapabilities", new Class<?>[] {});
    this.mNativeMethodParamTypes.put("handleBackButtonBehavior", new Class<?>[] {boolean.class});
  }

  /**
   * "display" is the name under which this service's methods are registered.
   */
  @Override
  public void setServiceName() {
    mServiceName = "display";
  }

  /**
   * Passes the color string unchanged to the delegate and resolves with null; the delegate does
   * the parsing and applying.
   */
  public Promise setStatusBarBackgroundColor(String color) {
    Promise promise = new Promise();
    if (this.mDisplayDelegate != null) {
      this.mDisplayDelegate.setStatusBarColor(color);
      promise.resolve(null);
    } else {
      promise.reject("notSupported");
    }
    return promise;
  }

  public Promise setStatusBarStyle(String style) {
    Promise promise = new Promise();
    if (this.mDisplayDelegate != null) {
      // The raw style string is converted with IPC.StatusBarStyle.fromRawValue before being handed
      // to the delegate.
      this.mDisplayDelegate.setStatusBarStyle(IPC.StatusBarStyle.fromRawValue(style));
      promise.resolve(null);
    } else {
      promise.reject("notSupported");
    }
    return promise;
  }

  /**
   * Writes haptic feedback as 1 or 0 and resolves with putInt's boolean result.
   */
  public Promise setTouchFeedbackState(boolean turnOn) {
    Promise promise = new Promise();

    // Without write-settings permission for this app the call rejects with null right away,
    // without logging or attempting the write.
    if (!Settings.System.canWrite(mContext)) {
      promise.reject(null);
      return promise;
    }

    try {
      boolean status = Settings.System.putInt(
              mContext.getContentResolver(),
              Settings.System.HAPTIC_FEEDBACK_ENABLED,
              turnOn ? 1 : 0);
      promise.resolve(status);
    } catch (Exception e) {
      LogFormatter.logErrorAndReject(
          "[Display] (setTouchFeedbackState) Exception: " + e,
          new Object[0],
          "mce",
          promise,
          null);
    }
    return promise;
  }
}
