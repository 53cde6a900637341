/*
 * Exposes Java methods to JavaScript in a WebView through @JavascriptInterface. The page sends
 * requests to a service binder, and each reply is escaped and pushed back into the page as a call
 * to Handler on the UI thread. Other methods report device and accessibility facts, set the screen
 * orientation, load privacy or home links while raising a flag, and pass notifications to Notify.
 * Until setSandraBinder is called, every execute call does nothing.
 */
package com.lannotia.smartcare.sandra;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lannotia.core.accessibility.utils.DeviceInfo;
import com.lannotia.core.accessibility.utils.StringUtils;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.smartcare.Ratings.RatingsStoreManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instantiate the interface and set the context
 */
public class WebAppInterface 
{
	/** Instance of calling activity (this) */
    Activity activity;
    WebView webView;
    /**
     * Set from the JavaScript bridge thread; AtomicBoolean makes the write visible to other
     * threads that read the flag.
     */
    public AtomicBoolean isPrivacy = new AtomicBoolean(false);
    public AtomicBoolean isHomeLink = new AtomicBoolean(false);
    /**
     * Must be assigned before the page calls isLargerZoomSize, which switches on it.
     */
    public WebSettings.TextSize zoomLevel;

	 
	 SandraService.Sandra sandra = null;
	  
