/*
 * Hosts a JarvisWebView web app and shows a splash screen while a background framework service
 * starts. onCreate runs in a fixed order: it records the default domain version, locks portrait,
 * registers a process lifecycle observer, builds the layout and splash, reads launch extras,
 * configures the web view and its JavaScript bridge, then loads the start URL. The URL loads at
 * once if FrameworkHostService has already started; otherwise loading waits on the kernelCallback
 * promise handed to that service. The lifecycle callbacks broadcast local intents and start or
 * cancel the Auth and Logging timers, and onDestroy undoes each registration made in onCreate.
 * Status bar text style is picked from the header color, a string resource or an explicit style
 * set through the DisplayDelegate methods.
 */
package com.dortatix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dortatix.diagnostics.InsetsListener;
import com.dortatix.diagnostics.libraries.ui.navigation.predictiveback.PredictiveBackManager;
import com.dortatix.framework.kernel.ServiceManager;
import com.dortatix.framework.services.applicationserver.ApplicationServer;
import com.dortatix.framework.services.auth.Auth;
import com.dortatix.framework.services.configuration.ConfigurationUtils;
import com.dortatix.framework.services.display.DisplayDelegate;
import com.dortatix.framework.services.display.IPC;
import com.dortatix.framework.services.logging.Logging;
import com.dortatix.framework.services.notification.pushNotification.SharedPreferencesHandler;
import com.dortatix.frameworkhost.FrameworkHostService;
import com.dortatix.jarviswebview.JarvisWebView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import checks.Checks;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import promise.Promise;

import splash.SplashLayoutHelper;

import tasks.ActivityCallback;
import tasks.UiTask;

import ui.SplashHolder;

import logging.LogFormatter;

import webbridge.JarvisWebChromeClient;
import webbridge.JarvisWebViewClient;
import webbridge.WebViewBridge;
import webbridge.WebViewCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DisplayDelegate so the display service can push a header color or status bar style;
 * both routes end in updateHeaderColor.
 */
public class AppActivity extends Activity implements DisplayDelegate {
  /**
   * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is between those
   * two calls.
   */
  public static AppActivity instance;
  /**
   * onResume checks this for "wirelessTransfer", clears it and then broadcasts the resolve intent,
   * so each pending transfer is resolved at most once.
   */
  public String pendingAction = null;

  public JarvisWebView webView = null;
  /**
   * Listener lists keyed by event name; the "*" key receives every dispatched event as a copy
   * tagged with its name.
   */
  public final HashMap<String, ArrayList<EventListener>> eventListeners = new HashMap<>();
  public LaunchOptions launchOptions = null;
  public Promise promise = null;
  public JSONObject flowInput = null;
  /**
   * Holds the requested orientation from before onCreate forces portrait.
   */
  public int originalOrientation;
  /**
   * Gates both updateSplashScreen and logSplashStart; onCreate sets it to true before building the
   * splash.
   */
  public boolean splashActive = false;
  /**
   * Reused across rebuilds: each JSON-driven splash rebuild detaches and clears it before filling
   * it again.
   */
  public RelativeLayout splashLayout = null;
  /**
   * A value of 0 means no color has been set, and updateHeaderColor does nothing while it stays 0,
   * so a parsed color whose ARGB value is 0 also counts as unset.
   */
  public int headerColor = 0;
  /**
   * Stays null until set explicitly or derived once by updateHeaderColor; after that, later header
   * color changes keep the existing style.
   */
  public IPC.StatusBarStyle statusBarStyle = null;
  public AppLifecycleTracker lifecycleTracker = null;
  public String devUrl = null;
  public SplashHolder splashHolder = null;

  public PredictiveBackManager predictiveBackManager = null;
  private AppLifecycleObserver lifecycleObserver = null;

  /**
   * On API 30 and above it shows the system bars through the insets controller of appActivity's
   * window and reattaches the insets listener to the web view container. On older versions it
   * resets the legacy visibility flags on activity's window instead.
   */
  public static void showSystemBars(AppActivity appActivity, Activity activity) {
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.R) {
      RelativeLayout container = appActivity.findViewById(R.id.webViewContainer);
      Window window = appActivity.getWindow();
      Checks.checkWindow(window);
      WindowInsetsController insetsController = window.getInsetsController();
      if (insetsController != null) {
        insetsController.show(WindowInsets.Type.systemBars());
      }
      if (container != null && sdkInt >= Build.VERSION_CODES.R) {
        View rootView = appActivity.findViewById(R.id.webViewContainer);
        if (rootView != null) {
          rootView.setOnApplyWindowInsetsListener(new InsetsListener(1));
          rootView.requestApplyInsets();
        }
      }
    } else {
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }

