/*
 * Turns remote commands into device actions such as opening settings or store screens, launching
 * apps, pinging hosts, scanning QR codes, draining the battery, reading location and running
 * diagnostics. Each public method takes a numeric key code, a JSONArray of parameter objects, and
 * a Promise. The parameter objects carry "key"/"value" fields and are read either by key or by
 * position. Some methods resolve the promise at once with a JSONObject holding type, value and
 * errorCode. Others pass it to a helper or an activity-result callback that resolves it later, and
 * some add a promise notification listener so a later "stop" message cancels the running work. The
 * only state shared between calls is the Context given at construction.
 */
package com.dortatix.framework.services.device.execute;

import logging.LogFormatter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.dortatix.framework.services.device.execute.executables.ActivityForResult;
import com.dortatix.framework.services.device.execute.executables.CaptureQR;
import com.dortatix.framework.services.device.execute.executables.FactoryResetObject;
import com.dortatix.framework.services.device.execute.executables.PingTest;
import com.dortatix.framework.services.device.helpers.PermissionManager;
import com.dortatix.framework.services.device.helpers.battery.BatteryDrainer;
import com.dortatix.framework.services.device.helpers.diagnostics.DianogsticsHandler;
import com.dortatix.framework.services.device.helpers.sensors.LocationHelper;
import com.dortatix.framework.services.device.helpers.utils.ApplicationUtils;
import com.dortatix.framework.services.storage.FilesLister;
import com.dortatix.frameworkhost.FrameworkHostService;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsEvents;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import scan.ScanResult;

import promise.Promise;
import promise.TriggerListener;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import result.ResultCode;

/**
 * Holds no state besides the context; every method builds fresh result objects on each call, and
 * error codes are either ResultCode ordinals or literal integers.
 */
public class ExecuteInternal{

	/**
	 * Used to start activities, reach the PackageManager and ContentResolver, and passed on to
	 * helpers; several methods add FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
	 * activity from a context that is not an Activity.
	 */
	private final Context mContext;

	public ExecuteInternal(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Renders any drawable into a new ARGB_8888 bitmap at its intrinsic size; the drawable must
	 * report a positive intrinsic width and height, since Bitmap.createBitmap throws on zero or
	 * negative sizes (a ColorDrawable, for instance, reports -1).
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		// Bounds are set to the whole canvas so the drawable fills the bitmap; without this it
		// would draw into its current bounds, which may be empty.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return mutableBitmap;
	}

	/**
	 * Collects four permission settings from the parameter list by key and hands them to
	 * PermissionManager, resolving with errorCode 0 and the trigger data as "result" once
	 * PermissionManager's promise fires; if it never fires, the caller's promise stays pending.
	 */
	public void assertPermissions(short keyCode, JSONArray valueToTimeout, Promise promise){
		final JSONObject res = new JSONObject();
		PermissionManager permissionManager = PermissionManager.GetInstance(this.mContext);

		JSONArray validInstructionsToastSequence = null;
		JSONArray fallbackInstructionsToastSequence = null;
		JSONArray requiredPermissions = null;
		// Stays -1 when no "permissionType" entry is present and is passed through unchanged.
		Integer permissionType = -1;
		try{
			// Entry order does not matter; a later entry with the same key overwrites an earlier
			// one, and entries with other keys are skipped; a missing "key" field makes optString
			// return an empty string, which matches none of the names.
			for(int i = 0; i < valueToTimeout.length(); i++){
				JSONObject currentJson = valueToTimeout.getJSONObject(i);
				String key = currentJson.optString("key");
				if (key != null) {
					if (key.equals("instructionsToastSequence")) {
						validInstructionsToastSequence = currentJson.optJSONArray("value");
						continue;
					}
					if (key.equals("fallbackInstructionsToastSequence")) {
						fallbackInstructionsToastSequence = currentJson.optJSONArray("value");
						continue;
					}
					if (key.equals("permissionType")) {
						permissionType = currentJson.optInt("value");
						continue;
					}
					if (key.equals("requiredPermissions")) {
						requiredPermissions = currentJson.optJSONArray("value");
					}
				}
			}
		} catch (Exception ignore){}

		// Runs even if parsing stopped part-way, for example on a non-object entry, using whatever
		// settings were read before the failure.
		permissionManager.AssertPermissions(permissionType, validInstructionsToastSequence, fallbackInstructionsToastSequence, requiredPermissions)
				.then(new TriggerListener() {
			@Override
			public void onTrigger(Object mTriggerData) {
				try {
					res.put("type", keyCode);
					res.put("result", mTriggerData);
					res.put("errorCode", 0);
				} catch (JSONException e) {
					Log.e("mce", LogFormatter.format("[ExecuteInternal][assertPermissions] Exception: " + e));
				}
				promise.resolve(res);
			}
		});
	}