	    public WebAppInterface(Activity activity, WebView webView) { 
	        this.activity = activity; 
	        this.webView = webView;
	    	// Remote WebView debugging is turned on only for debuggable builds, and only from API
	    	// 19, where setWebContentsDebuggingEnabled exists.
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
					WebView.setWebContentsDebuggingEnabled(true);
				}
	    	}
	    } 
	    
	    public void setSandraBinder(IBinder sandra) {
	    	// The cast fails with a ClassCastException if the binder is not a
	    	// SandraService.Sandra.
	    	this.sandra = (SandraService.Sandra) sandra;
	    	
	    }
	    
	    @JavascriptInterface
	    public void execute(String request, String callBackFunc, String sansKript)
	    {
	    	// Passes refObj as the four-letter text "null", not a null reference, because it is
	    	// written into the JavaScript call as a quoted string.
	    	execute(request, callBackFunc, sansKript,"null","");
	    }

        @JavascriptInterface
        public void execute(String request, String callBackFunc, String sansKript, String refObj)
        {
        	execute(request, callBackFunc, sansKript,refObj,"");
        }
	    
	    @JavascriptInterface
	    public void execute(final String request)
	    {
	    	execute(request,"");
	    }
	    
	    @JavascriptInterface
	    public void execute(final String request, final String currentUrl)
	    {
	    	// The reply arrives through the callback, and loadUrl is posted with runOnUiThread
	    	// because the WebView must be driven from the UI thread.
	    	if (sandra != null) sandra.execute(request, new Executor.Callback() {
				
				@Override
				public void onOutputAvailable(final String response) {
					activity.runOnUiThread( new Runnable() {
						public void run() {
							// Backslashes are doubled before quotes are escaped; the other order
							// would double the backslash just added in front of each quote.
							String outString = response.toString().replace("\\", "\\\\").replace("'", "\\'");
							if ((currentUrl == null)
									|| (currentUrl.length() == 0)){
								webView.loadUrl("javascript:Handler('"+ outString + "')");
							}
							else if (currentUrl.length() > 0) {
								// When currentUrl is given, the reply is delivered only if the
								// WebView is still on a page whose URL contains it; otherwise it
								// is dropped.
								if (webView.getUrl().contains(currentUrl)) {
									webView.loadUrl("javascript:Handler('"+ outString + "')");
								}
							}

						}
					});
				}
			});
	    }

	    @JavascriptInterface
	    public void execute(final String request, final String callBackFunc, final String sansKript, final String refObj, final String currentUrl)
	    {
	    	if (sandra != null) {
	    		// The guide flag is raised before the request starts and cleared in the callback,
	    		// so it covers the time the PlayGuide script is running.
	    		if (StringUtils.containsIgnoreCase(sansKript, "com.lannotia.att.devicehelp.skripts.guides.PlayGuide")) {
	    			ValetApplication.getInstance().setGuideRunning(true);
	    		}
	    		sandra.execute(request, new Executor.Callback() {
					
					@Override
					public void onOutputAvailable(final String response) {
						if (StringUtils.containsIgnoreCase(sansKript, "com.lannotia.att.devicehelp.skripts.guides.PlayGuide")) {
							ValetApplication.getInstance().setGuideRunning(false);
						}
						activity.runOnUiThread( new Runnable() {
							public void run() {
								// The JSON text goes into a '...' literal, its backslashes and quotes escaped; a
								// newline in the reply (\n) or in its output's values (\\n) shows as <br>.
								String outString = response.replaceAll("(?<!\\\\)((?:\\\\{4})*)(?:(\\\\{2})?\\\\|\\\\{2})n", "$1$2<br>")
										.replace("\\", "\\\\");
								if (outString.contains("'")) {
									outString = outString.replace("'", "\\'");
								}
								if ((currentUrl == null)
										|| (currentUrl.length() == 0)){
									webView.loadUrl("javascript:Handler('" + sansKript + "','" + callBackFunc + "','" + outString + "','','" + refObj + "')");
								}
								else if (currentUrl.length() > 0) {
									if (webView.getUrl().contains(currentUrl)) {
										webView.loadUrl("javascript:Handler('" + sansKript + "','" + callBackFunc + "','" + outString + "','','" + refObj + "')");
									}
								}
							}
						});
						// Runs on the callback's thread, not in the UI runnable, and is passed the
						// request and script name joined into one string.
						RatingsStoreManager.getInstance(activity.getApplicationContext())
								.verifyRecommendationSelection(activity.getApplicationContext(), request + sansKript);
					}
				});
	    	}
	    }
	   
	    @JavascriptInterface
	    public void quitApplication()
	    {
	    	activity.finish();
	    }
	    
	    @JavascriptInterface
	    public void haveVideo(boolean res)
	    {
	    	// Tablets always stay landscape. Phones follow the sensor while a video is shown and
	    	// are locked to portrait otherwise.
	    	if (res)
			{
				if(DeviceInfo.isTablet(activity))
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else
			{
				if(DeviceInfo.isTablet(activity))
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
	    }
		@JavascriptInterface
			public void openPrivacyPolicy(final String url){
			// The flag is set before the load is posted, so it is already true when the new page
			// starts loading.
			isPrivacy.set(true);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void openHomeLink(final String url){
			isHomeLink.set(true);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(url);
				}
			});
		}
	    
		@JavascriptInterface
		public boolean isTalkBackEnabled() {
			AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// True only when accessibility is on and touch exploration is also enabled.
			return am.isEnabled() && am.isTouchExplorationEnabled();
		}
		
		@JavascriptInterface
		public String deviceModel() {
			return AppUtils.getDeviceModel();
		}
		
		@JavascriptInterface
		public String deviceMake() {
	        return Build.MANUFACTURER;
		}
		
		@JavascriptInterface
		public void sendAccessbilityEvent(String tts) {
			 AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
		        // Nothing is announced when accessibility is off; the event carries tts as its
		        // text.
		        if (manager.isEnabled()) {
		            AccessibilityEvent e = AccessibilityEvent.obtain();
		            e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
		            e.setClassName(getClass().getName());
		            e.setPackageName(activity.getPackageName());
		            e.getText().add(tts);
		            manager.sendAccessibilityEvent(e);
		        }
		}

		@JavascriptInterface
		public void onNotificationReceived(final String notification){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The notification text is placed as-is inside a single-quoted JavaScript
					// literal.
					webView.loadUrl("javascript:Notify('" + notification + "')");
				}
			});
		}
		
		@JavascriptInterface
		public boolean isAccessEnabledFor(int type) {
			// 1 checks for a TalkBack service and 2 for a Switch Access service; any other value
			// gives false.
			if(type == 1) {
				return isAccessEnabledFor("TalkBackService");
			}
			else if(type == 2) {
				return isAccessEnabledFor("SwitchAccessService");
			}
			return false;
		}

		@JavascriptInterface
		public boolean isLargerZoomSize(){
			boolean isLargerZoomSize = false;
			// Only LARGER and LARGEST give true; every other text size falls through to false.
			switch (zoomLevel){
				case LARGER:
					isLargerZoomSize = true;
					break;
				case LARGEST:
					isLargerZoomSize = true;
					break;
			}
			return isLargerZoomSize;
		}
		@JavascriptInterface
		private boolean isAccessEnabledFor (String typeService) {
			boolean check = false;
			AccessibilityManager am = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Checks every enabled service, whatever its feedback type, and matches when
			// typeService appears anywhere in the service id.
			List<AccessibilityServiceInfo> info = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
			for (AccessibilityServiceInfo serviceInfo : info) {
				if(serviceInfo.getId().contains(typeService)) {
					check = true;
					break;
				}
			}
			return check;
		}
}