  /**
   * Listeners for the exact name receive the original object. Listeners under "*" receive a copy
   * with an added "eventName" field. An exception from a wildcard listener is logged, while one
   * from a named listener reaches the caller.
   */
  public final void dispatchEvent(String eventName, JSONObject event) {
    if (eventListeners.get(eventName) != null) {
      List<EventListener> listenersRaw =
          eventListeners.get(eventName) != null ? eventListeners.get(eventName) : null;
      if (listenersRaw != null && listenersRaw.size() > 0) {
        for (EventListener listener : listenersRaw) {
          listener.onEvent(event);
        }
      }
    }
    if (eventListeners.get("*") != null) {
      try {
        // Cloning through a JSON string keeps the added "eventName" out of the object already
        // handed to named listeners.
        JSONObject clonedEvent = new JSONObject(event.toString());
        clonedEvent.put("eventName", eventName);
        List<EventListener> listenersRaw =
            eventListeners.get("*") != null ? eventListeners.get("*") : null;
        if (listenersRaw != null && listenersRaw.size() > 0) {
          for (EventListener listener : listenersRaw) {
            listener.onEvent(clonedEvent);
          }
        }
      } catch (Exception e) {
        Log.e("mce", LogFormatter.format("[AppActivity] (dispatchEvent) Exception: " + e));
      }
    }
  }

  // BroadcastReceiver
  public final ActivityTask broadcastReceiver = new ActivityTask(this, 0);

  /**
   * Routes the system back press into the same logic that other callers reach through
   * handleBackPress.
   */
  @Override
  public final void onBackPressed() {
    handleBackPress(this);
  }

  /**
   * The cached "setBackButtonDisabled" flag wins first, then WebView history, and only when there
   * is no history does the page get asked to close itself. onDestroy resets the flag to false.
   */
  public final void handleBackPress(Context context) {
    boolean isDisabled =
        SharedPreferencesHandler.getBooleanFromCache(
            context, "setBackButtonDisabled", "disabled", false);
    if (isDisabled) {
      Log.e("mce", LogFormatter.format("[AppActivity] (onBackPressed) blocking back button press"));
    } else if (webView != null && webView.canGoBack()) {
      // If webView is present, allow the WebView to navigate back
      webView.goBack();
    } else {
      // Otherwise ask the page to close
      if (webView != null) {
        webView.loadUrl("javascript:window.close()");
      }
    }
  }

