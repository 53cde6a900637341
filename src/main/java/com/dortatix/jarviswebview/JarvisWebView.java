/*
 * Extends WebView to track whether the framework host has loaded and to hold flow settings for
 * other code. The constructor registers a receiver for the local "frameworkLoaded" broadcast. It
 * also marks the view as loaded at once when FrameworkHostService's started flag is already true,
 * and destroy removes the registration again. The flow input, the remount-after-fullscreen flag
 * and the error promise are plain fields set through setters, and the global timer calls are
 * overridden to do nothing.
 */
package com.dortatix.jarviswebview;

import receiver.FrameworkLoadedReceiver;

import android.content.Context;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dortatix.frameworkhost.FrameworkHostService;
import com.dortatix.sdk.FlowResultHandler;
import com.dortatix.sdk.SdkConfig;

import promise.Promise;

import org.json.JSONObject;

import tasks.ActivityCallback;

import webbridge.WebViewBridge;
import webbridge.WebViewCallback;

public class JarvisWebView extends WebView {

  public static final int zero = 0;
  public boolean remountAfterFullscreen = true;
  public Promise webViewErrorPromise = null;

  public final Context context;
  public SdkConfig sdkConfig;
  public FlowResultHandler resultHandler;
  public JSONObject flowInput;

  public final FrameworkLoadedReceiver frameworkLoadedReceiver;

  public boolean frameworkLoaded = false;

  public boolean fullscreenActive = false;
  public boolean pendingRemount = false;


  public WebViewBridge bridge;
  public ActivityCallback activityCallback;
  public WebViewCallback webViewCallback;

  public WebViewBridge getJsInterface() {
    return this.bridge;
  }

  public void setFlowInput(JSONObject flowInput) {
    this.flowInput = flowInput;
  }

  public void setRemountViewAfterExitFullscreen(boolean shouldRemount) {
    remountAfterFullscreen = shouldRemount;
  }

  public void setWebViewErrorPromise(Promise webViewErrorPromise) {
    this.webViewErrorPromise = webViewErrorPromise;
  }

  public JarvisWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // Kept in a final field so that destroy can unregister the same instance that is registered
    // below.
    frameworkLoadedReceiver = new FrameworkLoadedReceiver(5, this);

    // Listen for the local "frameworkLoaded" broadcast.
    IntentFilter frameworkLoadedIntentFilter = new IntentFilter();
    frameworkLoadedIntentFilter.addAction("frameworkLoaded");
    LocalBroadcastManager.getInstance(context).registerReceiver(frameworkLoadedReceiver, frameworkLoadedIntentFilter);

    sdkConfig = null;
    resultHandler = null;
    flowInput = null;

    // Covers a host that started before this view existed. The value must be a non-null Boolean,
    // or the cast or unboxing throws and construction fails.
    if ((Boolean) FrameworkHostService.startedFlag.value) {
      frameworkLoaded = true;
    }
  }

  @Override
  public void destroy() {
    // Pairs with the registration in the constructor; without it the receiver stays in the
    // process-wide LocalBroadcastManager after the view is gone.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(frameworkLoadedReceiver);
    super.destroy();
  }

  // Intentionally empty: the WebView timers are not paused or resumed from here.
  @Override
  public final void pauseTimers() {
  }

  /**
   * The inherited call acts on every WebView in the process, so calling it through this view
   * leaves all of them untouched.
   */
  @Override
  public final void resumeTimers() {
  }

}
