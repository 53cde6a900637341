/*
 * Runs a pressure sensor diagnostic as an activity driven through the DiagnosticsInterface hooks.
 * onCreate builds the view and calls mDiagnosticsProxy.ready(). internalOnTestStart registers for
 * pressure events and starts a five-second watchdog. Each sensor event then flows through
 * onSensorChanged into startsencheck, which compares the reading with m_min and m_max. Every end
 * path (pass, fail, missing hardware, back key, exception) unregisters the listener, reports a
 * result through mDiagnosticsProxy.done and finishes the activity, while
 * avoidMultipleTestDoneCalls and the static m_finishedTest keep later events and the watchdog from
 * reporting again.
 */
package com.dortatix.diagnostics.Sensors;

import logging.LogFormatter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortatix.diagnostics.MCERunnable;
import com.dortatix.diagnostics.R;
import com.dortatix.diagnostics.SensorLibraryActivity;
import com.dortatix.diagnostics.TestLibraryActivity;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsInterface;
import com.dortatix.mceiotraceagent.diagnostics.DiagnosticsResultBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that checks the pressure sensor: the first reading inside [m_min, m_max] passes, any
 * other first reading fails. Each outcome is sent once through mDiagnosticsProxy, then the
 * activity finishes.
 */
public class PressureSensorTest extends SensorLibraryActivity implements DiagnosticsInterface
{
	/**
	 * Set only by a reading whose first value is nonzero; if it is still false when the
	 * five-second watchdog ends, the test fails with defectiveSensor.
	 */
	public boolean isSensorWorks = false;
	//
	public Context ctx;
	/**
	 * Becomes true on the first checked reading, so later readings, which keep arriving until the
	 * listener is removed, cannot report again.
	 */
	public boolean avoidMultipleTestDoneCalls = false;
	/**
	 * Static, so it is shared by every instance of this activity; internalOnTestStart resets it,
	 * and internalTestDone sets it before reporting and returns early on any later call.
	 */
	public static boolean m_finishedTest;
	public TextView mTextStatus;
	public ProgressBar spinner;
	public TextView header;
	/**
	 * A limit of 0 makes startsencheck treat the range as invalid; internalOnTestStart ends by
	 * replacing both limits with testParam02 values or 900 and 1042.
	 */
	public int m_min ;
	public int m_max ;
	/**
	 * Last reading checked, sent as PressureValue in the result, and 0 if no reading arrived.
	 */
	public float m_Result ;
	public SensorEvent eventcheck;
	private CountDownTimer m_checkTimer;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostics_generic_sec);

		// header
		header = (TextView) findViewById(R.id.generic_text_header_sec);
		Typeface tf = m_ResourceLoader.LoadFont("SEGOEUI.TTF");
		header.setTypeface(tf);

		// status
		mTextStatus = (TextView) findViewById(R.id.generic_text_instructions_sec);
		// icon
		try{
			ImageView icon = (ImageView) findViewById(R.id.generic_icon_sec);
			icon.setImageDrawable(m_ResourceLoader.GetSVGResourceFromDevice("iconsensors.svg").getDrawable());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// setLayerType exists only from API 11, so the software layer is requested only
				// there.
				icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

		}catch (Exception e){
			Log.e("mce", LogFormatter.format("[PressureSensorTest] (onCreate) failed to set SVGs exception " + e));
		}

		spinner = (ProgressBar)findViewById(R.id.generic_progressBar_sec);
		spinner.getIndeterminateDrawable().setColorFilter(0xffffac2b, android.graphics.PorterDuff.Mode.MULTIPLY);
		spinner.setVisibility(View.GONE);
		//set min max from intial extras if any
		try{
			// getInt returns 0 for a missing key, and null extras throw into the catch, so without
			// extras both limits end at 0.
			m_min = getIntent().getExtras().getInt("min");
			m_max = getIntent().getExtras().getInt("max");
		}catch (Exception e){
			m_min = 0;
			m_max = 0;
		}
		ctx =this;
		mDiagnosticsProxy.ready();
	}

	public void load(View view) {
		spinner.setVisibility(View.VISIBLE);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}


	/********************************
	 *     Implement the test hooks *
	 ********************************/
	@Override
	public void internalOnTestStart(
			JSONObject testParams) // In initial parameter List
	{
		// update members from Initial
		InitTestDefaultParams();
		// Order matters: InitTestDefaultParams picks the title from the current limits, which come
		// from the intent extras, because testParam02 is read only at the end of this method.
		OverrideTestDefaultParams(testParams);
		OverrideTexts();
		TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = false;
		load(spinner);
		try{
			m_finishedTest = false;
			// A negative number means no pressure sensor type is known, which is reported as
			// ABORTED rather than CANCELED.
			int sensorNum = getSensorNum("PRESSURE");
			if(sensorNum > -1) {
				mSensor = mSensorManager.getDefaultSensor(sensorNum);
				if (mSensor == null) {
					// Pressure sensor isn't avilable
					TestCancelled();
				}
				else {
					mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

					// start timer to check if the sensor works
					m_checkTimer = new CountDownTimer(5000, 1000) {
						public void onTick(long millisUntilFinished) {
							// do nothing
						}
						// If a reading already ended the test, m_finishedTest makes this call
						// unregister and return without reporting.
						public void onFinish() {
							if (!isSensorWorks){
								m_cancelMsg = "defectiveSensor";
								internalTestDone(false, false);
							}
						}
					}.start();
				}
			}else{
				// Pressure sensor isn't avilable
				mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
						.result(DiagnosticsResultBuilder.Results.ABORTED)
						.reason("Wrong parameters"));
				finish();

			}

			}catch(Exception e)
		{
			Log.e("mce", LogFormatter.format("[PressureSensorTest] (internalOnTestStart) Exception: " + e));
			// m_cancelMsg is normally empty here, so the failure reason becomes Test Failed.
			internalTestDone(false, false);
		}

		// get min max values
		try{
			// A missing testParam02 object or a missing Min or Max key throws, so both limits fall
			// back to 900 and 1042.
			JSONObject params2 = new JSONObject();
			params2 = testParams.getJSONObject("testParam02");
			m_min = params2.getInt("Min");
			m_max = params2.getInt("Max");
		}catch (Exception e){
			m_min = 900;
			m_max = 1042;
		}
	}

	/**
	 * Reports CANCELED when the device has no default pressure sensor; it leaves m_finishedTest
	 * unchanged.
	 */
	public void TestCancelled(){
		TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;
		cleanup();
		// Pressure sensor isn't avilable
		mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
				.result(DiagnosticsResultBuilder.Results.CANCELED)
				.reason("Hardware isn't available"));
		finish();

	}

	@Override
	public void internalTestDone(
			boolean result,
			boolean timeout)
	{
		// Cleanup runs before the duplicate guard, so even a repeated call unregisters the
		// listener.
		TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;
		cleanup();
		if (m_finishedTest) {
			return;
		}
		m_finishedTest = true;
		// A null or empty reason becomes Test Failed, while a watchdog failure keeps
		// defectiveSensor.
		m_cancelMsg = ((m_cancelMsg != null) && (m_cancelMsg.length() > 0)) ? m_cancelMsg
				: "Test Failed";
		DiagnosticsResultBuilder testResult;
		if (result)
		{
			testResult = new DiagnosticsResultBuilder()
					.result(DiagnosticsResultBuilder.Results.PASS)
					.reason(DiagnosticsResultBuilder.TEST_PASSED_REASON);

		}
		else
		{

			testResult = new DiagnosticsResultBuilder()
					.result(DiagnosticsResultBuilder.Results.FAIL)
					.reason((timeout) ? DiagnosticsResultBuilder.TEST_TIMEOUT_REASON : m_cancelMsg);

		}
		Float resultValue = m_Result;

		testResult.safePut("PressureValue", resultValue);
		mDiagnosticsProxy.done(testResult);

		// Close Activity
		((PressureSensorTest)ctx).finish();
	}

	@Override
	public void internalOnTestCancel()
	{
		// Stops the watchdog so it cannot report a failure after the abort.
		if (m_checkTimer != null) {
			m_checkTimer.cancel();
		}
		TestLibraryActivity.m_bIsOnPauseCalledAfterTestDone = true;
		cleanup();
		mDiagnosticsProxy.done(new DiagnosticsResultBuilder()
				.result(DiagnosticsResultBuilder.Results.ABORTED)
				.reason(m_cancelMsg));
		finish();
	}

	private void cleanup()
	{
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void InitTestDefaultParams()
	{
		//override the parent implementation
		super.InitTestDefaultParams();
		// With no intent extras both limits are 0 here, so the second header string is chosen.
		m_testTitleStr = (m_min > 0 && m_max > 0) ? getString(R.string.pressure_sensor_header) : getString(R.string.pressure_sensor_sensor_header);
		m_testInsturcionsStr = getString(R.string.pressure_sensor_instructions);
		//override the test timeout
		m_testTimeout = 20;
		//override test parameters 1 2 as needed
		m_testParam2 = new JSONObject();
		try
		{
			m_jsonTestParams.put("Max", 1042);
			m_jsonTestParams.put("Min", 900);
		}
		catch (JSONException ex)
		{
			Log.e("mce", LogFormatter.format("[PressureSensorTest] (InitTestDefaultParams) exception " + ex));
		}
		// The fresh object created above is discarded, and m_testParam2 refers to the same object
		// as m_jsonTestParams.
		m_testParam2 = m_jsonTestParams;
		m_testParam1 = -1;
	}

	public void OverrideTexts()
	{
		//override the test title, instructions
		try{
			// When either key is missing, the catch fills only the views that are still empty with
			// the default title and instructions.
			header.setText(m_jsonTestParams.getString("testTitle"));
			mTextStatus.setText(m_jsonTestParams.getString("testInstructions"));
		}catch (Exception e)
		{
			if (header.getText().equals("")){
				header.setText(m_testTitleStr);
			}
			if (mTextStatus.getText().equals("")){
				mTextStatus.setText(m_testInsturcionsStr);
			}
		}


	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
		// A zero first value still goes through the range check but does not count as a working
		// sensor for the watchdog.
		if (event.values[0] != 0) {
			isSensorWorks = true;
		}
		eventcheck = event;
		startsencheck();
	}

	/**
	 * Wraps startsencheck in an MCERunnable built with mThrowableHandler.
	 */
	public Runnable startpessuresensorcheck = new MCERunnable(mThrowableHandler)
	{
		@Override
		public void mce_run()
		{
			startsencheck();
		}
	};


    // check if the reading is within the limits
	public void startsencheck(){
		try{
			// With limits 900 and 1042, a first reading of 1013 passes, while 850 or 1100 fails.
			// With an invalid range (a limit at 0, or min above max) the first reading always
			// fails. Later readings return early in every branch.
			if(m_max > 0 && m_min > 0 && m_min <= m_max){
				m_Result = eventcheck.values[0];
				if (m_Result > m_max || m_Result < m_min) {
					if(avoidMultipleTestDoneCalls){
						return;
					}
				} else {
					if (!avoidMultipleTestDoneCalls) {
						avoidMultipleTestDoneCalls = true;
						internalTestDone(true, false);
					}
					return;
				}
			}else{
				 m_Result = eventcheck.values[0];
				if(avoidMultipleTestDoneCalls){
					return;
				}
			}
			// Reached only by the first out-of-range reading or the first reading under an invalid
			// range.
			avoidMultipleTestDoneCalls = true;
			internalTestDone(false, false);
		}catch (Exception e){
			// An exception here, such as from a null eventcheck, is only logged and no result is
			// reported.
			Log.e("mce", LogFormatter.format("[PressureSensorTest] (startsencheck) Exception: " + e));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		super.onAccuracyChanged(sensor, accuracy);
	}

	@Override
	public void onBackPressed(){
		// Reports ABORTED with this reason and finishes through internalOnTestCancel; super is not
		// called.
		m_cancelMsg = "Back key pressed";
		internalOnTestCancel();
	}
}