  /**
   * The order matters: the layout must exist before the splash and insets code looks up views, and
   * launch extras must be read before the header color and web view setup use them.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SdkLogger sdkLogger = SdkLogger.getInstance();
    try {
      // Builds raw and zero-padded forms of the default domain version for SdkLogger; any parse or
      // asset failure is logged and startup continues.
      String defaultDomainVersion =
          ConfigurationUtils.LoadJSONFromAsset("defaultSettings.json", this)
              .optString("defaultDomainVersion");
      if (defaultDomainVersion != null) {
        JSONObject versionInfo = new JSONObject();
        // The object is attached to the logger before it is filled, so the logger sees every field
        // that gets put into it.
        sdkLogger.domainVersion = versionInfo;
        versionInfo.put("raw", defaultDomainVersion);
        StringBuilder normalized = new StringBuilder();
        String[] parts = defaultDomainVersion.split("\\.");
        int index = 0;
        for (String part : parts) {
          if (index > 0) {
            normalized.append(".");
          }
          // Pad each part with leading zeros to eight digits
          for (int i = 1; i <= 8 - part.length(); i++) {
            normalized.append("0");
          }
          normalized.append(part);
          index++;
        }
        versionInfo.put("normalized", normalized.toString());
      }
    } catch (Exception e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[SDKLoggingServiceHandler] There was an error parsing the default domain version "
                  + e));
    }

    // The back gesture handler registered here is released in onDestroy through cleanup.
    predictiveBackManager = new PredictiveBackManager();
    predictiveBackManager.setup(this, new BackGestureCallback(this));

    try {
      // Saves the current request before locking to portrait; if either call throws, the error is
      // logged and the activity keeps its orientation.
      originalOrientation = getRequestedOrientation();
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } catch (Exception e) {
      Log.e("mce", LogFormatter.format("[AppActivity] onCreate failed to RequestedOrientation " + e));
    }

    AppActivity.instance = this;

    // The tracker keeps a reference back to this activity. The observer wraps it and watches the
    // whole process lifecycle until onDestroy removes it.
    AppLifecycleTracker tracker = new AppLifecycleTracker();
    tracker.activity = this;
    this.lifecycleTracker = tracker;
    this.lifecycleObserver = new AppLifecycleObserver(tracker);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleObserver);

    this.setContentView(R.layout.activity_main);

    // Show the splash screen
    this.splashActive = true;
    // splashActive must be true before this call, otherwise updateSplashScreen returns without
    // drawing anything.
    updateSplashScreen();

    // Update the security provider
    try {
      // Updates the Play services security provider. A repairable failure shows the Play services
      // error dialog with a no-op cancel listener, any other failure is only logged, and onCreate
      // continues in every case.
      ProviderInstaller.installIfNeeded(this);
    } catch (GooglePlayServicesRepairableException resErr) {
      try {
        // Show an error dialog to the user
        GoogleApiAvailability.getInstance().showErrorDialogFragment(
            this,
            resErr.getConnectionStatusCode(),
            0,
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {}
            });
      } catch (Exception e) {
        Log.e(
            "mce",
            LogFormatter.format(
                "[AppActivity] (updateSecurityProvider) failed to showErrorDialog EXCEPTION: "
                    + resErr));
      }
    } catch (GooglePlayServicesNotAvailableException e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[AppActivity] (updateSecurityProvider) EXCEPTION Got GooglePlayServicesNotAvailableException: "
                  + e));
    } catch (Exception e) {
      Log.e(
          "mce",
          LogFormatter.format(
              "[AppActivity] (updateSecurityProvider) EXCEPTION Got Exception: " + e));
    }

    // On API 30 and above the container gets the same insets listener that showSystemBars
    // installs, and insets are requested again so it applies right away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      View rootView = findViewById(R.id.webViewContainer);
      if (rootView != null) {
        rootView.setOnApplyWindowInsetsListener(new InsetsListener(1));
        rootView.requestApplyInsets();
      }
    }

    // Fills promise, devUrl, launchOptions and flowInput, and defaults headerColor from the color
    // resource; the calls that follow read these fields.
    readLaunchExtras(getIntent().getExtras());
    updateHeaderColor();

    webView = findViewById(R.id.webView);
    JarvisWebView jarvisWebView = webView;
    JSONObject input = flowInput;
    Log.d("mce", LogFormatter.format("[JarvisWebView] Init"));
    if (input != null) {
      jarvisWebView.flowInput = input;
    }
    WebSettings settings = jarvisWebView.getSettings();
    // Makes page text follow the system font scale, so a fontScale of 1.3 gives a text zoom of 130
    // percent.
    settings.setTextZoom((int) (jarvisWebView.getResources().getConfiguration().fontScale * 100.0F));
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setDisplayZoomControls(false);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setGeolocationEnabled(true);
    getWindow().setWindowAnimations(0);
    jarvisWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    // File URLs may not read other files or reach other origins, even though JavaScript and DOM
    // storage are enabled above.
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    jarvisWebView.setHapticFeedbackEnabled(false);

    String defaultWebViewUrl;
    try {
      int identifier = getResources().getIdentifier("webViewUrl", "string", getPackageName());
      if (identifier != 0) {
        defaultWebViewUrl = "file:///android_asset" + getResources().getString(identifier);
      } else {
        defaultWebViewUrl = null;
      }
    } catch (Exception e) {
      Log.e("mce", LogFormatter.format("[JarvisWebView] (getDefaultWebViewUrl) Exception: " + e));
      defaultWebViewUrl = null;
    }
    jarvisWebView.bridge = new WebViewBridge(this, jarvisWebView, this, defaultWebViewUrl);
    // Page scripts reach the bridge as window.AndroidWebViewBridge.
    jarvisWebView.addJavascriptInterface(jarvisWebView.bridge, "AndroidWebViewBridge");
    new ApplicationServer();
    jarvisWebView.setWebViewClient(new JarvisWebViewClient(jarvisWebView, this, defaultWebViewUrl));
    jarvisWebView.setWebChromeClient(new JarvisWebChromeClient(jarvisWebView, this, jarvisWebView));

    // Together with setDisplayZoomControls(false) above, this allows pinch zoom without the
    // on-screen zoom buttons.
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.activityCallback = new ActivityCallback(13, this);
    // Uses the promise and launchOptions read from the extras, so readLaunchExtras must run before
    // this line.
    this.webView.resultHandler = new FlowResultHandler(this, this.promise, this.launchOptions);
    this.webView.webViewCallback = new WebViewCallback(2, this);
    setTitle("");

    Intent intent = getIntent();
    // The same webViewUrl resource, read directly. An empty value throws an Error and aborts
    // onCreate.
    String baseWebViewUrl =
        getApplicationContext().getResources().getString(R.string.webViewUrl);
    if (baseWebViewUrl.isEmpty()) {
      throw new Error("Missing webView URL configuration");
    }

    // Query parameters from resources and the launch intent
    String commandLineParams =
        LogFormatter.appendQuery(
            LogFormatter.appendQuery(
                getApplicationContext().getResources().getString(R.string.webViewQuery),
                getApplicationContext().getResources().getString(R.string.webViewQueryExtra)),
            null);
    String intentDataUrl = intent.getDataString();
    if (intentDataUrl != null && intentDataUrl.contains("?") && !intentDataUrl.endsWith("?")) {
      commandLineParams = LogFormatter.appendQuery(commandLineParams, intentDataUrl.split("\\?", 2)[1]);
    }

    // Initialize framework using framework host service
    Promise kernelCallback = new Promise();
    // If the service has already started, the URL loads now on the UI thread. Otherwise a
    // WebViewLoadTask waits on kernelCallback, which the service receives through the static field
    // set below.
    if ((boolean) FrameworkHostService.startedFlag.value) {
      this.runOnUiThread(new UiTask(baseWebViewUrl, commandLineParams, this.webView, 11));
    } else {
      kernelCallback.done(new WebViewLoadTask(this, this, baseWebViewUrl, commandLineParams));
    }

    // Start service
    FrameworkHostService.appActivity = this;
    // These static fields are assigned before startService so the service can read them when it
    // starts.
    FrameworkHostService.pendingTag = "3.313.5-0331305";
    FrameworkHostService.kernelCallback = kernelCallback;

    try {
      this.startService(new Intent(this, FrameworkHostService.class));

      // The restart receiver is created only when none exists; onDestroy unregisters it and nulls
      // the field.
      if (FrameworkHostService.restartReceiver == null) {
        FrameworkHostService.restartReceiver = new ActivityTask(this, 1);
      }
      LocalBroadcastManager.getInstance(this).registerReceiver(
              FrameworkHostService.restartReceiver,
              new IntentFilter("com.dortatix.mceiotraceagent.RestartMe"));
    } catch (Exception e) {
      Log.d("mce", LogFormatter.format("[mceFramework] Exception (initialize): " + e));
    }

    // General Event listeners
    Promise startPromise = FrameworkHostService.startPromise;
    // Success and failure handlers on the service's shared start promise; both receive this
    // activity.
    startPromise.done(new StartCallback(this, 0, this));
    startPromise.fail(new StartFailureCallback(0, this));

    // Android system event listeners
    IntentFilter intentFilter = new IntentFilter();
    // broadcastReceiver handles these two local actions until onDestroy unregisters it.
    intentFilter.addAction("sdkEventHandler");
    intentFilter.addAction("externalActivityHandler");
    LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

    // Announces that setup has finished; it is sent after all receivers above are registered.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sdkDidLoad"));
  }

  /**
   * Restarts the Auth and Logging timers only when the app comes back from the background, that is
   * when the tracker exists and the process is not yet in the foreground.
   */
  @Override
  public final void onStart() {
    Log.e("mce", LogFormatter.format("[AppActivity] AppActivity Started"));
    if (this.lifecycleTracker != null && !AppLifecycleTracker.isForeground()) {
      Locale locale = Locale.US;
      // Services are looked up by lowercased enum name. Locale.US keeps that lowercasing
      // independent of the device language, for example the Turkish dotted and dotless i.
      Auth auth =
          (Auth) ServiceManager.getService(ServiceManager.ServiceName.Auth.name().toLowerCase(locale));
      if (auth != null) {
        auth.initTimerTask();
      }
      Logging logging =
          (Logging)
              ServiceManager.getService(ServiceManager.ServiceName.Logging.name().toLowerCase(locale));
      if (logging != null) {
        logging.initTimers();
      }
      // Called only when both services exist and the auth timer reports itself alive.
      if (auth != null && auth.isTimerAlive() && logging != null) {
        logging.isTimersAlive();
      }
    }
    super.onStart();
  }

