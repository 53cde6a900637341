/*
 * Runs a proximity-sensor diagnostic. It counts how often the sensor reading drops sharply and
 * reports a pass once that count reaches a configured number, or a timeout failure if a scheduled
 * timer fires first. internalOnTestStart loads default parameters, overrides them from the request
 * JSON, and adjusts instructions and screen brightness for certain device models. It then
 * registers the sensor listener and schedules the timer. onSensorChanged and the timer task both
 * go through claimResult, so only one of them reports a result. Every finishing path calls
 * cleanup, which unregisters the listener and receiver, restores brightness and stops the timer.
 */
package com.dortatix.diagnostics.Sensors;

import checks.Checks;

import logging.LogFormatter;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorLibraryActivity;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.diagnostics.libraries.Screen;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import svg.SvgResource;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximitySensorTest extends SensorLibraryActivity implements DiagnosticsInterface {
	/**
	 * Static, so it is shared across instances. internalOnTestStart creates it, cleanup shuts it
	 * down and sets it to null, and onSensorChanged copies it into a local first so that a
	 * concurrent null assignment cannot break the shutdown call.
	 */
	private static ScheduledExecutorService timer;
	/**
	 * Runs when the timeout elapses and reports a timeout failure only if the sensor path has not
	 * already claimed the result.
	 */
	private final Runnable testTimer = new MCERunnable(mThrowableHandler) {
		@Override
		public void mce_run() {
			if (claimResult()) {
				internalTestDone(false, true);
			}
		}
	};

	private TextView mTextStatus;
	/**
	 * Static handle to the running activity. cleanup() clears it.
	 */
	private static Context ctx;
	private RelativeLayout m_relativeLayout;
	/**
	 * Default threshold that OverrideTestDefaultParams writes into the request when testParam03 is
	 * absent.
	 */
	private int m_testParam3; //mMaxCoverLightSensorTimes
	private TextView header;
	/**
	 * Number of sharp downward changes seen since the test started.
	 */
	private int mIlluminaceCount;
	/**
	 * Pass threshold read from testParam03, or 3 when reading the parameters fails.
	 */
	private int mMaxCoverLightSensorTimes;
	/**
	 * Previous reading as a percentage of the sensor's maximum range. onCreate sets it to 100 so
	 * that a first reading near zero already counts as a drop.
	 */
	private double lastPercent;
	private double currentPercent;
	private boolean m_showIndication;
	/**
	 * Guard that lets the pass branch in onSensorChanged run once, even if more events arrive
	 * before the listener is unregistered.
	 */
	private boolean bDidntDisplayMsg;
	/**
	 * Brightness level and brightness mode saved by reduceBrightnessLevel so that
	 * revertBrightnessChange can restore them.
	 */
	private int currentBrightness;
	private int currentBrightnessState;
	private String alertTitle = " ";
	private String alertMessage = " ";
	/**
	 * True while a listed foldable is unfolded and the user has not pressed OK. While it is set,
	 * configuration changes relaunch this activity.
	 */
	private boolean isDeviceStateIsOpen = false;
	/**
	 * Stays null when the request has no parseable list, and isFoldedDeviceAndCurrentStateIsOpen
	 * then returns false.
	 */
	private ArrayList<FoldedDeviceDetails> foldedDevices = null;
	private boolean hasWriteSettingsPermission = false;
	private boolean mResultReported = false;

	/**
	 * One entry of the foldedDevicesDetails list: a model substring and the exact screen width
	 * that counts as unfolded. The constructor throws JSONException if either key is missing or
	 * not of the right type. That stops parsing of the rest of the list, but entries already added
	 * remain.
	 */
	public class FoldedDeviceDetails {
		private String model;
		private int unfoldedWidth;

		public FoldedDeviceDetails(JSONObject foldedDeviceJson) throws JSONException {
			this.model = foldedDeviceJson.getString("model");
			this.unfoldedWidth = foldedDeviceJson.getInt("unfoldedWidth");
		}

		public String getModel() {
			return model;
		}

		public int getUnfoldedWidth() {
			return unfoldedWidth;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public void setUnfoldedWidth(int unfoldedWidth) {
			this.unfoldedWidth = unfoldedWidth;
		}
	}

	/**
	 * Treats anything other than exactly "FALSE" or "false" as true, so "False" or "0" gives true.
	 */
	private boolean CheckBoolean(String strBool) {
		return !strBool.equals("FALSE") && !strBool.equals("false");
	}

	/**
	 * Shows the foldable warning. OK clears isDeviceStateIsOpen so that later configuration
	 * changes no longer relaunch the activity. Cancel, or dismissing with back, aborts the test
	 * with reason userCancel. Below P the builder gets an explicit theme: the custom style on O
	 * and later, the traditional theme below O.
	 */
	private void alertDialog() {
		AlertDialog.Builder alertDialogBuilder;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			alertDialogBuilder = new AlertDialog.Builder(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.style.AlertDialogCustom : AlertDialog.THEME_TRADITIONAL);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		alertDialogBuilder.setTitle(alertTitle);
		alertDialogBuilder
				.setMessage(alertMessage)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idButton) {
							try {
									isDeviceStateIsOpen = false;
							} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
							}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							try {
									m_cancelMsg = "userCancel";
									internalOnTestCancel();
							} catch (Exception e) {
									e.printStackTrace();
									dialog.dismiss();
							}
							dialog.dismiss();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						m_cancelMsg = "userCancel";
						internalOnTestCancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// A touch outside does not cancel the test. Only the buttons or the back key end the
		// dialog.
		alertDialog.setCanceledOnTouchOutside(false);
		// If showing fails, it is only logged, and the test keeps running without the dialog.
		try {
			alertDialog.show();
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("Alert Exception " + e));
		}
	}

	/**
	 * Relaunches this activity through a PendingIntent. SINGLE_TOP with CLEAR_TOP reuses the
	 * existing instance instead of stacking a new one. FLAG_IMMUTABLE is required from S, and
	 * above UPSIDE_DOWN_CAKE an ActivityOptions bundle is passed as well.
	 */
	private void bringAppToFront() {
		Intent intent = new Intent(getApplicationContext(), ProximitySensorTest.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = null;

		int bitWiseFlags = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			bitWiseFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ActivityOptions option =  ActivityOptions.makeBasic();
			Checks.checkNotNull(option);
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, bitWiseFlags, option.toBundle());
		} else {
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, bitWiseFlags);
		}

		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (bringAppToFront) failed to bring app to front Exception: " + e));
		}
	}

	/**
	 * Registered in onCreate for ACTION_CONFIGURATION_CHANGED. It acts only while
	 * isDeviceStateIsOpen is set.
	 */
	private final BroadcastReceiver configuration = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (isDeviceStateIsOpen == true) {
				bringAppToFront();
			}
		}

	};

	/**
	 * Each key falls back to its own string resource independently, so one missing key does not
	 * discard the other.
	 */
	private void getTextsFromJSON(JSONObject jsonTestParams) {
		try {
			alertTitle = jsonTestParams.getString("alertTitle");
		} catch (JSONException e) {
			alertTitle = getString(R.string.proximity_test_alert_header);
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (getTextsFromJSON) Failed to get alertTitle text"));
		}

		try {
			alertMessage = jsonTestParams.getString("alertMessage");
		} catch (JSONException e) {
			alertMessage =  getString(R.string.proximity_alert_message);
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (getTextsFromJSON) Failed to get alertMessage text"));
		}
	}

	/**
	 * Returns true only when the device model contains a listed model string (case-insensitive)
	 * and the current screen width equals that entry's unfolded width exactly. Any other width,
	 * even a close one, counts as folded.
	 */
	private boolean isFoldedDeviceAndCurrentStateIsOpen(ArrayList<FoldedDeviceDetails> foldedDevices) {
		if(foldedDevices == null) return false;
		int currentWidth = Screen.getScreenWidth(this);
		for (int i = 0; i < foldedDevices.size(); i++) {
			if (Build.MODEL.toLowerCase().contains(foldedDevices.get(i).getModel().toLowerCase()) && currentWidth == foldedDevices.get(i).getUnfoldedWidth()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by manufacturer or brand and requires a model containing sm-g or sm-n. It then
	 * strips every non-digit and accepts numbers from 970 to 998. Because all digits are joined, a
	 * model whose digits are 973 passes, but one ending in a variant digit, giving 9751, fails.
	 */
	private boolean isSamsung10OrAboveDevice() {
		int modelNumber = 0;
		if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("samsung") || Build.BRAND.toLowerCase(Locale.ENGLISH).equals("samsung")) {
			if (Build.MODEL.toLowerCase(Locale.ENGLISH).contains("sm-g") || Build.MODEL.toLowerCase(Locale.ENGLISH).contains("sm-n")) {
				try {
					// If parsing fails, modelNumber stays 0 and the method returns false.
					modelNumber = Integer.parseInt(Build.MODEL.replaceAll("\\D+", ""));
				} catch (Exception e) {
					Log.e("mce", LogFormatter.format("[ProximitySensorTest] (isSamsung10OrAboveDevice) failed to parse model number " + e));
				}

				if (modelNumber >= 970 && modelNumber < 999) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs WRITE_SETTINGS; the caller checks hasWriteSettingsPermission first. It forces manual
	 * mode, saves the current level, writes 51 on the 0–255 scale, and applies the value it reads
	 * back to this window as a fraction (51 / 255 = 0.2). A failure in any step skips the
	 * remaining steps.
	 */
	private void reduceBrightnessLevel() {
		try {
			currentBrightnessState = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			if (currentBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				try {
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				} catch (Exception e1) {
					Log.e("mce", LogFormatter.format("[ProximitySensorTest] (reduceBrightnessLevel) Exception1: " + e1));
				}
			}

			currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
			int newBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = newBrightness / 255f;
			getWindow().setAttributes(layout);
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (reduceBrightnessLevel) Exception2: " + e));
		}
	}

	/**
	 * Writes the saved level back unless it was already 51. Restores the saved mode only if the
	 * original mode was not manual, since only then did reduceBrightnessLevel change it.
	 */
	private void revertBrightnessChange() {
		if (currentBrightness != 51) {
			try {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
			} catch (Exception e1) {
				Log.e("mce", LogFormatter.format("[ProximitySensorTest] (revertBrightnessChange) Exception: " + e1));
			}
		}

		if (currentBrightnessState != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			try {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, currentBrightnessState);
			} catch (Exception e2) {
				Log.e("mce", LogFormatter.format("[ProximitySensorTest] (revertBrightnessChange) Exception2: " + e2));
			}
		}
	}

	private boolean hasWritePermission() {
		return Settings.System.canWrite(this);
	}

	/**
	 * The whole parameter is matched as one substring of the model, case-insensitively, not split
	 * into separate entries.
	 */
	private boolean isVerticalInstructionsNeeded(String verticalInstructionModels) {
		if (verticalInstructionModels == null) return false;
		return Build.MODEL.toLowerCase().contains(verticalInstructionModels.toLowerCase());
	}

	/**
	 * testParam01 is a color string for Color.parseColor, with default "#CCCCCC". An unparseable
	 * value throws, which is logged, and the background stays unchanged.
	 */
	private void changeBackgroundColorIndication() {
		try {
			m_relativeLayout.setBackgroundColor(Color.parseColor(m_jsonTestParams.getString("testParam01")));
			getWindow().getDecorView().setBackgroundColor(Color.parseColor(m_jsonTestParams.getString("testParam01")));
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (ChangeBackgroundColorIndication) failed to change backgroundColor " + e));
		}
	}

	private void changeBackgroundColorBackIndication() {
		try {
			m_relativeLayout.setBackgroundColor(0xFFFFFFFF);
			getWindow().getDecorView().setBackgroundColor(0xFFFFFFFF);
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (ChangeBackgroundColorBackIndication) failed to change backgroundColor " + e));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		super.onAccuracyChanged(sensor, i);
	}

	/**
	 * Synchronized because the timer thread and the sensor callback can both finish the test. Only
	 * the first caller gets true.
	 */
	private synchronized boolean claimResult() {
		if (mResultReported) {
			return false;
		}
		mResultReported = true;
		return true;
	}

	/**
	 * Each step catches its own failure so that the later steps still run. Brightness is reverted
	 * under the same conditions in which internalOnTestStart reduced it. ctx is cleared only when
	 * it still refers to this instance, so a handle set by another instance is left alone.
	 */
	private void cleanup() {
		if (mSensorManager != null) {
			try {
				mSensorManager.unregisterListener(this, mSensor);
			} catch (Exception e) {
				Log.e("mce", LogFormatter.format("[ProximitySensorTest] (cleanup) Failed to unregister sensor listener." + e));
			}
		}

		if (hasWriteSettingsPermission && isSamsung10OrAboveDevice()) {
			revertBrightnessChange();
		}

		try {
			unregisterReceiver(configuration);
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (cleanup) Failed to unregister receiver." + e));
		}

		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}

		if (ctx == this) {
			ctx = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostics_generic);

		header = (TextView) findViewById(R.id.generic_text_header);
		m_relativeLayout = (RelativeLayout) findViewById(R.id.generic_relative_header);
		mTextStatus = (TextView) findViewById(R.id.generic_text_instructions);
		lastPercent = 100;

		try	{
			ImageView img = (ImageView) findViewById(R.id.generic_icon);
			ImageView img1 = (ImageView) findViewById(R.id.generic_image_full);
			SvgResource svgResource = m_ResourceLoader.GetSVGResourceFromDevice("iconsensors.svg");
			SvgResource svgResource1 = m_ResourceLoader.GetSVGResourceFromDevice("sensorcover.svg");
			img.setImageDrawable(svgResource.getDrawable());
			img1.setImageDrawable(svgResource1.getDrawable());
			img.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
			img1.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
		catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (onCreate) failed to set SVGs exception " + e));
		}

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		registerReceiver(configuration, intentFilter);

		// Stored before the proxy is told the activity is ready.
		ctx = ProximitySensorTest.this;
		mDiagnosticsProxy.ready();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void InitTestDefaultParams() {
		super.InitTestDefaultParams();
		m_testTitleStr = getString(R.string.proximity_sensor_test_header);
		m_testInsturcionsStr = getString(R.string.proximity_sensor_test_instructions);
		m_testAskTitle = getString(R.string.proximity_sensor_test_askHeader);
		m_testDescriptionStr = getString(R.string.proximity_sensor_test_description);
		m_testTimeout = 60;
		m_testParam2 = true;
		m_testParam1 = "#CCCCCC";
		m_testParam3 = 3;
	}

	@Override
	public void OverrideTestDefaultParams(JSONObject jsonTestParams) {
		super.OverrideTestDefaultParams(jsonTestParams);

		try {
			if(!(jsonTestParams.has("testParam03"))) {
				jsonTestParams.put("testParam03",m_testParam3);
			}
			initTestKey("testParam03", jsonTestParams);
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (OverrideTestDefaultParams) failed to init testKey " + e));
			try {
				m_jsonTestParams.put("testParam03", 3);
			} catch (Exception f) {
				Log.e("mce", LogFormatter.format("[ProximitySensorTest] (OverrideTestDefaultParams) failed to put testParam03 " + e));
			}
		}
	}

	/**
	 * If reading either key throws, only views that are still empty get the default strings. A
	 * title already set from the JSON stays.
	 */
	public void OverrideTexts() {
		try {
			header.setText(m_jsonTestParams.getString("testTitle"));
			mTextStatus.setText(m_jsonTestParams.getString("testInstructions"));
		} catch (Exception e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (OverrideTexts) failed to override texts " + e));

			if (header.getText().equals(""))
				header.setText(m_testTitleStr);
			if (mTextStatus.getText().equals(""))
				mTextStatus.setText(m_testInsturcionsStr);
		}

	}

	/**
	 * Used when no proximity sensor exists. It reports CANCELED rather than FAIL.
	 */
	public void TestCancelled() {
		m_bIsOnPauseCalledAfterTestDone = true;
		cleanup();
		mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.CANCELED).reason("Hardware isn't available"));
		finish();
	}

	@Override
	public void internalOnTestCancel() {
		m_bIsOnPauseCalledAfterTestDone = true;
		cleanup();
		mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED).reason(m_cancelMsg));
		finish();
	}

	@Override
	public void internalOnTestSkip() {
		cleanup();
		mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.SKIPPED).reason(DiagnosticsResultBuilder.TEST_SKIPPED_REASON));
		finish();
	}

	@Override
	public void internalOnTestStart(JSONObject parameters) {
		// Getting JSON parameters from req
		String instructionsStr;

		InitTestDefaultParams();
		OverrideTestDefaultParams(parameters);
		OverrideTexts();
		getTextsFromJSON(parameters);

		hasWriteSettingsPermission = hasWritePermission();

		if (isSamsung10OrAboveDevice()) {
			try {
				instructionsStr = parameters.getString("samsung10Instructions");
			} catch (Exception e) {
				instructionsStr = getString(R.string.proximity_sensor_test_samsung_10_instructions);
			}
			Toast.makeText(this, instructionsStr, Toast.LENGTH_LONG).show();
			// Extra instructions are appended to the general ones, and the scroll view is set to
			// wrap content to fit the longer text.
			mTextStatus.setText(mTextStatus.getText() + "\n" + instructionsStr);
			ScrollView sv = (ScrollView) findViewById(R.id.generic_scroll_instructions);
			ViewGroup.LayoutParams lp = sv.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			sv.setLayoutParams(lp);

			if (hasWriteSettingsPermission) {
				reduceBrightnessLevel();
			}
		}

		String verticalInstructionModels = null;
		try {
			verticalInstructionModels = parameters.getString("verticalInstructionModels");
		} catch (JSONException e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (internalOnTestStart) failed to get verticalInstructionModels " + e));
		}
		if (isVerticalInstructionsNeeded(verticalInstructionModels)) {
			try {
				instructionsStr = parameters.getString("verticalInstructions");
			} catch (Exception e) {
				instructionsStr = getString(R.string.proximity_sensor_test_vertical_instructions);
			}

			// Replaces the whole instruction text, including any line appended above.
			mTextStatus.setText(instructionsStr);
			Toast.makeText(this, instructionsStr, Toast.LENGTH_LONG).show();
		}

		try {
			String jsonFoldedDevicesDetails = parameters.getString("foldedDevicesDetails");
			JSONArray jsonFoldedDevicesArray = new JSONArray(jsonFoldedDevicesDetails);
			foldedDevices = new ArrayList<FoldedDeviceDetails>();
			for(int i=0;i<jsonFoldedDevicesArray.length();i++) {
				foldedDevices.add(new FoldedDeviceDetails(jsonFoldedDevicesArray.getJSONObject(i)));
				Log.e("mce", LogFormatter.format("[ProximitySensorTest] (internalOnTestStart) foldedDevicesDetails " + jsonFoldedDevicesArray.get(i).toString()));
			}
		} catch (JSONException e) {
			Log.e("mce", LogFormatter.format("[ProximitySensorTest] (internalOnTestStart) failed to get foldedDevicesList " + e));
		}

		// An unfolded listed device turns on relaunching on configuration changes and gets the
		// warning dialog at the end of this method.
		if (isFoldedDeviceAndCurrentStateIsOpen(foldedDevices)) {
			m_bBlockOnPauseBackKeyPressed = true;
			isDeviceStateIsOpen = true;
		}

		m_bIsOnPauseCalledAfterTestDone = false;
		try {
			m_showIndication = CheckBoolean(m_jsonTestParams.getString("testParam02"));
			bDidntDisplayMsg = true;
			int sensorType = SensorLibraryActivity.getSensorNum("PROXIMITY");
			// A negative sensor type means the name is unknown, which is reported as ABORTED with
			// wrong parameters.
			if (sensorType > -1) {
				mSensor = mSensorManager.getDefaultSensor(sensorType);
				if (mSensor != null) {
					mIlluminaceCount = 0;
					timer = Executors.newSingleThreadScheduledExecutor();
					mMaxCoverLightSensorTimes = m_jsonTestParams.getInt("testParam03");
					mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
					timer.schedule(testTimer, m_jsonTestParams.getInt("timeout"), TimeUnit.SECONDS);
				} else {
					TestCancelled();
				}
			} else {
				cleanup();
				mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.ABORTED).reason("Wrong parameters"));
				finish();
			}
		} catch (Exception e) {
			mMaxCoverLightSensorTimes = 3;
			if (timer == null) {
				timer = Executors.newSingleThreadScheduledExecutor();
			}
			timer.schedule(testTimer, 60, TimeUnit.SECONDS);
		}

		// Shown after the listener and timer have started, so the timeout keeps counting while the
		// dialog is open.
		if(isDeviceStateIsOpen) {
			alertDialog();
		}
	}

	@Override
	public void internalTestDone(boolean isSuccess, boolean isTimeOut) {
		this.m_bIsOnPauseCalledAfterTestDone = true;
		if (isSuccess)
			mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.PASS).reason(DiagnosticsResultBuilder.TEST_PASSED_REASON));
		else
			mDiagnosticsProxy.done(new DiagnosticsResultBuilder().result(DiagnosticsResultBuilder.Results.FAIL).reason(isTimeOut == true ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : DiagnosticsResultBuilder.TEST_FAILED_REASON));
		cleanup();
		finish();
	}

	@Override
	public void onSensorChanged(SensorEvent paramSensorEvent) {
		super.onSensorChanged(paramSensorEvent);

		currentPercent = 100.0f * paramSensorEvent.values[0] / this.mSensor.getMaximumRange();
		double average = currentPercent - lastPercent;
		if (average < -50.0D) {
			mIlluminaceCount++;
			if (m_showIndication) {
				changeBackgroundColorIndication();
			}
		} else if (average > 50.0D && m_showIndication) {
			changeBackgroundColorBackIndication();
		}
		// When the count reaches the threshold, the timer is stopped first so that the timeout
		// task cannot also run, and then the pass is claimed.
		if (mIlluminaceCount >= mMaxCoverLightSensorTimes && bDidntDisplayMsg) {
			bDidntDisplayMsg = false;
			changeBackgroundColorBackIndication();
			ScheduledExecutorService currentTimer = timer;
			if (currentTimer != null) {
				currentTimer.shutdownNow();
			}
			if (claimResult()) {
				internalTestDone(true, false);
			}
		}
		// Updated on every event, so comparisons are always between consecutive readings.
		lastPercent = currentPercent;
	}
}
