/*
 * Turns a suggestion key sent with a request into an Android screen that is opened for the user,
 * and reports the outcome through a promise. The public handleSuggestion reads the "value" string
 * of the first JSON element and passes it to the private String overload. That overload dispatches
 * the key to one of the redirect helpers. Each helper builds an Intent, usually checks through
 * isIntentWorks that some activity resolves it, then starts it. On success a helper returns a
 * Result with answer true and error code continueOnDevice; on failure it returns the Result
 * untouched. redirectToGenericIntentScreens blocks the calling thread until the ActivityForResult
 * callback fires.
 */
package com.dortatix.framework.services.device.execute;

import logging.LogFormatter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.dortatix.framework.services.device.Result;
import com.dortatix.framework.services.device.execute.executables.ActivityForResult;

import promise.Promise;

import org.json.JSONArray;
import org.json.JSONObject;

import result.ResultCode;

/**
 * Class which handles all suggestions functions of library
 */

public class SuggestionInternal {
    /**
     * Context used for every package manager lookup, for the clipboard service and for each
     * startActivity call; it is fixed at construction.
     */
    private final Context mContext;


    public SuggestionInternal(Context context) {
        this.mContext = context;
    }


    /**
     * A help method for checking there is an activity that can handle the intent
     *
     * @param intent the intent to check
     * @return true if an activity resolves the intent, false otherwise
     */
    private boolean isIntentWorks(Intent intent) {
        // The null check short-circuits before the package manager is touched. resolveActivity
        // with flags 0 returns null when no installed activity matches, so a missing screen yields
        // false rather than a later launch failure.
        return (intent != null
                && mContext.getPackageManager().resolveActivity(intent, 0) != null) ? true : false;
    }

