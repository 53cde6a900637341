/*
 * Reads telephony state through PhoneStateListener callbacks instead of direct queries. Each
 * Execute posts a task to the main looper that registers a listener, and returns true at once. On
 * its first callback the listener reports through EnqueueResult and then unregisters itself with
 * LISTEN_NONE. ServiceStateTest registers after a one-second delay and enqueues a JSON object with
 * the state name and manual-selection flag before its result. SignalStrengthTest turns the reading
 * into dBm and enqueues it as the result.
 */
package com.dortatix.framework.services.device.helpers.connectivity;

import logging.LogFormatter;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.TestObject;

import promise.Promise;

import org.json.JSONObject;

public class PhoneStateTests {
	
	@Deprecated
	public class ServiceStateTest extends TestObject {
		public ServiceStateTest(short usTestIndex, int nDemiseTime, Context ctxContext, Promise prmContinued, Object... pArgs) {
			super(usTestIndex, nDemiseTime, ctxContext, prmContinued, pArgs);
		}
		
		TelephonyManager m_telephonyMgr = null;
		
		@Override
		public boolean Execute(Object... pArgs) {
			// The listener is constructed on the main looper thread, so its callbacks are
			// delivered on that looper.
			// Registration is delayed by about one second without blocking the main thread.
			new Handler(m_ctxContext.getMainLooper()).postDelayed(new Runnable() {
				@Override
	            public void run() {
					
		            TelephonyManager Telephony = (TelephonyManager)m_ctxContext.getSystemService(Context.TELEPHONY_SERVICE); 
		            Telephony.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SERVICE_STATE); 
	            }
	        }, 1000);
			
			return true;
		}
		
		/**
		 * Reports the service state once, then stops listening.
		 */
		public class SignalStrengthListener extends PhoneStateListener {
			@Override
			public void onServiceStateChanged(ServiceState serviceState) { 
				super.onServiceStateChanged(serviceState); 
				JSONObject jResult = new JSONObject();
			
				try {
					// Maps the four known ServiceState constants to names, and any other value to
					// "unknown".
					switch (serviceState.getState()) {
						case ServiceState.STATE_EMERGENCY_ONLY		: jResult.put("State", "emergency");
								break;
						case ServiceState.STATE_IN_SERVICE			: jResult.put("State", "in_service");
								break;
						case ServiceState.STATE_OUT_OF_SERVICE		: jResult.put("State", "out_of_service");
								break;
						case ServiceState.STATE_POWER_OFF  			: jResult.put("State", "radio_off");
								break;
						default										: jResult.put("State", "unknown");
								break;
					}
					
					jResult.put("ManualSelection", serviceState.getIsManualSelection());
				}
				catch (Exception e) { 
					Log.e("mce", LogFormatter.format("[PhoneStateTests] (onServiceStateChanged) failed to sleep current thread " + e));
				}
				
				// These run after the try block, so a JSON object is enqueued even if building it
				// failed partway.
				Enqueue(jResult);
				// The result is just the constant "done"; the state itself goes out only through
				// Enqueue.
				EnqueueResult("done");
				((TelephonyManager) m_ctxContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
	        }
	    }
	}
	
	
	public class SignalStrengthTest extends TestObject {
		public SignalStrengthTest(short usTestIndex, int nDemiseTime, Context ctxContext, Promise prmContinued, Object... pArgs) {
			super(usTestIndex, nDemiseTime, ctxContext, prmContinued, pArgs);
		}
		
		TelephonyManager m_telephonyMgr = null;
		
		@Override
		public boolean Execute(Object... pArgs) {
			Log.e("mce", LogFormatter.format("[SignalStrength] Executing"));
			// Posted to the main looper with no delay, so the listener's callbacks arrive on the
			// main thread.
			new Handler(m_ctxContext.getMainLooper()).post(new Runnable() {
				@Override
	            public void run() {
					Log.e("mce", LogFormatter.format("[SignalStrength]  run()"));
		            TelephonyManager Telephony = (TelephonyManager)m_ctxContext.getSystemService(Context.TELEPHONY_SERVICE);
		            Log.e("mce", LogFormatter.format("[SignalStrength]  Got TelephonyManager Service"));
		            Telephony.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		            Log.e("mce", LogFormatter.format("[SignalStrength]  After TelephonyManager.listen(new SignalStrengthListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);"));
	            }
	        });
			
			return true;
		}
		
		/**
		 * Reports the signal strength in dBm once, then stops listening.
		 */
		public class SignalStrengthListener extends PhoneStateListener {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) { 
				super.onSignalStrengthsChanged(signalStrength); 
				JSONObject jResult = new JSONObject();
				Log.e("mce", LogFormatter.format("[SignalStrength]  in onSignalStrengthsChanged"));
				try { 
					if (signalStrength.isGsm()) {
						Log.e("mce", LogFormatter.format("[SignalStrength] GSM!"));
						// 99 is the platform's value for an unknown GSM reading, so it is reported
						// as text and not converted.
						if (signalStrength.getGsmSignalStrength() == 99) {
							jResult.put("Strength", "unknown");
						} 
						else {
							// Converts the GSM reading to dBm: a value of 20 gives 20 * 2 - 113 =
							// -73 dBm, and the range 0 to 31 maps to -113 to -51 dBm.
							jResult.put("Strength", signalStrength.getGsmSignalStrength() * 2 - 113);
						}
					} 
					else {
						Log.e("mce", LogFormatter.format("[SignalStrength] Not GSM!"));
						// Non-GSM networks report the CDMA value, which is already in dBm, without
						// conversion.
						jResult.put("Strength", signalStrength.getCdmaDbm());
					}
					Log.e("mce", LogFormatter.format("[SignalStrength] Enquing resul done"));
					// The result is either a dBm integer or the string "unknown". Unregistering
					// comes after it, so an exception thrown before this point skips both the
					// result and the unregister.
					EnqueueResult(jResult.get("Strength"));
					((TelephonyManager)m_ctxContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
				}
				catch (Exception e) {
					Log.e("mce", LogFormatter.format("[SignalStrength] Exception: " + e));
				}
	        } 
	    } 
	}
}