	/**
	 * Builds a launcher install-shortcut broadcast whose target is a VIEW intent on the given URL,
	 * labelled with "label", and tries to attach an icon downloaded over HTTP; the promise
	 * resolves with errorCode 0 only when the broadcast is sent.
	 */
	public void createShortcut(final short keyCode, JSONArray valueToTimeout, Promise promise){
	    JSONObject res = new JSONObject();
	    String url = "", icon = "", label = "";

	    for(int i = 0; i < valueToTimeout.length(); i++){
	        // The try sits inside the loop, so an entry missing "key" or "value" is logged and the
	        // remaining entries are still read.
	        try{
                JSONObject currentJson = valueToTimeout.getJSONObject(i);
                String key = currentJson.getString("key");

                switch(key){
                    case "url":
                        url = currentJson.getString("value").trim();

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        break;
                    case "icon":
                        icon = currentJson.getString("value").trim();
                        break;
                    case "label":
                        label = currentJson.getString("value").trim();
                        break;
                }

            }catch(JSONException e){
                Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (createShortcut JSONException): " + e));
            }
        }

        if (icon.isEmpty())
            icon = url + "/favicon.ico";

        try{

            Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);

            InputStream in = null;

            try {
                // The icon download runs synchronously on the calling thread before the broadcast
                // is sent.
                HttpURLConnection connection = (HttpURLConnection)new URL(icon).openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();

                Bitmap image = BitmapFactory.decodeStream(in);
                // The icon is optional; an undecodable response leaves the shortcut without one
                if (image != null) {
                    // A freshly created bitmap of the same size and config is fully transparent,
                    // so sameAs returns true only when the downloaded image is entirely blank, in
                    // which case no icon is attached.
                    Bitmap blankImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());

                    if (!image.sameAs(blankImage)) {
                        // The launcher icon dimension is truncated to whole pixels and the image
                        // is scaled to that square size without filtering, so non-square images
                        // are stretched.
                        int appIconSize = (int) this.mContext.getResources().getDimension(android.R.dimen.app_icon_size);
                        Bitmap iconBitmap = Bitmap.createScaledBitmap(image, appIconSize, appIconSize, false);

                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
                    }
                }
            } catch (IOException e) {
                Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (createShortcut IOException): " + e));
            }
            finally {
                if (in != null)
                    in.close();
            }