    /**
     * Method which, performs different events according to the key that arrived
     *
     * @param id        The key of the required event
     * @param values    the parameters for the given key
     * @param resultRes promise that receives the result object
     */
    public void handleSuggestion(int id, JSONArray values, Promise resultRes) {
        // The JSON result is resolved into the promise in every path, including failures, because
        // of the finally block below.
        Log.d("mce", LogFormatter.format("[SuggestionInternal] Executing handleSuggestion"));
        JSONObject result = new JSONObject();
        JSONObject resultHeader = new JSONObject();
        try {
            // v stays null only when values itself is null, which selects the generalError branch.
            // An empty array or an element without "value" instead throws a JSONException, which
            // is logged below. Example: [{"value":"suggestionApnScreen"}] gives v =
            // "suggestionApnScreen".
            String v = null;
            if (values != null) {
                JSONObject value = values.getJSONObject(0);
                v = value.getString("value");
            }
            resultHeader.put("key", id);
            resultHeader.put("value", "");
            if (v != null) {
                resultHeader.put("errorCode", 0);
                // The Result object from the key dispatch is stored under "result" as is, whether
                // or not the screen actually opened.
                result.put("result", handleSuggestion(v));
            } else {
                // No parameters at all yields a Result whose answer is false with generalError,
                // distinct from the untouched Result a failed redirect returns.
                ResultCode res = ResultCode.generalError;
                resultHeader.put("errorCode", 1);
                Result result4interface = new Result();
                result4interface.setAnswer(false);
                result4interface.setErrorCode(res);
                result.put("result", result4interface);
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception (handleSuggestion): " + e));
        } finally {
            // Resolving in finally means callers always get exactly one answer. After an
            // exception, result may be empty or hold only what was put before the throw.
            resultRes.resolve(result);
        }
    }

    /**
     * A help method that handles different calls, according to remotely sent parameters
     *
     * @param key key which represent some event
     * @return Result of the redirect; its answer is true if the intent has opened successfully
     */
    private Result handleSuggestion(String key) {
        // An unrecognised key reaches default and returns this freshly constructed Result, the
        // same shape a helper returns when it fails.
        Result resultObect = new Result();
        SuggestionInternal ds = new SuggestionInternal(mContext);
        // A String switch compares with equals, so keys are case-sensitive and must match exactly.
        // The key is never null here because the caller only calls this when v is non-null.
        switch (key) {
            case "suggestionDialerSprintMenu":
                resultObect = ds.redirectToDialerWithClipboard("##72786#");
                break;
            case "suggestionBackAndRestoreScreen":
                // The helpers set an answer only on success, so a null answer means the generic
                // action could not be launched. In that case the explicit settings component below
                // is tried as a second attempt.
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_PRIVACY_SETTINGS);
                if (resultObect.getAnswer() == null) {
                    resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.Settings$PrivacySettingsActivity");
                }
                break;
            case "suggestionSoundsAndVibrationScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_SOUND_SETTINGS);
                break;
            case "suggestionMobileNetworksScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case "suggestionAccountsSettingsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_SYNC_SETTINGS);
                break;
            case "suggestionWifiSettingsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_WIRELESS_SETTINGS);
                break;
            case "suggestionNFCSettingsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_NFC_SETTINGS);
                break;
            case "suggestionAirplaneModeScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case "suggestionDataUsageScreen":
                resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                break;
            case "suggestionMemoryInfo":
                resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.Settings$MemorySettingsActivity");
                break;
            case "suggestionPowerSavingModeScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                // Same fallback pattern: if the battery saver action resolves nowhere, the answer
                // is still null and the explicit component is tried.
                if (resultObect.getAnswer() == null) {
                    resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.Settings$GenericPowerSavingModeActivity");
                }
                break;
            case "suggestionBatteryScreen":
                resultObect = ds.redirectToGenericIntentScreens(Intent.ACTION_POWER_USAGE_SUMMARY);
                break;
            case "suggestionExternalStorageScreen":
                resultObect = ds.redirectToGenericIntentScreens("android.settings.MEMORY_CARD_SETTINGS");
                break;
            case "suggestionInternalStorageScreen":
                resultObect = ds.redirectToGenericIntentScreens("android.settings.INTERNAL_STORAGE_SETTINGS");
                break;
            case "suggestionApplicationManager":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_APPLICATION_SETTINGS);
                break;
            case "suggestionDeveloperOptionsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                break;
            case "suggestionAboutScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_DEVICE_INFO_SETTINGS);
                break;
            case "suggestionWifiNetworksScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_WIFI_SETTINGS);
                break;
            case "suggestionCallsSettingsScreen":
                resultObect = ds.redirectToNotGenericIntentScreens("com.android.phone", "com.android.phone.callsettings.CallSettingsActivity");
                break;
            case "suggestionDisplaySettingsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_DISPLAY_SETTINGS);
                break;
            case "suggestionLanguageAndInputScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_INPUT_METHOD_SETTINGS);
                break;
            case "suggestionHTCDiagnosticsAppScreen":
                resultObect = ds.redirectToNotGenericIntentScreens("com.htc.guide", "com.htc.guide.Diagnostic.DiagnosticActivity");
                break;
            case "suggestionPowerHTC":
                resultObect = ds.redirectToNotGenericIntentScreens("com.htc.htcpowermanager", "com.htc.htcpowermanager.PowerManagerActivity");
                break;
            case "suggestionDeviceAdminScreen":
                resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.DeviceAdminSettings");
                break;
            case "suggestionApnScreen":
                resultObect = ds.redirectToGenericIntentScreens("android.settings.APN_SETTINGS");
                break;
            case "suggestionSecurityScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_SECURITY_SETTINGS);
                break;
            case "suggestionWallpaperPicker":
                resultObect = ds.redirectToWallPaperPicker();