  /**
   * Broadcasts the resume to local listeners and then settles a pending wireless transfer if one
   * is waiting.
   */
  @Override
  public final void onResume() {
    Log.e("mce", LogFormatter.format("[AppActivity] AppActivity Resumed"));
    super.onResume();
    // the display service's listenToAppActivity streams these
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dortatix.action.onResume"));
    // The action is cleared before the broadcast, so a later resume does not resolve it again.
    if (pendingAction != null && pendingAction.equals("wirelessTransfer")) {
      pendingAction = null;
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("wirelessTransferResolve"));
    }
  }

  @Override
  public final void onPause() {
    Log.e("mce", LogFormatter.format("[AppActivity] AppActivity Paused"));
    super.onPause();
    // The local pause broadcast is sent after the superclass call, mirroring onResume.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dortatix.action.onPause"));
  }

  /**
   * Mirrors onStart: it cancels the Auth and Logging timers only while the process still counts as
   * foreground.
   */
  @Override
  public final void onStop() {
    Log.e("mce", LogFormatter.format("[AppActivity] AppActivity Stopped"));
    if (this.lifecycleTracker != null && AppLifecycleTracker.isForeground()) {
      Locale locale = Locale.US;
      Auth auth =
          (Auth) ServiceManager.getService(ServiceManager.ServiceName.Auth.name().toLowerCase(locale));
      if (auth != null) {
        auth.cancelTimerTask();
      }
      Logging logging =
          (Logging)
              ServiceManager.getService(ServiceManager.ServiceName.Logging.name().toLowerCase(locale));
      if (logging != null) {
        logging.cancelTimers();
      }
      if (auth != null && !auth.isTimerAlive() && logging != null) {
        logging.isTimersAlive();
      }
    }
    super.onStop();
  }

  @Override
  public final void onDestroy() {
    Log.e("mce", LogFormatter.format("[AppActivity] AppActivity Destroyed"));
    // Cleanup runs in the reverse sense of onCreate: broadcast, back manager, lifecycle observer,
    // service reference, receivers, back button flag, then the web view.
    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dortatix.action.onDestroy"));

    if (this.predictiveBackManager != null) {
      this.predictiveBackManager.cleanup(this);
    }
    if (this.lifecycleObserver != null) {
      ProcessLifecycleOwner.get().getLifecycle().removeObserver(this.lifecycleObserver);
      this.lifecycleObserver = null;
    }
    // The service's reference is cleared only if it still points here, so a newer activity that
    // replaced it is left alone.
    if (FrameworkHostService.appActivity == this) {
      FrameworkHostService.appActivity = null;
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    // The receiver is unregistered and nulled here so that the next onCreate creates and registers
    // a fresh one.
    if (FrameworkHostService.restartReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(FrameworkHostService.restartReceiver);
      FrameworkHostService.restartReceiver = null;
    }
    // Reset disabling back button setting since the app is closing
    SharedPreferencesHandler.saveBooleanValueInCache(
        this, "setBackButtonDisabled", "disabled", false, false);

    // Release the web view
    if (webView != null) {
      // Child views are removed before destroy, and the field is nulled so the back handling and
      // web view code see no web view.
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    }

    AppActivity.instance = null;

    super.onDestroy();
    finish();
  }

  /**
   * Rebuilds the splash for the new configuration while it is still active, so the JSON layout is
   * resized for the new window bounds.
   */
  @Override
  public final void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    this.updateSplashScreen();
  }

  /**
   * Uses the splash.html asset when it exists. Otherwise it builds a native layout from
   * splash.json that matches the current window size, and it does nothing once splashActive is
   * false.
   */
  public final void updateSplashScreen() {
    if (this.splashActive) {
      final AssetManager assets = this.getResources().getAssets();
      InputStream inputStream;
      try {
        // Opening the asset only tests whether it exists; a missing file lands in the catch block
        // and selects the JSON path.
        inputStream = assets.open("splash.html");
      } catch (IOException e) {
        Log.e("mce", LogFormatter.format("[SplashUtils] (isAssetExists) Exception: " + e));
        inputStream = null;
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.e(
              "mce",
              LogFormatter.format(
                  "[SplashUtils] (isAssetExists) failed to close inputStream: "
                      + e));
        }

        this.logSplashStart();

        SplashHolder holder = new SplashHolder();
        holder.view = null;
        RelativeLayout view = findViewById(R.id.webViewContainer);
        int childCount = view != null ? view.getChildCount() : 0;
        // Hides every container child except the splash web view, which includes the main web
        // view.
        for (int i = 0; i < childCount; i++) {
          try {
            View child = view.getChildAt(i);
            if (child != null && child.getId() != R.id.splashWebView) {
              child.setVisibility(View.GONE);
            }
          } catch (Exception e) {
            Log.w(
                "mce",
                LogFormatter.format(
                    "[SplashHtmlHandler] (hideAllViews) Exception: " + e));
          }
        }

        WebView webView = findViewById(R.id.splashWebView);
        holder.view = webView;
        webView.setVisibility(View.VISIBLE);

        WebView splashWebView = (WebView) holder.view;
        if (splashWebView == null) {
          Log.w(
              "mce",
              LogFormatter.format(
                  "[SplashHtmlHandler] (disableWebViewScrolling) Ignoring, webView is null"));
        } else {
          splashWebView.setVerticalScrollBarEnabled(false);
          splashWebView.setHorizontalScrollBarEnabled(false);
          splashWebView.setFocusable(false);
          splashWebView.setFocusableInTouchMode(false);
          // Consuming only ACTION_MOVE blocks scrolling in the splash page while taps still reach
          // it.
          splashWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              return event.getAction() == MotionEvent.ACTION_MOVE;
            }
          });
        }

        ((WebView) holder.view).getSettings().setJavaScriptEnabled(true);
        ((WebView) holder.view).loadUrl("file:///android_asset/splash.html");

        this.splashHolder = holder;

        // Returning here skips the splash.json fallback.
        return;
      }

      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e1) {
          Log.e(
              "mce",
              LogFormatter.format(
                  "[SplashUtils] (isAssetExists) failed to close inputStream: "
                      + e1));
        }
      }

      // Fall back to the splash.json configuration
      int layoutWidth = 0;
      int layoutHeight = 0;
      // On API 30 and above the size is the window bounds minus system bar insets, measured even
      // while the bars are hidden; for example, 1080x2400 with an 80 px top and a 48 px bottom
      // inset gives 1080x2272. Older versions use full display metrics without subtracting insets.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowManager windowManager =
            (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        final WindowInsets windowInsets = windowMetrics.getWindowInsets();
        Insets insets =
            windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
        layoutWidth =
            windowMetrics.getBounds().width() - insets.left - insets.right;
        layoutHeight =
            windowMetrics.getBounds().height() - insets.top - insets.bottom;

      } else {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutWidth = displayMetrics.widthPixels;
        layoutHeight = displayMetrics.heightPixels;
      }

      RelativeLayout view = findViewById(R.id.webViewContainer);
      try {
        String line;
        // Lines are joined without separators; JSON does not need the newlines.
        StringBuilder buf = new StringBuilder();
        try (InputStream inputStream1 = this.getAssets().open("splash.json");
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(inputStream1))) {
          while ((line = reader.readLine()) != null) {
            buf.append(line);
          }
        }
        String fileJSONData = buf.toString();
        JSONArray jsonArray = new JSONArray(fileJSONData);

        // The last entry without a width or height is used
        JSONObject matchingConfig = null;
        // The last entry that lacks a width or a height, or has a negative one, wins; entries with
        // both sizes set are skipped. For [{width:320,height:480},{}] the second entry is used.
        // Any entry that is not an object drops the match and no splash is built.
        for (int i = 0; i < jsonArray.length(); i++) {
          try {
            JSONObject config = jsonArray.getJSONObject(i);
            int width = config.optInt("width", -1);
            int height = config.optInt("height", -1);

            if (width <= -1 || height <= -1) {
              matchingConfig = config;
            }
          } catch (Exception err) {
            matchingConfig = null;
            break;
          }
        }

        if (matchingConfig != null) {
          if (splashLayout == null) {
            splashLayout = new RelativeLayout(this);
          }
          // The layout is detached and emptied first, so repeated calls such as configuration
          // changes do not stack duplicate splash views.
          view.removeView(splashLayout);
          splashLayout.removeAllViews();

          splashLayout.setLayoutParams(
              new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.MATCH_PARENT));
          splashLayout.setAlpha(1.0F);

          // get throws when the key is missing, and the outer catch then logs and shows no splash.
          // A string gives a solid color, and an object gives a two-color gradient.
          Object backgroundColor = matchingConfig.get("backgroundColor");
          if (backgroundColor instanceof String) {
            splashLayout.setBackground(
                new ColorDrawable(Color.parseColor(backgroundColor.toString())));
          } else if (backgroundColor instanceof JSONObject) {
            JSONObject gradientDetails = (JSONObject) backgroundColor;
            String startColor = gradientDetails.getString("startColor");
            String endColor = gradientDetails.getString("endColor");
            final int angle = gradientDetails.getInt("angle");

            GradientDrawable.Orientation orientation = null;
            // Only 0, 90, 180, 270 and 360 map to an orientation; any other angle passes a null
            // orientation to the GradientDrawable.
            if (0 == angle) {
              orientation = GradientDrawable.Orientation.RIGHT_LEFT;
            } else if (90 == angle) {
              orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            } else if (180 == angle) {
              orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            } else if (270 == angle) {
              orientation = GradientDrawable.Orientation.BOTTOM_TOP;
            } else if (360 == angle) {
              orientation = GradientDrawable.Orientation.RIGHT_LEFT;
            }
            GradientDrawable gradientDrawable =
                new GradientDrawable(
                    orientation,
                    new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            splashLayout.setBackground(gradientDrawable);
          }
          final int currentOrientation =
              this.getResources().getConfiguration().orientation;
          // The helpers run in this order on the same layout: size first, then images, texts,
          // animations and the loader.
          SplashLayoutHelper.applyLayoutSize(this, matchingConfig, layoutWidth, layoutHeight,
              currentOrientation, splashLayout);
          SplashLayoutHelper.applyImages(this, matchingConfig, splashLayout);
          SplashLayoutHelper.applyTexts(this, matchingConfig, splashLayout);
          SplashLayoutHelper.applyAnimations(this, matchingConfig, splashLayout);
          SplashLayoutHelper.applyLoader(this, matchingConfig, splashLayout);

          // Logged just before the layout is attached, and only while splashActive is still true.
          this.logSplashStart();
          view.addView(splashLayout);
        }
      } catch (Exception exception) {
        Log.e("mce", LogFormatter.format("[AppActivity] (updateSplashScreen) Exception: " + exception));
      }
    }
  }

  /**
   * Shared by both splash paths. It is synchronized so that concurrent callers log one at a time.
   */
  public final synchronized void logSplashStart() {
    if (this.splashActive) {
      SdkLogger.logEvent("splash_start", new JSONObject());
    }
  }

  public final void updateHeaderColor() {
    // Nothing happens until a header color is known, either from the resource in readLaunchExtras
    // or from setStatusBarColor.
    if (headerColor != 0) {
      int currentapiVersion = Build.VERSION.SDK_INT;
      try {
        // Look up a configured status bar content style
        int textColor =
            getResources().getIdentifier("status_bar_content_style", "string", getPackageName());

        if (textColor == 0 && statusBarStyle == null) {
          double luminance =
              (0.299 * Color.red(headerColor))
                  + (0.587 * Color.green(headerColor))
                  + (0.114 * Color.blue(headerColor));
          // Perceived brightness is scaled to 0 to 1 and inverted, so a dark header gives LIGHT
          // content. For example, #003366 gives 41.6 / 255 ≈ 0.16, inverted to 0.84, which selects
          // LIGHT. White gives 0, which selects DARK.
          luminance = 1 - luminance / 255;
          boolean isDarkText = luminance > 0.5;

          if (isDarkText) {
            statusBarStyle = IPC.StatusBarStyle.LIGHT;
          } else {
            statusBarStyle = IPC.StatusBarStyle.DARK;
          }
        } else {
          // An existing style is kept and only logged. Otherwise the resource value "dark" selects
          // DARK, and any other value selects LIGHT.
          if (statusBarStyle != null) {
            Log.w(
                "mce",
                LogFormatter.format(
                    "[AppActivity] (updateHeaderColor) StatusBarStyle is set to "
                        .concat(statusBarStyle.getRawValue())));
          } else {
            String configuredColor = getResources().getString(textColor);
            if ("dark".equals(configuredColor)) {
              statusBarStyle = IPC.StatusBarStyle.DARK;
            } else {
              statusBarStyle = IPC.StatusBarStyle.LIGHT;
            }
          }
        }

        if (statusBarStyle != null) {
          Runnable callback = null;
          // Below API 30 the style is applied through the decor view task; from API 30 it goes
          // through StatusBarTask modes 0 and 1.
          if (currentapiVersion < Build.VERSION_CODES.R) {
            final Window window = this.getWindow();
            final View decorView = window.getDecorView();
            if (statusBarStyle.getRawValue().equals(IPC.StatusBarStyle.LIGHT.getRawValue())) {
              callback = new DecorViewStyleTask(decorView, 0);
            } else if (statusBarStyle
                .getRawValue()
                .equals(IPC.StatusBarStyle.DARK.getRawValue())) {
              callback = new DecorViewStyleTask(decorView, 1);
            }
          } else if (currentapiVersion >= Build.VERSION_CODES.R) {
            if (statusBarStyle.getRawValue().equals(IPC.StatusBarStyle.LIGHT.getRawValue())) {
              callback =
                  new StatusBarTask(this, 0);
            } else if (statusBarStyle
                .getRawValue()
                .equals(IPC.StatusBarStyle.DARK.getRawValue())) {
              callback =
                  new StatusBarTask(this, 1);
            }
          }

          if (callback != null) {
            this.runOnUiThread(callback);
          }
          // Posted after the style task whenever a style is set, so both run in order on the UI
          // thread.
          this.runOnUiThread(
              new StatusBarTask(
                  this, 2));
        }
      } catch (Exception e) {
        Log.e(
            "mce",
            LogFormatter.format(
                "[AppActivity] (updateHeaderColor) failed to change header text color, Exception: "
                    + e));
      }
    }
  }

  // This is to read extra values passed from the framework
  public final void readLaunchExtras(Bundle extras) {
    // Fetch header color resource
    @SuppressLint("DiscouragedApi")
    int headerColorResId =
        getResources().getIdentifier("mce_header_color", "color", getPackageName());

    // A null bundle skips all extras, but the header color resource is still applied below.
    if (extras != null) {
      // Promise passed by the caller
      if (extras.containsKey("promise")) {
        // The caller's promise is later handed to FlowResultHandler in onCreate.
        this.promise = (Promise) extras.getSerializable("promise");
      }

      if (extras.containsKey("devUrl")) {
        devUrl = extras.getString("devUrl");
      }

      // A userInfo value is not supported and is ignored
      if (extras.containsKey("userInfo") && extras.getSerializable("userInfo") != null) {
        Log.w("mce", LogFormatter.format("[AppActivity] (readLaunchExtras) userInfo is not supported, ignoring"));
      }

      if (extras.containsKey("options")) {
        LaunchOptions options = (LaunchOptions) extras.getSerializable("options");
        this.launchOptions = options;
      }

      // Parse flowInput if present
      if (extras.containsKey("flowInput")) {
        // If the string is not valid JSON, flowInput stays null and the web view gets no flow
        // input.
        try {
          String input = (String) extras.getSerializable("flowInput");
          this.flowInput = new JSONObject(input);
        } catch (JSONException e) {
          e.toString();
        }
      }
    }

    // Use the header color resource when no color has been set
    if (headerColorResId != 0 && this.headerColor == 0) {
      // This applies only when no color was set earlier, so a color from setStatusBarColor takes
      // precedence over the resource.
      this.headerColor = getResources().getColor(headerColorResId, this.getTheme());
    }
  }

  // DisplayDelegate

  @Override
  public final void setStatusBarColor(String color) {
    // Color.parseColor throws IllegalArgumentException for unknown strings; it accepts "#RRGGBB",
    // "#AARRGGBB" and named colors such as "red".
    this.headerColor = Color.parseColor(color);
    this.updateHeaderColor();
  }

  /**
   * If a header color is already known, the new style is applied right away by updateHeaderColor,
   * which keeps it instead of deriving one from the color.
   */
  @Override
  public final void setStatusBarStyle(IPC.StatusBarStyle style) {
    // Style is not applied until a header color is set
    this.statusBarStyle = style;
    this.updateHeaderColor();
  }
}
