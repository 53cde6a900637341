/*
 * Records analytics events and forwards key-value pairs to the Adobe Mobile SDK. traceEvent stores
 * each event in an in-memory map or a private SharedPreferences file, keyed by event type followed
 * by id, and queryEventData reads it back from either store. updateAction, updateGuideAction and
 * updateState turn a pair array into a map and pass it to Adobe trackAction or trackState. Pairs
 * with empty values go to addIfEmpty, which fills in values read from the device or package. The
 * constructor gives the Adobe Config its context, so it runs before any tracking call on an
 * instance.
 */
package com.lannotia.smartcare.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.adobe.mobile.Config;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.sandy.sandbag.DataArray;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResult;
import com.lannotia.sandy.sandbag.analytics.EventData;
import com.lannotia.sandy.sandbag.analytics.EventDataResult;
import com.lannotia.sandy.sandbag.analytics.EventTypes;
import com.lannotia.sandy.sandbag.analytics.IAnalytics;
import com.lannotia.sandy.sandbag.string;
import com.lannotia.smartcare.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Analytics implements IAnalytics {

  /**
   * Passed to Config.setDebugLogging in the constructor, so Adobe SDK debug logging is on for
   * every instance.
   */
  private final static boolean DEBUG = true;
  private Context context;
  /**
   * Holds events traced with persist false; it lives only as long as this instance and is checked
   * before the persisted store on query.
   */
  HashMap<String, EventData> volatilePref = new HashMap<>();
  SharedPreferences analyticsPref;

  public Analytics(Context context) {
    this.context = context;
    analyticsPref = context.getSharedPreferences("ANALYTICS", Context.MODE_PRIVATE);
    Config.setContext(context.getApplicationContext());
    Config.setDebugLogging(Analytics.DEBUG);
  }

  @Override
  public SResult traceEvent(EventData data, boolean persist) {
    if (persist) {
      // A string set has no order, so each field gets an index prefix "1:" to "4:", which
      // queryEventData uses to put the fields back.
      HashSet<String> eventValues = new HashSet<>();
      eventValues.add("1:" + String.valueOf(data.type));
      eventValues.add("2:" + String.valueOf(data.data));
      eventValues.add("3:" + String.valueOf(data.time));
      eventValues.add("4:" + data.id.value);
      // The key joins type and id, e.g. type 3 with id "abc" gives "3abc"; queryEventData builds
      // the same key.
      analyticsPref.edit().putStringSet(data.type + data.id.value, eventValues).apply();
    } else {
      volatilePref.put(data.type + data.id.value, data);
    }
    // Only an Acceptance event whose data is exactly 1 marks the terms as accepted, whether or not
    // it was persisted.
    if( data.type == EventTypes.Acceptance && Double.compare(data.data, 1) == 0 ) {
      // Process TnC Accept
      AppUtils.getInstance(context).putTnCAccepted(true);
    }
    return SResult.Ok;
  }

  @Override
  public EventDataResult queryEventData(int eventType, string eventId) {
    EventData eventData = null;
    // The in-memory map wins, so a non-persisted event hides a persisted one with the same key.
    if (volatilePref.containsKey(eventType + eventId.value)) {
      eventData = volatilePref.get(eventType + eventId.value);
    } else if (analyticsPref.contains(eventType + eventId.value)) {
      Set<String> values =
          analyticsPref.getStringSet(eventType + eventId.value, new HashSet<String>());

      // The array length of four matches the four entries traceEvent writes.
      String[] valuesSet = new String[4];
      values.toArray(valuesSet);

      eventData = new EventData();

      // substring(2) strips the "n:" prefix before parsing each field.
      for (String value : valuesSet) {
        if (value.startsWith("1:")) eventData.type = Integer.valueOf(value.substring(2));
        else if (value.startsWith("2:")) eventData.data = Double.valueOf(value.substring(2));
        else if (value.startsWith("3:")) eventData.time = Long.valueOf(value.substring(2));
        else if (value.startsWith("4:")) eventData.id = new string(value.substring(2));
      }
    }

    EventDataResult result = new EventDataResult(eventData);
    // NotFound means neither store held the key.
    result.status = (eventData == null) ? ExecutionStatusCodes.NotFound : ExecutionStatusCodes.Ok;
    return result;
  }

  @Override
  public NumericResult upload() {
    return null;
  }


  @Override
  public void updateGuideAction(string actionKey, string actionValue,
                                string rating, DataArray<KeyValuePair> values,
                                boolean stage, String domainStage) {
    HashMap<String, Object> actionData = new HashMap<>();
    string eventAction = new string("");
    // The value of the eventAction pair names the tracked action. Non-empty values are copied, but
    // page.location.domain takes domainStage when stage is true. Empty values go to addIfEmpty.
    for (KeyValuePair aPair : values) {
      if (aPair.key.value.equalsIgnoreCase("eventAction"))
        eventAction = aPair.value;
      if (aPair.value.value.length() > 0) {
        if (aPair.key.value.equalsIgnoreCase("page.location.domain") && stage) {
          actionData.put(aPair.key.value, domainStage);
        } else {
          actionData.put(aPair.key.value, aPair.value.value);
        }
      } else {
        addIfEmpty(aPair, actionData);
      }
    }
    try {
      // A rating-submit event is sent only if the rating parses to a positive number, which is
      // added as feedbackRating. For example, "4" is sent with feedbackRating "4", while "0" or an
      // empty rating sends nothing.
      if (eventAction.value.length() > 0 && eventAction.value.equalsIgnoreCase("eSup_SmartHelp_Rating_Submit")) {
        int ratingValue = -1;
        if (rating.value != null && rating.value.length() > 0) {
          ratingValue = Integer.parseInt(rating.value);
        }
        if (ratingValue > 0) {
          actionData.put("feedbackRating", rating.value);
          com.adobe.mobile.Analytics.trackAction(eventAction.value.length() > 0 ? eventAction.value : "", actionData);
        }
      } else {
        com.adobe.mobile.Analytics.trackAction(eventAction.value.length() > 0 ? eventAction.value : "", actionData);
      }
    } catch (Exception ex) {
      // This runs when parseInt fails on a non-numeric rating, so the event is sent without
      // feedbackRating.
      com.adobe.mobile.Analytics.trackAction(eventAction.value.length() > 0 ? eventAction.value : "", actionData);
    }
  }


  @Override
  public SResult updateAction(string actionKey, DataArray<KeyValuePair> values, boolean stage, String domainStage) {
    HashMap<String, Object> actionData = new HashMap<>();
    string eventAction = new string("");
    for( KeyValuePair aPair : values ) {
      if (aPair.key.value.equalsIgnoreCase("eventAction"))
        eventAction = aPair.value;
      if( aPair.value.value.length() > 0 ) {
        if( aPair.key.value.equalsIgnoreCase("page.location.domain") && stage ) {
          actionData.put(aPair.key.value, domainStage);
        } else {
          actionData.put(aPair.key.value, aPair.value.value);
        }
      }else{
        addIfEmpty(aPair, actionData);
      }
    }

    // With no eventAction pair, the action name is an empty string.
    com.adobe.mobile.Analytics.trackAction(eventAction.value.length() > 0 ? eventAction.value : "", actionData);
    return SResult.Ok;
  }

  @Override
  public SResult updateState(string stateKey, DataArray<KeyValuePair> values, boolean stage, String domainStage) {
    HashMap<String, Object> stateData = new HashMap<>();
    string eventAction = new string("");
    for( KeyValuePair aPair : values ) {
      if (aPair.key.value.equalsIgnoreCase("eventAction"))
        eventAction = aPair.value;
      if( aPair.value.value.length() > 0 ) {
        if( aPair.key.value.equalsIgnoreCase("page.location.domain") && stage ) {
          stateData.put(aPair.key.value, domainStage);
        } else {
          stateData.put(aPair.key.value, aPair.value.value);
        }
      }else{
        addIfEmpty(aPair, stateData);
      }
    }

    // The eventAction value names the state here too.
    com.adobe.mobile.Analytics.trackState(eventAction.value.length() > 0 ? eventAction.value : "", stateData);

    return SResult.Ok;
  }

  /**
   * Fills an empty-valued pair with a value from the device or package. Keys that match no branch
   * are left out of the map. The make, model and OS keys are compared against string resources at
   * run time.
   */
  private void addIfEmpty(KeyValuePair aPair, HashMap<String, Object> data) {
    if (aPair.key.value.equalsIgnoreCase("user.appVisitorCookie")) {
      data.put("user.appVisitorCookie", com.adobe.mobile.Analytics.getTrackingIdentifier());

    } else if (aPair.key.value.equalsIgnoreCase("user.tech.userAgent")) {
      data.put("user.tech.userAgent", System.getProperty("http.agent"));
    } else if (aPair.key.value.equalsIgnoreCase("user.account.ctn")) {
      data.put("user.account.ctn", TelephonyUtils.getMDN(context));
    } else if (aPair.key.value.equalsIgnoreCase(context.getResources().getString(R.string.deviceMake))){
      data.put(context.getResources().getString(R.string.deviceMake), Build.MANUFACTURER);
    } else if (aPair.key.value.equalsIgnoreCase(context.getResources().getString(R.string.deviceModel))){
      data.put(context.getResources().getString(R.string.deviceModel), AppUtils.getDeviceModel());
    } else if (aPair.key.value.equalsIgnoreCase(context.getResources().getString(R.string.deviceOs))){
      data.put(context.getResources().getString(R.string.deviceOs), "Android " + Build.VERSION.RELEASE);
    } else if (aPair.key.value.equalsIgnoreCase("appUserInstalledFlag")){
      // The flag is 0 when the APN write privilege check passes and 1 otherwise.
      if(AppUtils.checkWriteApnPrivileged(context)){
        data.put("appUserInstalledFlag", 0);
      }else{
        data.put("appUserInstalledFlag", 1);
      }
    } else if (aPair.key.value.equalsIgnoreCase("a.AppID")){
      data.put("a.AppID", getAppId(context));
    }
    // This check stands outside the else-if chain. It stores the app's versionName. If the package
    // lookup fails, the key is left out.
    if(aPair.key.value.equalsIgnoreCase("a.OSVersion")){
      try {
        String version =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        data.put("a.OSVersion", version);
      }catch (Exception ex){ }
    }
  }
  private String getAppId(Context context){
    // The result is a fixed prefix plus versionName. If the lookup fails, only the prefix, with
    // its trailing space, is returned.
    String appId = "Device Help ";
    try {
      String version =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      appId = appId + version;
    }catch (Exception ex){ }
    return appId;
  }

}