                break;
            case "suggestionDeviceSettings":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_SETTINGS);
                break;
            case "suggestionAutoRestart":
                resultObect = ds.redirectToNotGenericIntentScreens("com.android.settings", "com.android.settings.Settings$GeneralDeviceSettingsActivity");
                break;
            case "suggestionBluetoothSettingsScreen":
                resultObect = ds.redirectToGenericIntentScreens(Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case "suggestionOpenDefaultBrowser":
                resultObect = ds.redirectToDefaultBrowser();

                break;
            case "suggestionOpenBrowserInfo":
                resultObect = ds.redirectToDefaultBrowserInfo();
                break;
            case "suggestionDialerPrlUpdate":
                resultObect = ds.redirectToDialerWithClipboard("##873283#");
                break;
            case "suggestionCameraInfo":
                resultObect = ds.redirectToCameraInfoScreen();
                break;
            default:
                break;
        }
        return resultObect;
    }


    /**
     * A help method that opens the screen of the given intent action and waits until it returns
     *
     * @param intentName the intent action to open
     * @return Result resulted object
     */
    private Result redirectToGenericIntentScreens(final String intentName) {
        // lock is local to this call, so concurrent calls each wait on their own monitor.
        Result result = new Result();
        final Object lock = new Object();
        Intent battery = new Intent(intentName);
        // FLAG_ACTIVITY_MULTIPLE_TASK is added to the intent named battery; isIntentWorks still
        // checks it before anything starts.
        battery.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            if (isIntentWorks(battery)) {
                // the lock is held while starting, so the result callback cannot notify before the wait
                synchronized (lock) {
                    // The callback ignores resultCode and data. Its only job is to wake the thread
                    // waiting below once the started activity reports back.
                    ActivityForResult.startActivityForResult(mContext, battery, new ActivityForResult.ActivityResultRunnable() {
                        @Override
                        public void run(int resultCode, Intent data) {
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    });
                    try {
                        // wait releases the monitor, which is what lets the callback acquire it
                        // and call notify. If waiting throws, the error is only logged and the
                        // method still reports success.
                        lock.wait();
                    } catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[SuggestionInternal] failed to wait on object (redirectToNotGenericIntentScreens): " + e));
                    }
                }
                // Success means the screen was resolvable and the wait ended; it does not depend
                // on the resultCode the activity returned.
                result.setAnswer(true);
                result.setErrorCode(ResultCode.continueOnDevice);
            } else {
                Log.d("mce", LogFormatter.format("[startActivity] cant open new intent - intent equals null"));
            }

        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToGenericIntentScreens): " + e));
        }
        // If the intent did not resolve or starting it threw, the Result is returned without an
        // answer, which triggers the fallbacks in the dispatcher.
        return result;

    }

    /**
     * A help method that copy the given dialCode to the phone clipboard, and redirect to one of dialer apps
     *
     * @param dialCode the code copied to the clipboard
     * @return Result resulted object
     */
    private Result redirectToDialerWithClipboard(String dialCode) {
        Result result = new Result();
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        try {
            if (isIntentWorks(callIntent)) {
                // Gives the current thread a Looper before the clipboard service is obtained. The
                // check matters because Looper.prepare throws if the thread already has one.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                final ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is null and the clip holds only dialCode. ACTION_DIAL carries no tel:
                // URI here, so the dialer opens empty and the code reaches it only through the
                // clipboard.
                ClipData clip = ClipData.newPlainText(null, dialCode);
                clipboard.setPrimaryClip(clip);
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context
                // that is not an Activity.
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(callIntent);
                result.setAnswer(true);
                result.setErrorCode(ResultCode.continueOnDevice);
            } else {
                Log.d("mce", LogFormatter.format("[startActivity] cant open new intent - intent equals null"));
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToDialerWithClipboard): " + e));
        }

        return result;
    }


    /**
     * A help method that redirects to the default browser app installed in the phone
     *
     * @return Result resulted object
     */
    public Result redirectToDefaultBrowser() {
        Result result = new Result();
        try {

            // Resolves which activity handles a plain http view. Its package and class are then
            // launched explicitly with ACTION_MAIN by redirectToNotGenericIntentScreens, rather
            // than sending the view intent itself.
            Intent yourIntentToIdentifiedPackageName = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
            ResolveInfo rInfo = mContext.getPackageManager().resolveActivity(yourIntentToIdentifiedPackageName, 0);
            if (rInfo != null) {
                ActivityInfo activityInfo = rInfo.activityInfo;
                // result is replaced by the explicit launch's Result, so the outcome here is
                // whatever that method reports.
                result = redirectToNotGenericIntentScreens(activityInfo.packageName, activityInfo.name);
            } else {
                Log.d("mce", LogFormatter.format("[SuggestionInternal] No info for default browser"));
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToDefaultBrowser): " + e));
        }
        return result;
    }

    /**
     * A help method that redirects to the default browser info screen
     *
     * @return Result resulted object
     */
    public Result redirectToDefaultBrowserInfo() {
        Result result = new Result();
        try {
            Uri browserUri = Uri.parse("http://www.google.com");
            Intent generalIntent = new Intent(Intent.ACTION_VIEW, browserUri);
            // The same http resolution as in redirectToDefaultBrowser finds which package's
            // details screen to show.
            ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(generalIntent, 0);
            try {
                if (resolveInfo != null) {
                    String currentPackageName = resolveInfo.activityInfo.packageName;
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The data takes the form package:<name>, which points the application details
                    // screen at that single app.
                    intent.setData(Uri.parse("package:" + currentPackageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    Log.d("mce", LogFormatter.format("[SuggestionInternal] No info for default browser"));
                    // With no resolvable handler, the general application list is opened instead
                    // of a single app's details.
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } catch (ActivityNotFoundException anfe) {
                // ActivityNotFoundException from either launch above falls back to the application
                // list. If this launch also throws, the outer catch logs it and no answer is set.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            // Reached after any of the three launches returns, so success is reported even when
            // only the application list fallback opened.
            result.setAnswer(true);
            result.setErrorCode(ResultCode.continueOnDevice);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToDefaultBrowserInfo): " + e));
        }
        return result;
    }

    /**
     * A help method thats handles the not-global intents
     *
     * @param currentPackageName package of the activity to open
     * @param className          class name of the activity to open
     * @return Result resulted object
     */
    public Result redirectToNotGenericIntentScreens(String currentPackageName, String className) {
        Result result = new Result();
        // ACTION_MAIN with an explicit ComponentName targets one specific activity by package and
        // class. Nested classes use the $ form, e.g.
        // com.android.settings.Settings$DataUsageSummaryActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn;
        cn = new ComponentName(currentPackageName, className);
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If the package or class is absent on the device, resolution fails and the method
            // returns without an answer, so the caller can try another route.
            if (isIntentWorks(intent)) {
                mContext.startActivity(intent);
                result.setAnswer(true);
                result.setErrorCode(ResultCode.continueOnDevice);
            } else {
                Log.d("mce", LogFormatter.format("[startActivity] cant open new intent - intent equals null"));
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToNotGenericIntentScreens): " + e));
        }
        return result;
    }

    /**
     * A help method that redirect to the wallpaper picker screen
     *
     * @return Result resulted object
     */
    private Result redirectToWallPaperPicker() {
        Result result = new Result();
        // The intent named travel uses the set-wallpaper action string; it is wrapped in a chooser
        // so the user can pick which app handles it.
        Intent travel = new Intent("android.intent.action.SET_WALLPAPER");
        try {
            if (isIntentWorks(travel)) {
                Intent chooser = Intent.createChooser(travel, "Select Wallpaper");
                // The first launch is made without FLAG_ACTIVITY_NEW_TASK. Only an exception here,
                // not a failed resolution, leads to the retry below.
                mContext.startActivity(chooser);
                result.setAnswer(true);
                result.setErrorCode(ResultCode.continueOnDevice);
            } else {
                Log.d("mce", LogFormatter.format("[startActivity] cant open new intent - intent equals null"));
            }
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToWallPaperPicker): " + e));
            try {
                Intent chooser = Intent.createChooser(travel, "Select Wallpaper");
                // The retry adds FLAG_ACTIVITY_NEW_TASK to the chooser. If it also throws, the
                // Result keeps no answer.
                mContext.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result.setAnswer(true);
                result.setErrorCode(ResultCode.continueOnDevice);
            } catch (Exception e1) {
                Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception2 starting activity (redirectToWallPaperPicker): " + e1));
            }
        }
        return result;
    }

    /**
     * A help method that redirects to the application details screen of the default camera app
     *
     * @return Result resulted object
     */
    public Result redirectToCameraInfoScreen() {
        Result result = new Result();
        PackageManager pm = mContext.getPackageManager();
        // With no package manager, nothing is attempted and the untouched Result is returned.
        if (pm != null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Intent.resolveActivity returns the component that would handle an image capture, or
            // null when no camera app is available. That handler's package is the one whose
            // details screen is opened.
            ComponentName componentName = cameraIntent.resolveActivity(pm);
            if (componentName != null) {
                String defaultCameraPackage = componentName.getPackageName();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Uri.fromParts("package", name, null) produces the same package:<name> form
                    // built by string concatenation in redirectToDefaultBrowserInfo.
                    intent.setData(Uri.fromParts("package", defaultCameraPackage, null));
                    try {
                        // The answer is set only after startActivity returns, so a failed launch
                        // is logged here and leaves the Result without an answer.
                        mContext.startActivity(intent);
                        result.setAnswer(true);
                        result.setErrorCode(ResultCode.continueOnDevice);
                    } catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception starting activity (redirectToCameraInfoScreen): " + e));
                    }
                } catch (Exception e) {
                    Log.d("mce", LogFormatter.format("[SuggestionInternal] Exception creating uri (redirectToCameraInfoScreen): " + e));
                }
            }
        }
        return result;
    }


}
