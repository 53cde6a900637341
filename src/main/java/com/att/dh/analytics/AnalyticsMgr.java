/*
 * Builds one flat key-value map per guide event and sends it to Adobe Analytics through one shared
 * instance. updateGuideAction loads the stored "analyticsMap" from GlobalStatics, or defaults when
 * that is missing or empty. It then merges the caller's values and the app id, fills known empty
 * keys from the device, and calls Analytics.trackAction. The working map is a field, so each call
 * replaces what the previous call left in it.
 */
package com.att.dh.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.adobe.mobile.Analytics;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.GlobalStatics;
import com.lannotia.core.utils.TelephonyUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsMgr {

	/**
	 * Created on the first getInstance call; nothing in this class resets it, so every caller
	 * shares one instance and one working map.
	 */
	private static AnalyticsMgr sInstance = null;

	/**
	 * Holds the payload as it is built. After a call it still holds the last map sent, and the
	 * next call clears or replaces it before use.
	 */
	private Map<String, Object> analyticsData = new HashMap<String, Object>();

	private AnalyticsMgr() {
	}

	public static AnalyticsMgr getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsMgr();
		}
		return sInstance;
	}

    /**
     * Utility method to PUT ratings values on Adobe Analytics.
     */
    public void updateGuideRatingsAnalytics(String guideName, String guideId, String ratings, Context context) {

        // Setting this eventAction is what sends updateGuideAction down its rating branch, where a
        // non-positive or missing rating suppresses the send.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("eventAction", "eSup_SmartHelp_Rating_Submit");
        updateGuideAction(guideName, guideId, ratings, values, context);
    }

    /**
     * Utility method to PUT pre-defined actions on Adobe Analytics.
     */
    @SuppressWarnings("unchecked")
    public void updateGuideAction(String guideName, String guideId, String ratings, Map<String, Object> values, Context context) {

        // Defaults to false when the flag was never stored; only when true is the page domain
        // replaced by the value below.
        boolean isStage = (boolean) GlobalStatics.getBoolean("stageDomain", false);

        String domain = "app_qa.smarthelp";

        try {

            if (analyticsData == null)
                analyticsData = new HashMap<String, Object>();

            // Clears the map held from the previous call, then points the field at a copy of the
            // stored "analyticsMap". If the lookup throws, the field keeps whatever it held when
            // the exception happened.
            analyticsData.clear();

            // If the stored object is not a map, the cast throws and the catch leaves the field as
            // the map just cleared, which is empty, so the defaults are loaded next.
            Map<String, Object> stored = (Map<String, Object>) GlobalStatics.getObject("analyticsMap");
            // The copy means the puts below never change the map kept in GlobalStatics.
            analyticsData = stored == null ? null : new HashMap<String, Object>(stored);

        } catch (Exception ex) {
        }

        // Covers both a missing stored map (field set to null) and an empty one.
        if (analyticsData == null || analyticsData.isEmpty()) {
            prepareDefaultDataForGuide();
        }

        String eventActionValue = "";

        // Caller values win over stored or default ones. A null value becomes "", so the next loop
        // treats it as empty and fills it when addIfEmpty knows the key.
        for (String key : values.keySet()) {
            analyticsData.put(key, values.get(key) == null ? "" : values.get(key));
        }

        //Adding AppID Key and Correct Value.
        analyticsData.put("a.AppID", getAppId(context));

        // Fill in empty values; remember the event action and override the domain on stage.
        for (String key : analyticsData.keySet()) {

            // A value counts as empty when it is null or its string form has length zero.
            if (analyticsData.get(key) == null || String.valueOf(analyticsData.get(key)).length() == 0) {

                // addIfEmpty fills only a fixed set of keys; other empty keys are sent as they
                // are.
                addIfEmpty(key, analyticsData, context);

            } else {
                if (key.equalsIgnoreCase("eventAction")) {
                    // The value is read from the caller's map, not the merged one. An eventAction
                    // present only in the stored or default data leaves eventActionValue as "".
                    eventActionValue = values.get(key) == null ? "" : String.valueOf(values.get(key));
                }

                // On stage builds any non-empty page domain is replaced by the domain above, so
                // the default "app.smarthelp" is sent as "app_qa.smarthelp".
                if (key.equalsIgnoreCase("page.location.domain") && isStage) {
                    analyticsData.put(key, domain);
                }
            }
        }

        /** Finally, send the map to be tracked. **/
        try {
            if (eventActionValue.length() > 0 && eventActionValue.equalsIgnoreCase("eSup_SmartHelp_Rating_Submit")) {

                int rating = -1;

                // Integer.parseInt throws on non-numeric text such as "4.5", which jumps to the
                // catch below; there the event is sent with feedbackRating left as it was.
                if (ratings != null && ratings.length() > 0)
                    rating = Integer.parseInt(ratings);

                // For example, "4" is sent with feedbackRating "4", while "0", "-1", null or ""
                // send nothing at all.
                if (rating > 0) {
                    analyticsData.put("feedbackRating", ratings);
                    Analytics.trackAction(eventActionValue.length() > 0 ? eventActionValue : "", analyticsData);
                }
            } else {
                // Every other action is sent unconditionally; with no eventAction the action name
                // is "".
                Analytics.trackAction(eventActionValue.length() > 0 ? eventActionValue : "", analyticsData);
            }
        } catch (Exception e) {
            // Any exception from the branch above, including one thrown by trackAction itself,
            // leads to one more trackAction call with the same data.
            Analytics.trackAction(eventActionValue.length() > 0 ? eventActionValue : "", analyticsData);
        }
    }

    /**
     * Reset all data to the default values.
     */
    private void prepareDefaultDataForGuide() {
        if (analyticsData == null)
            analyticsData = new HashMap<String, Object>();

        // The clear matters when the field holds a non-null empty map, for example after a failed
        // cast.
        analyticsData.clear();
        analyticsData.put("eventCode", "");
        analyticsData.put("successFlag", "1");
        analyticsData.put("linkName", "How helpful was this");
        analyticsData.put("linkPosition", "Body");
        analyticsData.put("linkDestinationUrl", "");
        // updateGuideAction always overwrites this with getAppId before sending.
        analyticsData.put("a.AppID", "smarthelp");
        analyticsData.put("contentId", "");
        analyticsData.put("contentProductGroup", "GuideMe");
        analyticsData.put("feedbackRating", "");
        analyticsData.put("deviceMake", "");
        analyticsData.put("deviceModel", "");
        analyticsData.put("deviceOs", "");
        analyticsData.put("user.account.ctn", "");
        analyticsData.put("user.appVisitorCookie", "");
        analyticsData.put("user.tech.userAgent", "");
        analyticsData.put("a.OSVersion", "");
        analyticsData.put("supportMethod", "SH");
        analyticsData.put("adobeSdkVersion", "Android SDK v4.16.0");
        // On stage builds this is replaced with the domain chosen in updateGuideAction.
        analyticsData.put("page.location.domain", "app.smarthelp");
        analyticsData.put("page.pageInfo.lineOfBusiness", "Wireless");
        analyticsData.put("page.category.pageFunction", "Support");
        analyticsData.put("page.category.pageOwnership", "Consumer");
        analyticsData.put("page.pageInfo.language", "EN");
        analyticsData.put("page.category.applicationName", "Smart Help Mobile (Native)");
        analyticsData.put("page.pageInfo.viewedUIExperience", "Nonresponsive|Smartphone");
        analyticsData.put("contentFriendlyName", "");
        analyticsData.put("page.location.url", "");
        analyticsData.put("pageName", "");
        analyticsData.put("page.pageInfo.friendlyPageName", "");
        analyticsData.put("page.pageInfo.flowCode", "");
    }

    /**
     * Replace empty values with proper values in the existing hashMap.
     */
    private void addIfEmpty(String key, Map<String, Object> values, Context context) {
        // Each check runs on its own, so at most one matches. The key is compared without case,
        // but the value is stored under the spelling written here.
        if (key.equalsIgnoreCase("user.appVisitorCookie")) {
            String trackingIdentifier = Analytics.getTrackingIdentifier();
            values.put("user.appVisitorCookie", trackingIdentifier);
        }

        if (key.equalsIgnoreCase("user.tech.userAgent")) {
            // The http.agent system property can be unset, in which case null is stored.
            values.put("user.tech.userAgent", System.getProperty("http.agent"));
        }

        if (key.equalsIgnoreCase("user.account.ctn")) {
            values.put("user.account.ctn", TelephonyUtils.getMDN(context));
        }

        if (key.equalsIgnoreCase("deviceMake")) {
            values.put("deviceMake", Build.MANUFACTURER);
        }

        if (key.equalsIgnoreCase("deviceModel")) {
            values.put("deviceModel", AppUtils.getDeviceModel());
        }

        if (key.equalsIgnoreCase("deviceOs")) {
            values.put("deviceOs", "Android " + Build.VERSION.RELEASE);
        }

        // Not among the defaults, so it is filled only when the stored map or the caller supplies
        // the key with an empty value. The flag is 0 when the write-APN check passes and 1
        // otherwise.
        if (key.equalsIgnoreCase("appUserInstalledFlag")) {
            boolean isInstaller = AppUtils.checkWriteApnPrivileged(context);
            if (isInstaller) {
                values.put("appUserInstalledFlag", 0);
            } else {
                values.put("appUserInstalledFlag", 1);
            }
        }

        if (key.equalsIgnoreCase("a.OSVersion")) {

            try {
                PackageInfo pInfo = null;
                String version = "";

                // The value stored under "a.OSVersion" is the app's versionName, not the OS
                // release. Any failure here leaves the key empty.
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;

                values.put("a.OSVersion", version);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the app id from the application version name.
     */
    public String getAppId(Context context) {
        // The result is this prefix plus versionName, so version "3.2" gives "Device Help 3.2". If
        // the lookup fails, only the prefix is returned, with its trailing space.
        String appId = "Device Help ";

        try {
            PackageInfo pInfo = null;
            String version = "";

            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            appId = appId + version;

        } catch (Exception e) {

        }

        return appId;
    }

}
