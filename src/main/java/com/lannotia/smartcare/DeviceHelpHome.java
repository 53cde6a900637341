/*
 * Hosts one full-screen WebView that shows HTML pages from a local bundle root, read from shared
 * preferences and swapped live when that preference changes. Each link passes through
 * shouldOverrideUrlLoading, which sends debug commands, mail and phone links, pages under the
 * accepted root and all other URLs down separate routes. A bridge object exposed to page scripts
 * holds zoom state, privacy and home-link flags, and the binder of a bound background service.
 * Lifecycle and system events call named page functions through javascript: loads. A timer started
 * on pause and cancelled on resume calls the update manager's onDestroy after two minutes in the
 * background.
 */
package com.lannotia.smartcare;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.exceptions.NotImplementedException;
import com.lannotia.core.logger.ApLog;
import com.lannotia.core.modules.data.EnrollmentData;
import com.lannotia.enrollment.AppUpdateManager;
import com.lannotia.sandy.core.RuntimeContext;
import com.lannotia.sandy.core.ratings.RatingsUtil;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.enrollment.IEnrollment;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.smartcare.Ratings.RatingsStoreManager;
import com.lannotia.smartcare.sandra.Interactive;
import com.lannotia.smartcare.sandra.SandraService;
import com.lannotia.smartcare.sandra.ValetApplication;
import com.lannotia.smartcare.sandra.WebAppInterface;
import com.lannotia.tutorials.toolbar.config.IToolbarConfig;
import com.lannotia.tutorials.toolbar.config.ToolbarConfig;
import com.lannotia.tutorials.utils.Utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own ServiceConnection for SandraService and its own listener on the SCUEPrefs
 * preferences, so every bind, unbind and rebind below passes this.
 */