            // Uses the legacy launcher install action; the "duplicate" extra set to false asks the
            // launcher not to add a second copy of an existing shortcut.
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);

            this.mContext.sendBroadcast(addIntent);
            res.put("errorCode", 0);

        }catch(Exception e){
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (getMultimedia): " + e));
        }

        promise.resolve(res);
	}

	/**
	 * Posts a skip notification when bAbort is true and a cancel notification when it is false to
	 * the DiagnosticsEvents of one test number. The number is read from the first parameter's
	 * value when parameters exist and is nMobwizNumber otherwise.
	 */
	public void diagnosticTestAbort(short keyCode, JSONArray valueToTimeout, Promise promise, int nMobwizNumber, boolean bAbort) {
		final String DESC = bAbort ? "Abort" : "Skip";
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Diagnostic Test " + DESC));

		ResultCode errorCode = ResultCode.generalError;
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
            // With no parameters, nMobwizNumber is used; 0 means there is no test to address, so
            // errorCode stays generalError.
            if (valueToTimeout == null || valueToTimeout.length() <= 0) {
                if (nMobwizNumber != 0) {

                    Log.d("mce", LogFormatter.format("test number is != 0: %d",nMobwizNumber));
                    DiagnosticsEvents diagnosticsEvents = new DiagnosticsEvents(nMobwizNumber);
                    Log.d("mce", LogFormatter.format("Second " + (bAbort ? "skip" : "cancel")));

                    diagnosticsEvents.Post(bAbort ? DiagnosticsProxy.Notifications.skip() : DiagnosticsProxy.Notifications.cancel());
                    errorCode = ResultCode.success;
                }
            } else {
                // The value may be an Integer or a numeric String, e.g. "17" gives 17; any other
                // type leaves number at 0 and the result at generalError, while a non-numeric
                // string throws NumberFormatException, leaving the resolved object empty.
                Object value = valueToTimeout.getJSONObject(0).get("value");
                int number = 0;

                if (value.getClass().equals(Integer.class)) {
                    number = (int) value;
                } else if (value.getClass().equals(String.class)) {
                    number = Integer.valueOf(((String) value));
                }

                if (number != 0) {
                    DiagnosticsEvents diagnosticsEvents = new DiagnosticsEvents(number);
                    Log.d("mce", LogFormatter.format("First " + (bAbort ? "skip" : "cancel")));

                    diagnosticsEvents.Post(bAbort ? DiagnosticsProxy.Notifications.skip() : DiagnosticsProxy.Notifications.cancel());
                    errorCode = ResultCode.success;
                }
            }

			jsonValueResult.put("type", keyCode);
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", errorCode.ordinal());
			jsonToSend.put("result", jsonValueResult);
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (diagnosticTestAbort): " + e));
		} finally {
			// Resolving in finally guarantees the caller receives an answer, an empty object if
			// anything above threw.
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Reads three positional parameters: [0] the test number, [1] the test id as a UUID string,
	 * and [2] an answer array converted to an object by JsonHelper; all three must be present and
	 * valid for success.
	 */
	public void diagnosticTestAnswer(short keyCode, JSONArray valueToTimeout, Promise promise) {
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Diagnostic Test Answer"));
		ResultCode errorCode = ResultCode.generalError;
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
			if (valueToTimeout != null && valueToTimeout.length() > 0) {
				// getString converts a numeric value to its text, e.g. 42 becomes "42", which
				// Integer.valueOf then parses back.
				Object value = valueToTimeout.getJSONObject(0).getString("value");
				String testId = null;
				JSONObject answersJson = null;

				int number = 0;
				if (value.getClass().equals(Integer.class)) {
					number = (int)value;
				}
				else if (value.getClass().equals(String.class)) {
					number = Integer.valueOf(((String)value));
				}

				if(valueToTimeout.length() > 1){
					testId = valueToTimeout.getJSONObject(1).getString("value");
				}
				if(valueToTimeout.length() > 2){
					answersJson = JsonHelper.toJsonObject(valueToTimeout.getJSONObject(2).getJSONArray("value"));
				}

				// Success needs a non-zero number, an answer object and a non-empty test id, e.g.
				// number 5, an id string and [2] present; a missing [1] or [2] keeps generalError.
				if(number != 0 && answersJson != null && testId != null && testId.length() > 0){
					DiagnosticsEvents diagnosticsEvents = new DiagnosticsEvents(number);
					// UUID.fromString throws IllegalArgumentException on a malformed id; the catch
					// below then leaves the resolved object empty.
					diagnosticsEvents.SendResponse(DiagnosticsProxy.Notifications.answer(answersJson), UUID.fromString(testId));
					errorCode = ResultCode.success;
				}
			}
			
			jsonValueResult.put("type", keyCode);
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", errorCode.ordinal());
			jsonToSend.put("result", jsonValueResult);
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (diagnosticTestAnswer): " + e));
		} finally {
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Reads the first "time" entry (the break stops at the first match, default 0), starts a
	 * BatteryDrainer with that value and the full parameter array, and resolves "success" from the
	 * drainer's completion runnable; a "stop" notification aborts the drainer.
	 */
	public void drainBattery(final Context aContext, final short keyName, JSONArray valueToTimeout, Promise promise) {
	    int valueToTimeout1 = 0;

	    for (int x = 0; valueToTimeout != null && x < valueToTimeout.length(); x++)
	    {
	        try
            {
                if (valueToTimeout.getJSONObject(x).getString("key").equals("time"))
                {
                    // getInt also accepts a numeric string; an entry that fails to parse is logged
                    // and the search continues with the next entry.
                    valueToTimeout1 = valueToTimeout.getJSONObject(x).getInt("value");
                    break;
                }
            }
            catch (Exception e)
            {
                Log.e("mce", LogFormatter.format("[drainBattery] failed to get valueToTimeout from index " + x + " " + e));
            }
        }
	    final Object mtx = new Object();
	    synchronized (mtx)
        {
            final BatteryDrainer battery = new BatteryDrainer(aContext, valueToTimeout1, valueToTimeout, new Runnable() {
                @Override
                public void run() {
                    JSONObject res = new JSONObject();
                    try {
                        res.put("type", keyName);
                        res.put("value", "success");
                        res.put("errorCode", 0);
                    } catch (JSONException e) {
                        Log.e("mce", LogFormatter.format("[drainBattery] Exception: " + e));
                    }
                    promise.resolve(res);
                }
            });

            // Expects notifications shaped as {"notification":{"name":...}}; only the name "stop"
            // acts, and malformed payloads are ignored.
            promise.setNotificationListener(new TriggerListener() {
                @Override
                public void onTrigger(Object mTriggerData) {
                    try {
                        JSONObject notification = ((JSONObject) mTriggerData).getJSONObject("notification");
                        String name = notification.getString("name");
                        if (name.equals("stop")) {
                            battery.abortBatteryDrainer(aContext);
                        }
                    } catch (JSONException ignore) {
                    }
                }
            });
        }
    }

	/**
	 * FactoryResetObject receives the promise and is responsible for resolving it; bWipe and the
	 * test number are passed through unchanged. If construction or execute throws, the exception
	 * is only logged and the promise is not resolved here.
	 */
	public void executeFactoryReset(short keyCode, JSONArray valueToTimeout, Promise promise, boolean bWipe, int nMobwizNumber) {
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Factory Reset \\ Wipe"));
		
		try {
			new FactoryResetObject(keyCode, nMobwizNumber, promise, this.mContext, bWipe).execute();
		} catch(Exception e){
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeFactoryReset): " + e));
        }
	}

	/**
	 * Opens the system device-info settings screen and reports continueOnDevice when the activity
	 * starts, or generalError otherwise.
	 */
	public void executeOTAUpdate(short keyCode, JSONArray valueToTimeout, Promise promise) {
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing OTA Update"));
		
		ResultCode errorCode = ResultCode.generalError;
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The inner try keeps a failed startActivity from skipping the result fields, so the
			// caller still gets the generalError code.
			try {
			    this.mContext.startActivity(intent);
				errorCode = ResultCode.continueOnDevice;
			}
			catch (Exception e) {
				Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeOTAUpdate) - startActivity: " + e));
			}

			jsonValueResult.put("type", keyCode);
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", errorCode.ordinal());
			jsonToSend.put("result", jsonValueResult);
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeOTAUpdate): " + e));
		} finally {
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Reads the host from [0] and a count from [1], where a missing or non-positive count becomes
	 * 1, e.g. [{"value":"example.org"},{"value":0}] pings example.org once; PingTest receives the
	 * promise and resolves it.
	 */
	public void executePingTest(short keyCode, JSONArray valueToTimeout, Promise promise, int nMobwizNumber) {

		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Ping Test"));
		
		try {

			String host = null;
			int count = 1;

			// A null array passes a null host with count 1 on to PingTest; an empty array makes
			// getJSONObject(0) throw, which is only logged, so the promise is not resolved here.
			if(valueToTimeout != null)
				host = valueToTimeout.getJSONObject(0).getString("value");
			
			int newCount = (valueToTimeout != null && valueToTimeout.length() > 1) ? valueToTimeout.getJSONObject(1).getInt("value") : 0;
			if(newCount > 0){
				count = newCount;
			}

			new PingTest(keyCode, nMobwizNumber, promise, this.mContext, host, count).execute();

		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executePingTest): " + e));
		}
	}

	/**
	 * Launches the CaptureQR activity for a result and resolves with the scanned text, or with
	 * generalError when no text comes back. Positional parameters override defaults: [0] the
	 * description text, [1] action bar visibility, [2] the title.
	 */
	public void executeScan(final short keyCode, JSONArray valueToTimeout, Promise promise) {
        Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing QR code scan"));

        try {
            Intent intent = new Intent(this.mContext, CaptureQR.class);
			intent.putExtra("QRtextDesc", "");
			if(valueToTimeout != null && valueToTimeout.length() > 0)
				intent.putExtra("QRtextDesc", valueToTimeout.getJSONObject(0).getString("value"));

			intent.putExtra("actionbarVisible", true);
			if(valueToTimeout != null && valueToTimeout.length() > 1)
				intent.putExtra("actionbarVisible", valueToTimeout.getJSONObject(1).getBoolean("value"));

			// Casting null to String selects the putExtra(String, String) overload, so the extra
			// exists but holds null unless [2] supplies a title.
			intent.putExtra("QRTitle", (String) null);
			if(valueToTimeout != null && valueToTimeout.length() > 2)
				intent.putExtra("QRTitle", valueToTimeout.getJSONObject(2).getString("value"));

			intent.putExtra("SCAN_FORMATS", "QR_CODE");
            intent.putExtra("SCAN_ORIENTATION_LOCKED", false);
            intent.putExtra("PROMPT_MESSAGE", "");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            // The returned int identifies this pending request and is what
            // ActivityForResult.cancel needs to dismiss the scanner later.
            final int activityContext = ActivityForResult.startActivityForResult(this.mContext, intent, new ActivityForResult.ActivityResultRunnable() {
                @Override
                public void run(int resultCode, Intent data) {
                    JSONObject jsonToSend = new JSONObject();
                    JSONObject jsonValueResult = new JSONObject();

                    ScanResult result;

                    // Only RESULT_OK reads the scan extras; an orientation equal to
                    // Integer.MIN_VALUE, the default used for an absent extra, becomes null; any
                    // other result code builds an empty ScanResult whose null contents give
                    // generalError.
                    if (resultCode == Activity.RESULT_OK)
						result = new ScanResult(data.getStringExtra("SCAN_RESULT"), data.getStringExtra("SCAN_RESULT_FORMAT"),
								data.getByteArrayExtra("SCAN_RESULT_BYTES"),
								data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE) == Integer.MIN_VALUE ? null : data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE),
								data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"), data.getStringExtra("SCAN_RESULT_IMAGE_PATH"),
								data, 1);
					else
						result = new ScanResult(null, null, null, null, null, null, data, 1);

					ResultCode errorCode = ResultCode.success;
					String scanData = (String)result.contents;
					if (scanData == null)
						errorCode = ResultCode.generalError;

					try {
						jsonValueResult.put("type", keyCode);
						jsonValueResult.put("value", scanData);
						jsonValueResult.put("errorCode", errorCode.ordinal());
						jsonToSend.put("result", jsonValueResult);
					} catch (Exception e) {
                        Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeScan): " + e));
					}

					promise.resolve(jsonToSend);
                }
            });

			// Here the stop request is a top-level "stop" key in the notification object, a
			// different shape from the one drainBattery checks.
			promise.setNotificationListener(new TriggerListener() {
				@Override
				public void onTrigger(Object mTriggerData) {
					try {
						JSONObject scarsen = (JSONObject) mTriggerData;
						if(scarsen.has("stop")){
							ActivityForResult.cancel(mContext, activityContext);
						}
					} catch (Exception ignore ) {}
				}
			});

        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeScan): " + e));
        }
	}
	
	/**
	 * URL-encodes the first parameter's value into a store search URL, e.g. "maps app" becomes
	 * q=maps+app, opens it, and reports errorCode 3. With a null array the query stays null,
	 * URLEncoder.encode throws, and an empty object is resolved.
	 */
	public void executeSearchMarket(short keyCode, JSONArray valueToTimeout, Promise promise) {

		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Search Market"));

		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();

		try {
            String queryValue = null;
            
            if(valueToTimeout != null)
            	queryValue = valueToTimeout.getJSONObject(0).getString("value");
            
            queryValue = URLEncoder.encode(queryValue, "UTF-8");
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + queryValue));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            this.mContext.startActivity(intent);

            jsonValueResult.put("type", keyCode);
    		jsonValueResult.put("value", "");
            jsonValueResult.put("errorCode", 3);
            jsonToSend.put("result", jsonValueResult);
            
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeSearchMarket): " + e));
            
        } finally {
        	promise.resolve(jsonToSend);
        }
	}

	/**
	 * Performs no action on the device; it always resolves with the fixed errorCode 2.
	 */
	public void executeSystemCloseProcess(short keyCode, JSONArray valueToTimeout, Promise promise) {
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Close Process"));
		
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", 2);
            jsonValueResult.put("type", keyCode);
            jsonToSend.put("result", jsonValueResult);
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeSystemCloseProcess): " + e));
		} finally {
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Delegates to ApplicationUtils to show the uninstall screen for the package named in [0];
	 * continueOnDevice is reported only when that returns true, generalError otherwise.
	 */
	public void executeUninstallPackage(short keyCode, JSONArray valueToTimeout, Promise promise) {
		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Uninstall Package"));
		
		ResultCode errorCode = ResultCode.generalError;
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
			
			String packageName = null;
			
			if(valueToTimeout != null)
				packageName = valueToTimeout.getJSONObject(0).getString("value");
			
			if(ApplicationUtils.StartAppUninstallationScreen(this.mContext, packageName))
				errorCode = ResultCode.continueOnDevice;
			
			jsonValueResult.put("type", keyCode);
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", errorCode.ordinal());
			jsonToSend.put("result", jsonValueResult);
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeUninstallPackage): " + e));
		} finally {
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Reads a timeout from params[0].value.timeout (default 10000) and runs a LocationHelper on a
	 * single-thread executor, blocking the calling thread until the worker returns the address
	 * result; errorCode is 0 when the helper's "status" is true, otherwise 1.
	 */
	public void getAddressInfo(final Context aContext, final short keyName, JSONArray valueToTimeout, Promise promise) {
	    int timeout = 10000;
	    try
        {
            if (valueToTimeout.length() > 0)
                timeout = valueToTimeout.getJSONObject(0).getJSONObject("value").getInt("timeout");
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[getAddressInfo] failed to get timeout value from json " + e));
        }
        final int valueToTimeout1 = timeout;

        final JSONObject res = new JSONObject();
        final Object lock = new Object();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Callable callable = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws InterruptedException {
                // LocationHelper notifies the lock once a result is available
                synchronized (lock)
                {
                    final LocationHelper locationHelper = new LocationHelper(aContext, lock, valueToTimeout1);
                    lock.wait();
                }
                try
                {
                    // The result is read through a static method after the wait; a missing
                    // "status" field throws JSONException, leaving res without errorCode.
                    JSONObject resultJson = LocationHelper.returnResult();
                    res.put("type", keyName);
                    res.put("value", resultJson);
                    res.put("errorCode", resultJson.get("status").equals(true) ? 0 : 1);
                }
                catch (JSONException e)
                {
                    Log.e("mce", LogFormatter.format("[ExecuteInternal][getAddressInfo1] Exception: "+e));
                }
                return res;
            }
        };
        JSONObject result = new JSONObject();
        try
        {
            Future<JSONObject> resultJson = executorService.submit(callable);
            // get() has no timeout, so the caller stays blocked until the worker returns; if it
            // throws, an empty object is resolved.
            result = resultJson.get();
        }
        catch (Exception e)
        {
            Log.e("mce", LogFormatter.format("[ExecuteInternal][getAddressInfo2] Exception: "+e));
        }
        // Shutting down the executor lets its thread end once the task has finished.
        executorService.shutdown();
        promise.resolve(result);
	}

	/**
	 * Reads an array of package names from [0] and resolves a map from each name to its icon as a
	 * Base64 PNG, using an empty string for packages whose icon cannot be loaded. errorCode starts
	 * at 1 and becomes 0 only when every name has been processed.
	 */
	public void getApplicationIcons(short keyName, JSONArray valueToTimeout, Promise promise) {
        JSONObject res = new JSONObject();
        JSONObject m = new JSONObject();
        PackageManager pm = this.mContext.getPackageManager();
        try {
            res.put("type", keyName);
            res.put("errorCode", 1);

            JSONArray packageNames;
            packageNames = new JSONArray();

            packageNames = valueToTimeout.getJSONObject(0).getJSONArray("value");

            for (int i = 0; i < packageNames.length(); i++) {
                String packageName = packageNames.getString(i);
                // Empty names are skipped entirely and do not appear in the result map.
                if(packageName == null || packageName.isEmpty())
                    continue;
                Drawable icon;
                try
                {
                    icon = pm.getApplicationIcon(packageName);
                }
                catch(Exception e) {
                    Log.e("mce", LogFormatter.format("[ExecuteInternal][getApplicationIcons] failed to get application icon for package" +packageName + "(" +e+ "). adding empty string."));
                    m.put(packageName, "");
                    continue;
                }
                Bitmap bitmap;
                // From Android O on, icons can be adaptive drawables rather than BitmapDrawable,
                // so they are rendered through a canvas; on older versions the icon is cast to
                // BitmapDrawable directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bitmap = getBitmapFromDrawable(icon);
                }
                else
                {
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                byte[] byteArray = stream.toByteArray();
                // Base64.DEFAULT wraps the output with line breaks, so the strings contain
                // newlines.
                String imageString = Base64.encodeToString(byteArray, 0, byteArray.length, Base64.DEFAULT);
                
                m.put(packageName, imageString);
            }

            res.put("value", m);
            res.put("errorCode", 0);

        }
        catch(Exception e) {
            Log.e("mce", LogFormatter.format("[ExecuteInternal][getApplicationIcons] EXCEPTION: " +e));
        }

        promise.resolve(res);
    }

	/**
	 * Resolves the array from FilesLister's getCount under "result", alongside type, an empty
	 * value and errorCode 0.
	 */
	public void getMultimedia(short keyCode, JSONArray valueToTimeout, Promise promise) {
        JSONObject res = new JSONObject();

        try{
            JSONArray result = FilesLister.getInstance().getCount();

            res.put("type", keyCode);
            res.put("value", "");
            res.put("errorCode", 0);
            res.put("result", result);

        }catch(JSONException e){
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (getMultimedia): " + e));
        }

        promise.resolve(res);
	}

	/**
	 * Opens the recent-apps screen by toggling it through the system "statusbar" service, which is
	 * reached by reflection on hidden platform classes. The result uses the field "key" with
	 * errorCode 1; on any reflection failure an empty object is resolved.
	 */
	public void launchRecentApps(short keyCode, JSONArray params, Promise promise){
        Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing launchRecentApps"));

        JSONObject res = new JSONObject();
        JSONObject resValueJson = new JSONObject();
        try {

            // Toggles the recents screen through the hidden status bar service
            Class<?> serviceManagerClass=Class.forName("android.os.ServiceManager");
            Method getService=serviceManagerClass.getMethod("getService",
                    String.class);
            IBinder retbinder=(IBinder)getService.invoke(
                    serviceManagerClass, "statusbar");

            // The binder's interface descriptor names the service interface class; its first
            // public nested class is taken as the one that provides asInterface to wrap the raw
            // binder.
            Class<?> statusBarClass =Class.forName(retbinder.getInterfaceDescriptor());
            Class<?> statusBarNestedClasses[]=statusBarClass.getClasses();
            Method asInterface=statusBarNestedClasses[0].getMethod("asInterface",  IBinder.class);
            Object statusBarObject=asInterface.invoke(null, retbinder);

            Method clearAll = statusBarClass.getMethod("toggleRecentApps");
            clearAll.setAccessible(true);
            clearAll.invoke(statusBarObject);

            resValueJson.put("key", keyCode);
            resValueJson.put("value", "");
            resValueJson.put("errorCode", 1);
            res.put("result", resValueJson);
        } catch (Exception e) {
            Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (launchRecentApps): " + e));
        } finally {
            promise.resolve(res);
        }
    }

    /**
     * Opens this app's own details page in system settings and resolves with null once that
     * activity returns, whatever its result code.
     */
    public void openAppSettings(short keyCode, JSONArray valueToTimeout, final Promise promise){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.mContext.getPackageName(), null));

        ActivityForResult.startActivityForResult(this.mContext, intent, new ActivityForResult.ActivityResultRunnable() {
            @Override
            public void run(int resultCode, Intent data) {
                promise.resolve(null);
            }
        });
	}

    /**
     * Starts the package named in [0] through its launch intent; getLaunchIntentForPackage returns
     * null when the package is not installed or has no launcher entry, giving errorCode 1. On an
     * exception, res holds at most the type.
     */
    public void openApplicationByPackageName(short keyCode, JSONArray valueToTimeout, Promise promise){
        Log.d("mce", LogFormatter.format("[ExecuteInternal][openApplication] Opening application by name"));
        JSONObject res = new JSONObject();
        String packageName = "";

        try {
            res.put("type", keyCode);
            packageName = valueToTimeout.getJSONObject(0).getString("value").trim();
            Log.d("mce", LogFormatter.format("[ExecuteInternal][openApplication] packageName: " + packageName));
            Intent launchIntent = this.mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                Log.e("mce", LogFormatter.format("[ExecuteInternal][openApplication] valid launch intent, starting"));
                this.mContext.startActivity(launchIntent);
                res.put("errorCode", 0);
                Log.e("mce", LogFormatter.format("[ExecuteInternal][openApplication] application started"));
                promise.resolve(res);
            }
            else
            {
                Log.e("mce", LogFormatter.format("[ExecuteInternal][openApplication] invalid launch intent"));
                res.put("errorCode", 1);
                promise.resolve(res);
            }
        }
        catch(Exception e){
            Log.e("mce", LogFormatter.format("[ExecuteInternal][openApplication] Exception: "+e));
            promise.resolve(res);
        }
    }
	
	/**
	 * Shows the system details screen for the package in [0]; errorCode is 0 when ApplicationUtils
	 * reports success, the generalError ordinal otherwise, and no type field is set.
	 */
	public void openApplicationInfo(short keyCode, JSONArray valueToTimeout, Promise promise){
        JSONObject res = new JSONObject();

        try{

            String packageName = valueToTimeout.getJSONObject(0).getString("value").trim();
            
            int returnCode = ResultCode.generalError.ordinal();

            if (ApplicationUtils.StartAppDetailsScreen(mContext, packageName))
                returnCode = 0;
            
            res.put("errorCode", returnCode);

        }catch(Exception e){
            Log.e("mce", LogFormatter.format("[ExecuteInternal][openApplicationInfo] Exception: "+e));
        }

        promise.resolve(res);
    }

	/**
	 * Opens the URL in [0] with a VIEW intent, or, when no URL is given, the main screen of
	 * whichever app handles web links; it reports under "key" with errorCode 1 once an activity
	 * has been started.
	 */
	public void openBrowser(short keyCode, JSONArray valueToTimeout, Promise promise) {

		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing openBrowser"));
		
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
		    String url = null;
		    if(valueToTimeout != null){
		        url = valueToTimeout.getJSONObject(0).getString("value");
            }
		    
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url != null)
                intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // An empty string is treated like a missing URL.
            if (url == null || url.isEmpty()) {
                // No URL given: open the default browser's main screen
                PackageManager pm = this.mContext.getPackageManager();
                Intent intent2 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.google.com"));

                // Resolving a generic web URL finds the default handler for web links, and
                // launching that package's component with ACTION_MAIN opens it without loading a
                // page.
                ActivityInfo ai = intent2.resolveActivityInfo(pm, 0);

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName(ai.packageName, ai.name);
                this.mContext.startActivity(i);
            }
            else {
                this.mContext.startActivity(intent);
            }
		    
		    jsonValueResult.put("key", keyCode);
		    jsonValueResult.put("value", "");
		    jsonValueResult.put("errorCode", 1);
		    jsonToSend.put("result", jsonValueResult);
		    
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (executeUninstallPackage): " + e));
			
		} finally {
			promise.resolve(jsonToSend);
		}
	}

	/**
	 * Opens the dialer prefilled with the number from [0], e.g. "123" becomes "tel:123";
	 * ACTION_DIAL does not place the call. success is reported only when the dialer starts, and
	 * the number is passed without encoding.
	 */
	public void openDialer(short keyCode, JSONArray valueToTimeout, Promise promise){
        JSONObject jsonToSend = new JSONObject();
        ResultCode returnCode = ResultCode.generalError;

        try{

            jsonToSend.put("type", keyCode);
            jsonToSend.put("value", "");

            String number = valueToTimeout.getJSONObject(0).getString("value");
            
            if (number != null){
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.mContext.startActivity(intent);
                    returnCode = ResultCode.success;
                } catch (Exception e) {
                    Log.e("mce", LogFormatter.format("[ExecuteInternal][openDialer] Exception while starting dialer: "+e));
                }
            }

            jsonToSend.put("errorCode", returnCode.ordinal());

        }catch(JSONException e){
            Log.e("mce", LogFormatter.format("[ExecuteInternal][openDialer] Exception while parsing params: "+e));
        }

        promise.resolve(jsonToSend);
    }
	
	/**
	 * Asks the telephony provider to restore the default APN settings by deleting through its
	 * "restore" URI; success requires more than zero rows reported deleted. Any exception, such as
	 * missing permission, leaves generalError, and the result is still built and resolved.
	 */
	public void resetApn(short keyCode, JSONArray valueToTimeout, Promise promise) {
		
		ResultCode errorCode = ResultCode.generalError;
		JSONObject jsonToSend = new JSONObject();
		JSONObject jsonValueResult = new JSONObject();
		
		try {
			int numRowsDeleted = mContext.getContentResolver().delete(Uri.parse("content://telephony/carriers/restore"), null, null);
			if(numRowsDeleted > 0){
				errorCode = ResultCode.success;
			}
		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (resetApn): " + e));
		}
		
		try {
			jsonValueResult.put("type", keyCode);
			jsonValueResult.put("value", "");
			jsonValueResult.put("errorCode", errorCode.ordinal());
			jsonToSend.put("result", jsonValueResult);
			
		} catch (JSONException e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (resetApn): " + e));
		}

		promise.resolve(jsonToSend);
	}

	/**
	 * Closes open system dialogs, reads a parameter string from [0] and an optional options object
	 * from [1], and hands everything, including the promise, to a DianogsticsHandler; this method
	 * never resolves the promise itself.
	 */
	public void startDiagnosticTest(short keyCode, JSONArray valueToTimeout, Promise promise, int nMobwizNumber) {

		Log.d("mce", LogFormatter.format("[ExecuteInternal] Executing Diagnostic Test"));

		try {
            
            ApplicationUtils.CloseSystemDialogs(this.mContext);
			
            String params = null;
            JSONObject fakeMode = null;
			
            if(valueToTimeout != null){
				if(valueToTimeout.length() > 0)
					params = valueToTimeout.getJSONObject(0).getString("value");
				if(valueToTimeout.length() > 1)
					fakeMode = JsonHelper.toJsonObject(valueToTimeout.getJSONObject(1).getJSONArray("value"));
			}

            // For keyCode 2, the options object gets "fakeSkip" set to true, but only when [1] was
            // supplied.
            if(keyCode == 2 && fakeMode != null){
                Log.d("mce", LogFormatter.format("[ExecuteInternal] Auto skipping the test as requested by user"));
                fakeMode.put("fakeSkip", true);
            }

            DianogsticsHandler diannogsticsHandler = new DianogsticsHandler(keyCode, nMobwizNumber, this.mContext, promise, params, fakeMode);

		} catch (Exception e) {
			Log.d("mce", LogFormatter.format("[ExecuteInternal] Exception (startDiagnosticTest): " + e));
		}
		
	}

	/**
	 * Looks up the transfer class by name at run time and invokes its static startTransfer with
	 * the host service's activity and the promise. If the class or method is absent, the failure
	 * is only logged and the promise is never resolved.
	 */
	public void startTransfer(Context context, short keyCode, JSONArray params, Promise promise){
        try{
            Class<?> importerClass = Class.forName("com.dortatix.framework.external.Web2Go");
            Method startTransferMethod = importerClass.getMethod("startTransfer", Context.class, Activity.class, JSONArray.class, Promise.class);
            startTransferMethod.invoke(null, context, FrameworkHostService.appActivity, params, promise);
        }
        catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.e("mce", LogFormatter.format("[ExecuteInternal][startTransfer] EXCEPTION: " +e));
        }

    }

    /**
     * Opens the usage-stats permission screen through PermissionManager and resolves with
     * errorCode 0 once its promise fires; the trigger data is not passed on to the caller.
     */
    public void startUsageStatsPermissionScreen(short keyCode, JSONArray params, Promise promise){
        final JSONObject res = new JSONObject();
        PermissionManager.RequestPackageUsageStatsPermission(this.mContext, true, null, null).then(new TriggerListener() {
            @Override
            public void onTrigger(Object mTriggerData) {
                try {
                    res.put("type", keyCode);
                    res.put("errorCode", 0);
                } catch (JSONException e) {
                    Log.e("mce", LogFormatter.format("[ExecuteInternal][startUsageStatsPermissionScreen] Exception: " + e));
                }
                promise.resolve(res);
            }
        });
    }
}