public class DeviceHelpHome extends AppCompatActivity implements IScueActivity, ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built in code and added inside swipeLayout; every page load, script call, state save and
     * restore goes through this one instance.
     */
    private WebView contentView;
    /**
     * Bundle keys shared by onSaveInstanceState and restoreWebView; both sides must use the same
     * key or the saved value is lost.
     */
    private static final String CURRENT_URL = "com.lannotia.sandy.current.url";
    private static final String CURRENT_TUTORIAL_IFRAME = "com.lannotia.sandy.current.tutorials.iframe.url";
    /**
     * Appended to SCUE_SOURCE_DIR. The default page loads on first start, after an update result
     * and on back from privacy; the home page loads on back from a home link or when onResume
     * finds no URL.
     */
    private static final String DEFAULT_HOME_URL = "/scue/default.html";
    private static final String WEBVIEW_BUNDLE = "com.lannotia.webview.bundle";
    private static final String BASE_HOME_URL = "/scue/home.html";
    /**
     * Delay in milliseconds before the pause timer fires: 120000 ms is two minutes.
     */
    private static final long APP_PAUSE_TIMEDELAY = 120000;

    private Interactive interactive;
    private SandyNotifier notifier;

    /**
     * Created together by initTimerTask in onPause and cancelled together by resetTimerTask in
     * onResume.
     */
    private TimerTask appPauseTimerTask;
    private Timer appPauseValidationTimer;

    private SwipeRefreshLayout swipeLayout;
    private String currentUrl;
    /**
     * Root of the local page bundle. It starts at the packaged assets URL and is replaced from
     * preferences in onCreate and onSharedPreferenceChanged.
     */
    private String SCUE_SOURCE_DIR = "file:///android_asset";
    SharedPreferences sharedpreferences;
    private Bundle webViewBundle;
    /**
     * Set false when a navigation passes through shouldOverrideUrlLoading and set true after each
     * onPageFinished, so a load that skips that hook finishes with it still true.
     */
    private boolean isFromBackNavigate;
    /**
     * Set in onPageStarted and cleared only after the tutorial frame source is injected, so
     * injection runs at most once per page start.
     */
    private boolean pageStartCalled;
    /**
     * URL of the last article loaded inside the tutorial page, captured by onLoadResource; an
     * empty string means nothing to re-inject.
     */
    private String lastTutorialFrameUrl = "";
    private boolean isSavingInstance;
    /**
     * Set after a permission result and cleared at the end of onResume, after refreshWebView has
     * run, so the resume that follows a permission dialog skips onForeground().
     */
    private boolean isPermissionActivity;
    private WebAppInterface webAppInterface;
    /**
     * True after onUserLeaveHint; the next onUserInteraction sets it false again.
     */
    private boolean isHomePressed;
    private Intent proactiveservice = null;
    private View imageViewHeader;

    /**
     * Built lazily by getToolbarConfig and rebuilt on a background thread in each onResume.
     */
    private ToolbarConfig toolbarConfig;

    /**
     * Sets up the screen in order: orientation, layout, power receivers, service binding,
     * preferences, WebView settings and client, then the first page or saved state, the key
     * listener and a background update check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final boolean isTablet = DeviceInfo.isTablet(getApplicationContext());
        if (isTablet) {
            //lock in landscape mode for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //lock in portrait mode for phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scue);
        // Both receivers are unregistered in onDestroy.
        registerReceiver(powerConnected, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(powerDisonnected, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        notifier = new SandyNotifier();
        // Obtained with an empty key, the same key onDestroy passes to Interactive.clearInstance.
        interactive = (Interactive) Interactive.getInstance(this, notifier, "");
        imageViewHeader = findViewById(R.id.image_view_header);
        Intent sandraIntent = new Intent(getApplicationContext(), SandraService.class);
        // onServiceConnected later hands the notifier and binder to the bridge.
        bindService(sandraIntent, this, BIND_AUTO_CREATE);
        /* Reading the C-Bundle directory location from SharedPreferences */
        sharedpreferences = getSharedPreferences("SCUEPrefs", Context.MODE_PRIVATE);
        // Registering here lets onSharedPreferenceChanged swap the bundle root while a page is
        // open.
        sharedpreferences.registerOnSharedPreferenceChangeListener(this);
        // A stored path is kept only if it starts with the packaged assets URL or a file URL under
        // this app's files directory; otherwise isValidSCUEPath yields null.
        SCUE_SOURCE_DIR = isValidSCUEPath(sharedpreferences.getString(IEnrollment.BundleType.C_BUNDLE.getBundleSourceKey(), SCUE_SOURCE_DIR));

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_dark, android.R.color.holo_blue_bright, android.R.color.holo_green_light);
        // Pull-to-refresh starts off, and every page start and finish below disables it again.
        swipeLayout.setEnabled(false);
        contentView = new WebView(this);
        // The bridge gets the WebView so it can act on it; zoomLevel is read again after every
        // finished page.
        webAppInterface = new WebAppInterface(this, contentView);
        webAppInterface.zoomLevel = contentView.getSettings().getTextSize();
        WebSettings settings = contentView.getSettings();
        // Reads the current text zoom and writes the same value back, leaving it unchanged.
        settings.setTextZoom(settings.getTextZoom());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        swipeLayout.addView(contentView);
        swipeLayout.setOnRefreshListener(new RefreshListener());
        contentView.setWebViewClient(new WebViewClient() {
            // Runs after each page load. It re-injects the saved tutorial frame, schedules the
            // ratings prompt on the home page, and sets zoom gestures and header visibility for
            // each page.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                webAppInterface.zoomLevel = contentView.getSettings().getTextSize();

                // Taken for the tutorial page, or for the login page when it was reached by a link
                // rather than a back step.
                if (url.contains("tutorial.html") || (url.contains("login.html") && !isFromBackNavigate)) {
                    swipeLayout.setEnabled(false);
                    if (pageStartCalled) {
                        String anchorUrl = null;
                        // The anchor URL comes from the home enrollment when one exists; without
                        // an anchor the frame is not re-injected and pageStartCalled stays set.
                        if (EnrollmentData.getHomeEnrollment(getApplicationContext()) != null)
                            anchorUrl = EnrollmentData.getHomeEnrollment(getApplicationContext()).getAnchorUrl();
                        if (!lastTutorialFrameUrl.isEmpty()) {
                            Uri resolvedUri;
                            Uri url1 = Uri.parse(lastTutorialFrameUrl);
                            if (anchorUrl != null) {
                                Uri url2 = Uri.parse(anchorUrl);
                                boolean isAnchorUrlHostNameAndOsarticleUrlHostNameSame = url2.getHost().equalsIgnoreCase(url1.getHost());
                                if (!isAnchorUrlHostNameAndOsarticleUrlHostNameSame) {
                                    resolvedUri = Uri.parse(anchorUrl).buildUpon().path(url1.getPath()).query(url1.getQuery()).build();
                                } else {
                                    resolvedUri = url1;
                                }
                                String s = "   frameTutObj.src = '" + resolvedUri.toString() + "';";
                                // Points the iframe with id frameTut at the resolved URL through a
                                // javascript: load; a page without that frame is left unchanged.
                                view.loadUrl("javascript:var frameTutObj = document.getElementById('frameTut');" +
                                        "if (frameTutObj != null) {" + s +
                                        "   console.log('Tutorial details url: ' + frameTutObj.src);" +
                                        "}");
                                // Cleared so that later finishes for the same page start do not
                                // inject again.
                                pageStartCalled = false;
                            }
                        }
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }
                // A back step drops the saved frame URL. The flag is then set to true, so only the
                // next link click marks a forward navigation.
                if (isFromBackNavigate)
                    lastTutorialFrameUrl = "";
                isFromBackNavigate = true;

                // On the home page, PS_RatingPrompt() is called in page script five seconds later,
                // but only when a runtime context exists and the ratings store says the prompt is
                // due.
                if (url.contains("home.html")) {

                    if (RuntimeContext.getRuntimeContext() != null) {
                        if (RatingsStoreManager.getInstance(DeviceHelpHome.this).shouldShowRatingsPrompt(DeviceHelpHome.this)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    contentView.loadUrl("javascript:PS_RatingPrompt()");
                                }
                            }, 5000);
                        }
                    }

                }
                // Zoom gestures are on, with on-screen zoom buttons hidden, only for the image
                // viewer and tutorial view; the image header view shows only for the image viewer.
                if (url.contains("image-viewer.html")) {
                    contentView.getSettings().setBuiltInZoomControls(true);
                    contentView.getSettings().setDisplayZoomControls(false);
                    imageViewHeader.setVisibility(View.VISIBLE);
                } else if (url.contains("tutorial-view.html")) {
                    contentView.getSettings().setBuiltInZoomControls(true);
                    contentView.getSettings().setDisplayZoomControls(false);
                    imageViewHeader.setVisibility(View.GONE);
                } else {
                    contentView.getSettings().setBuiltInZoomControls(false);
                    contentView.getSettings().setDisplayZoomControls(false);
                    imageViewHeader.setVisibility(View.GONE);
                }
            }

            // Returns true when it handled the URL itself and false to let the WebView load it.
            // Because isSameWithIndexHost returns false, every path through this method returns
            // true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Marks this navigation as a forward one for onPageFinished.
                isFromBackNavigate = false;
                // Debug commands are matched case-insensitively and only when the toolbar config
                // enables debug mode; otherwise such a URL falls through to the checks below.
                if (url != null && url.toLowerCase().contains("apdebug") && getToolbarConfig().isDebugModeEnabled()) {
                    handleDebugMode(url.toLowerCase().trim());
                    return true;
                } else if (isSameWithIndexHost(url)) {
                    return false;
                }
                // Mail and phone links open in another app and then the page reloads. If no app
                // can handle the link, the error is logged and the reload still runs.
                if (url.startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ApLog.printStackTrace(e);
                    }
                    view.reload();
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ApLog.printStackTrace(e);
                    }
                    view.reload();
                    return true;
                }
                // URLs under the accepted root load in this WebView, and anything else, such as an
                // http link, goes to an external viewer. Loading here and returning true keeps the
                // navigation under this method's control.
                if (isValidSCUEPath(url) != null) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ApLog.printStackTrace(e);
                    }
                }
                return true;
            }

            // Tests the commands in a fixed order and runs only the first match, then refreshes
            // the page; a URL that matches none only refreshes.
            private void handleDebugMode(String url) {
                if (url.contains("apdebug.b.on")) {
                    ValetApplication.getInstance().setBatteryDebugMode(true);
                } else if (url.contains("apdebug.b.off")) {
                    ValetApplication.getInstance().setBatteryDebugMode(false);
                } else if (url.contains("apdebug.os.on")) {
                    ValetApplication.getInstance().setOsDebugMode(true);
                } else if (url.contains("apdebug.os.off")) {
                    ValetApplication.getInstance().setOsDebugMode(false);
                } else if (url.contains("apdebug.send.email")) {
                    RuntimeContext.getRuntimeContext().getRatings().launchEmail("qa.tester@example.com", "Test email", "Test message");
                } else if (url.contains("apdebug.ps.launch")) {
                    RuntimeContext.getRuntimeContext().getRatings().launchPlayStoreApp();
                } else if (url.contains("apdebug.ss.")) {
                    /**
                     * Syntax apdebug.ss.<shortcut id>
                     */
                    int shortcutId = 0;
                    // The shortcut id is the text after apdebug.ss.; for example, apdebug.ss.12
                    // launches shortcut 12. A non-numeric suffix leaves the id at 0, and the
                    // launch still runs.
                    try {
                        shortcutId = Integer.parseInt(url.substring(url.indexOf("apdebug.ss.") + "apdebug.ss.".length()));
                    } catch (Exception e) {
                    }
                    RuntimeContext.getRuntimeContext().getDiagnostics().getApplication().launchApp(shortcutId, new string(""));
                } else if (url.contains("apdebug.notification")) {
                    ProActiveUtil.sendAppUsageNotification(getApplicationContext());
                }

                // Runs after any command so the page's onForeground hook sees the changed state.
                refreshWebView();
            }

            // Runs at the start of each load. It disables pull-to-refresh, arms tutorial
            // re-injection, and turns on zoom gestures while the bridge's privacy flag is set.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                swipeLayout.setEnabled(false);
                pageStartCalled = true;
                if ((webAppInterface.isPrivacy.get() || webAppInterface.isHomeLink.get())) {
                    if (webAppInterface.isPrivacy.get()) {
                        contentView.getSettings().setBuiltInZoomControls(true);
                        contentView.getSettings().setDisplayZoomControls(false);
                    }
                }

                // With a screen reader or switch access on, focus moves to the WebView shortly
                // after an HTML page starts.
                if (Utils.isSwitchAccessOrTalkBackEnabled(DeviceHelpHome.this) && url.contains(".html")) {
                    initAccessibilityFocusOnWebview(view);
                }
            }

            // Watches sub-resource loads. An article view load records its URL for re-injection; a
            // tutorial page load without src=sandy clears the record.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains("articles/view.html")) {
                    lastTutorialFrameUrl = url;
                } else if (url.contains("articles/tutorial.html")) {
                    if (!url.contains("src=sandy")) {
                        lastTutorialFrameUrl = "";
                    }
                }
            }
        });

        // Script must be enabled for the javascript: calls this activity makes throughout.
        contentView.getSettings().setJavaScriptEnabled(true);
        // File-URL access and the bridge named smartcare are set only on API levels above
        // LOLLIPOP; on LOLLIPOP and below, pages get no smartcare object.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            contentView.getSettings().setAllowFileAccessFromFileURLs(true);
            contentView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            contentView.addJavascriptInterface(webAppInterface, "smartcare");
        }
        contentView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentView.getSettings().setLoadsImagesAutomatically(true);
        contentView.getSettings().setDomStorageEnabled(true);
        contentView.getSettings().setLoadWithOverviewMode(true);
        contentView.getSettings().setUseWideViewPort(true);
        // A fresh start loads the default page; a re-created activity restores its history
        // instead.
        if (savedInstanceState == null) {
            currentUrl = isValidSCUEPath(SCUE_SOURCE_DIR) + DEFAULT_HOME_URL;
            loadContent(contentView, currentUrl);
        } else {
            restoreWebView(savedInstanceState);
        }
        // When the bridge reports access enabled for 2, releasing D-pad down or up sends a
        // synthetic touch down and up 300 pixels apart at the view's position, in opposite orders
        // for the two keys. The matching key-down events are consumed as well.
        swipeLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (webAppInterface.isAccessEnabledFor(2)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            MotionEvent.PointerCoords cords = new MotionEvent.PointerCoords();
                            cords.x = v.getX();
                            cords.y = v.getY();
                            MotionEvent tmp = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, v.getX(), v.getY(), 0);
                            v.dispatchPointerEvent(tmp);
                            MotionEvent tmp1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, v.getX(), v.getY() + 300, 0);
                            v.dispatchPointerEvent(tmp1);
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            MotionEvent.PointerCoords cords = new MotionEvent.PointerCoords();
                            cords.x = v.getX();
                            cords.y = v.getY();
                            MotionEvent tmp = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, v.getX(), v.getY() + 300, 0);
                            v.dispatchPointerEvent(tmp);
                            MotionEvent tmp1 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_UP, v.getX(), v.getY(), 0);
                            v.dispatchPointerEvent(tmp1);
                            return true;
                        }
                    }
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP))
                        return true;
                }
                return false;
            }
        });
        //Check for updates
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUpdateManager.getInstance().onCreate(DeviceHelpHome.this, interactive.getDialog());
            }
        }).start();

        ProActiveUtil.CreateFirebaseJobScheduler(this);
        // Records that the app was opened, then clears any pending usage notification.
        RatingsUtil.setSharedPreference(getApplicationContext(), "dh_key_bool_app_opened", true);
        ProActiveUtil.clearAppUsageNotification(getApplicationContext());
    }

    /**
     * Waits 200 ms on the UI thread before sending the focus event.
     */
    private void initAccessibilityFocusOnWebview(final WebView view) {
        Utils.runOnUiThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                enableAccessibilityFocusOnWebView(view);
            }
        }, 200);
    }

    private void enableAccessibilityFocusOnWebView(WebView view) {
        // Skips the event once the activity is finishing or destroyed, because the delayed
        // runnable can outlive it.
        if (view != null && this != null && !isFinishing() && !isDestroyed()) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Loads only URLs that isValidUrl accepts and drops any other URL without notice.
     */
    private void loadContent(WebView contentView, String url) {
        if (isValidUrl(url)) {
            contentView.loadUrl(url);
        }
    }

    private boolean isValidUrl(String url) {
        try {
            URL requestedUrl = new URL(url);
            URI uri = URI.create(url);
            if (!uri.getScheme().equalsIgnoreCase("file")) {
                return false;
            }
        } catch (MalformedURLException e) {
            ApLog.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Returns the input unchanged when it starts with the assets URL or a file URL under this
     * app's files directory, and null otherwise; callers treat null as rejection.
     */
    private String isValidSCUEPath(String sCUEDir) {
        //File perms are being set in the Sharedpreferences listener.
        if (sCUEDir.startsWith("file:///android_asset") || sCUEDir.startsWith("file://" + this.getFilesDir().getAbsolutePath())) {
            return sCUEDir;
        }
        return null;
    }

    /**
     * Creates the config on first use; onResume also replaces it from a background thread.
     */
    private IToolbarConfig getToolbarConfig() {
        if (toolbarConfig == null)
            toolbarConfig = new ToolbarConfig(this);
        return toolbarConfig;
    }

    /**
     * Acts only on an intent with bringAppFront true, and only with a screen reader or switch
     * access on: then it pulls focus into the WebView.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && contentView != null && intent.getBooleanExtra("bringAppFront", false)) {
            if (Utils.isSwitchAccessOrTalkBackEnabled(getApplicationContext())) {
                contentView.requestFocusFromTouch();
            }
        }
    }

    /**
     * Chat is not offered from this screen; the call always throws.
     */
    @Override
    public BooleanResult establishChat() throws Exception {
        throw new NotImplementedException();
    }

    /**
     * Request code 1 with wasScueUpdated true reloads the default page from the current root, and
     * a null result for code 1 returns before Interactive or super see it. Codes above
     * Interactive.INTERACTIVE_REQUEST_CODES are passed on to Interactive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            if (data.hasExtra("wasScueUpdated") && data.getBooleanExtra("wasScueUpdated", false)) {
                currentUrl = isValidSCUEPath(SCUE_SOURCE_DIR) + DEFAULT_HOME_URL;
                loadContent(contentView, currentUrl);
            }
        }
        if (requestCode > Interactive.INTERACTIVE_REQUEST_CODES) {
            interactive.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onCreate also calls restoreWebView when saved state exists, so one re-creation restores
     * twice.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreWebView(savedInstanceState);
    }

    /**
     * Prefers the saved WebView history and loads currentUrl only when that bundle is missing or
     * empty. A missing or null saved URL falls back to the default page under the current root,
     * and any exception is logged.
     */
    private void restoreWebView(Bundle savedInstanceState) {
        try {
            currentUrl = savedInstanceState.getString(CURRENT_URL, "");
            lastTutorialFrameUrl = savedInstanceState.getString(CURRENT_TUTORIAL_IFRAME, "");
            webViewBundle = savedInstanceState.getBundle(WEBVIEW_BUNDLE);
            if (currentUrl.trim().isEmpty())
                currentUrl = savedInstanceState.getString(CURRENT_URL, isValidSCUEPath(SCUE_SOURCE_DIR) + DEFAULT_HOME_URL);
            Log.d("ScueActivity", "onRestoreInstanceState currentUrl: " + currentUrl);
            if (webViewBundle != null && !webViewBundle.isEmpty()) {
                contentView.restoreState(webViewBundle);
            } else {
                loadContent(contentView, currentUrl);
            }
        } catch (Exception e) {
            ApLog.printStackTrace(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // getUrl can be null before any page has loaded; restoreWebView then falls back to the
        // default page.
        currentUrl = contentView.getUrl();
        outState.putString(CURRENT_URL, currentUrl);
        outState.putString(CURRENT_TUTORIAL_IFRAME, lastTutorialFrameUrl);
        webViewBundle = new Bundle();
        // Writes the back-forward history into the bundle that restoreWebView later passes to
        // restoreState.
        contentView.saveState(webViewBundle);
        outState.putBundle(WEBVIEW_BUNDLE, webViewBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does not call super, so back never closes the activity here. The privacy and home-link flags
     * return to fixed pages and clear their flag; otherwise the page's own onBackPressed() script
     * handles the press.
     */
    @Override
    public void onBackPressed() {
        if (webAppInterface.isPrivacy.get()) {
            currentUrl = isValidSCUEPath(SCUE_SOURCE_DIR) + DEFAULT_HOME_URL;
            loadContent(contentView, currentUrl);
            webAppInterface.isPrivacy.set(false);
            contentView.getSettings().setBuiltInZoomControls(false);
        } else if (webAppInterface.isHomeLink.get()) {
            currentUrl = isValidSCUEPath(SCUE_SOURCE_DIR) + BASE_HOME_URL;
            loadContent(contentView, currentUrl);
            webAppInterface.isHomeLink.set(false);
        } else {
            contentView.loadUrl("javascript:onBackPressed()");
        }
    }

    /**
     * Receives the clicked view and acts exactly like a back press.
     */
    public void onCloseImageViewClicked(View v) {
        onBackPressed();
    }

    /**
     * Cancels the pause timer first, so the cleanup scheduled in onPause does not fire while the
     * app is in front. It then resumes updates, rebuilds the toolbar config in the background and
     * tells the page it is in front.
     */
    @Override
    protected void onResume() {
        resetTimerTask();
        AppUpdateManager.getInstance().onResume(getApplicationContext(), interactive.getDialog());
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                toolbarConfig = new ToolbarConfig(DeviceHelpHome.this);
            }
        }).start();
        // Seeds currentUrl with the home page when nothing has set it, before refreshWebView
        // checks it for the storage page.
        if (currentUrl == null) {
            currentUrl = SCUE_SOURCE_DIR + BASE_HOME_URL;
        }
        refreshWebView();
        RatingsStoreManager.getInstance(this).onAppResume(getApplicationContext());
        isPermissionActivity = false;
    }

    /**
     * Starts the two-minute timer; if the user returns sooner, resetTimerTask in onResume cancels
     * it.
     */
    @Override
    protected void onPause() {
        initTimerTask();
        super.onPause();
    }

    /**
     * The task runs on the timer's own thread. While guided help is running, it cancels itself and
     * schedules a new two-minute wait, so the update manager's onDestroy runs only after guided
     * help has stopped.
     */
    private void initTimerTask() {
        appPauseTimerTask = new TimerTask() {
            public void run() {
                if (ValetApplication.getInstance().isGuideMeRunning() == false) {
                    AppUpdateManager.getInstance().onDestroy(getApplicationContext());
                } else {
                    resetTimerTask();
                    initTimerTask();
                }
            }
        };
        appPauseValidationTimer = new Timer();
        appPauseValidationTimer.schedule(appPauseTimerTask, APP_PAUSE_TIMEDELAY);
    }

    /**
     * The null checks cover the first onResume, which runs before any pause has created the timer
     * and task.
     */
    private void resetTimerTask() {
        if (appPauseValidationTimer != null)
            appPauseValidationTimer.cancel();
        if (appPauseTimerTask != null)
            appPauseTimerTask.cancel();
    }

    /**
     * Calls the page's powerConnected(true) when a charger is connected.
     */
    private BroadcastReceiver powerConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
                contentView.loadUrl("javascript:" + "powerConnected(true)");
            }
        }
    };

    /**
     * Calls the page's powerConnected(false) when the charger is removed.
     */
    private BroadcastReceiver powerDisonnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
                contentView.loadUrl("javascript:" + "powerConnected(false)");
            }
        }
    };

    /**
     * Undoes setup from onCreate: both receivers, the Interactive instance, the service binding
     * and update tracking.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(powerConnected);
        unregisterReceiver(powerDisonnected);
        Interactive.clearInstance("");
        unbindService(this);
        AppUpdateManager.getInstance().onDestroy(getApplicationContext());
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Calls the page's onForeground() unless a permission result just arrived. It also calls
     * onStorageForeground() when currentUrl points at the storage page.
     */
    @Override
    public void refreshWebView() {
        if (contentView != null) {

            if (!isPermissionActivity)
                contentView.loadUrl("javascript:" + "onForeground()");
            if (currentUrl != null && currentUrl.contains("storage.html"))
                contentView.loadUrl("javascript:onStorageForeground()");
        }
    }

    /**
     * Casts the binder to SandraService.Sandra to register the notifier, gives the bridge the
     * binder, then refreshes the page so it can use the service.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ApLog.d("Name", service.getClass().getName());
        ((SandraService.Sandra) service).setNotifier(notifier);
        webAppInterface.setSandraBinder(service);
        refreshWebView();
    }

    /**
     * Rebinds at once, so the bridge receives a new binder through onServiceConnected.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

        //Rebind the sandraService
        Intent sandraIntent = new Intent(getApplicationContext(), SandraService.class);
        bindService(sandraIntent, this, BIND_AUTO_CREATE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase(IEnrollment.BundleType.C_BUNDLE.getBundleSourceKey())) {
            ApLog.d("ON SCUEPREFS changed:" + sharedPreferences.getString(key, SCUE_SOURCE_DIR));
            String temp = SCUE_SOURCE_DIR;
            ApLog.d("OLD PAth " + temp);
            SCUE_SOURCE_DIR = sharedPreferences.getString(key, SCUE_SOURCE_DIR);
            /* Update the webview's current url */
            String newUrl = contentView.getUrl().replace(temp, isValidSCUEPath(SCUE_SOURCE_DIR));
            ApLog.d("New Url " + newUrl);
            loadContent(contentView, newUrl);
        }
    }


    /**
     * Runs when the user leaves through a home press or a similar action.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        isHomePressed = true;
    }

    /**
     * Runs on each touch or key, resetting the flag set by onUserLeaveHint.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isHomePressed = false;
    }

    /**
     * Forwards the result to Interactive and marks the next onResume to skip onForeground().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        interactive.onRequestPermissionsResult(requestCode, permissions, grantResults);
        isPermissionActivity = true;
    }

    /**
     * Returns false for every URL, so this check never hands a URL back to the WebView.
     */
    private boolean isSameWithIndexHost(String loadUrl) {
        return false;
    }

    /**
     * Passes each notification string from the bound service to the bridge's
     * onNotificationReceived.
     */
    private class SandyNotifier implements SandraService.Notifier {

        @Override
        public void onNotificationReceived(String sandyNotification) {
            webAppInterface.onNotificationReceived(sandyNotification);
        }
    }

    /**
     * Shows the spinner for a fixed second while the page reloads; the spinner stops on that
     * timer, not when the load finishes.
     */
    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            swipeLayout.setRefreshing(true);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            }, 1000);
            contentView.reload();
        }
    }
}
