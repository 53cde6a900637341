/*
 * Singleton that builds one of each device helper from a Context and hands them out through
 * getters. The constructor creates the connectivity, storage, power, sensor, capability, system
 * and application helpers at once. It then starts a background thread that builds the battery
 * objects. The two battery getters block until that thread ends and return null if either battery
 * object is still missing.
 */
package com.dortatix.framework.services.device.helpers;

import logging.LogFormatter;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.dortatix.framework.services.device.helpers.battery.BatteryInfo;
import com.dortatix.framework.services.device.helpers.battery.PowerUtils;
import com.dortatix.framework.services.device.helpers.connectivity.ConnectivityInfo;
import com.dortatix.framework.services.device.helpers.connectivity.ConnectivitySettings;
import com.dortatix.framework.services.device.helpers.connectivity.ConnectivityUsage;
import com.dortatix.framework.services.device.helpers.sensors.SensorUtils;
import com.dortatix.framework.services.device.helpers.storage.StorageInfo;
import com.dortatix.framework.services.device.helpers.utils.ApplicationUtils;
import com.dortatix.framework.services.device.helpers.utils.DeviceCapabilities;
import com.dortatix.framework.services.device.helpers.utils.SystemUtils;

import java.util.Objects;

public class DeviceUtilites {

	/**
	 * Created on the first getInstance call; the context passed on any later call is ignored.
	 */
	private static DeviceUtilites mInstance = null;

	private BatteryInfo.BatteryUsage mBattUsage;
	private BatteryInfo mBattInfo;
	private Thread mThreadBatteryObjs;

	private ConnectivityInfo mConnInfo;
	private ConnectivitySettings mConnSettings;
	private ConnectivityUsage mConnectivityUsage;
	private PowerUtils mPowerUtils;
	private SensorUtils mSensorUtils;
	private StorageInfo mStorageInfo;
	private DeviceCapabilities mDeviceCapabilities;
	private SystemUtils mSystemUtils;
	private ApplicationUtils mApplicationUtils;
	public Context mContext;

	private DeviceUtilites() {
	}

	public static DeviceUtilites getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceUtilites(context);
		}
		return mInstance;
	}

	private DeviceUtilites(Context context) {
		super();
		try {
			// Looper.prepare throws when the thread already has a looper, and that exception is
			// swallowed so construction goes on either way.
			Looper.prepare();
		} catch (Exception ex) {

		}
		// mContext must be set before InitBatteryUsageObjects, because the battery thread reads
		// it.
		this.mContext = context;
		mConnInfo =  new ConnectivityInfo(mContext);
		mConnSettings = new ConnectivitySettings(mContext);
		mStorageInfo = new StorageInfo(mContext);
		mConnectivityUsage = new ConnectivityUsage(mContext);
		mPowerUtils = new PowerUtils(mContext);
		mSensorUtils = new SensorUtils(mContext);
		mDeviceCapabilities = new DeviceCapabilities();
		mSystemUtils = new SystemUtils();
		mApplicationUtils = new ApplicationUtils();
		InitBatteryUsageObjects();
	}

	/**
	 * Polls every 500 ms until the battery thread ends, then reports whether both battery objects
	 * exist. An interrupt stops the wait early, and the null checks still decide the outcome.
	 */
	private boolean waitForBatteryObjects() {
		try {
			if (Objects.nonNull(mThreadBatteryObjs) && mThreadBatteryObjs.isAlive()) {
				while (mThreadBatteryObjs.isAlive()) {
					Thread.sleep(500);
				}
			}
		} catch (Exception ex) {
		}
		Log.d("mce", LogFormatter.format("[DeviceUtilities] Battery Usage Objects Ready"));
		return Objects.nonNull(mBattInfo) && Objects.nonNull(mBattUsage);
	}

	/**
	 * Builds the battery objects off the calling thread, so the constructor does not wait for
	 * them.
	 */
	public void InitBatteryUsageObjects() {
		// The field is set before the thread starts, so the wait loop sees the thread at once.
		mThreadBatteryObjs = new Thread() {
			public void run() {
				// An existing mBattInfo is reused, so a second call rebuilds only mBattUsage.
				if (Objects.isNull(mBattInfo))
					mBattInfo = new BatteryInfo(mContext);
				// BatteryUsage is an inner class, so it is created through the mBattInfo instance.
				mBattUsage = mBattInfo.new BatteryUsage(0);
			}
		};
		mThreadBatteryObjs.start();
	}

	public ApplicationUtils getApplicationUtils() {
		return mApplicationUtils;
	}

	public BatteryInfo getBatteryInfoUtil() {
		// Blocks the caller until the battery thread finishes.
		return waitForBatteryObjects() ? mBattInfo : null;
	}

	public BatteryInfo.BatteryUsage getBatteryUsageUtil() {
		return waitForBatteryObjects() ? mBattUsage : null;
	}

	public ConnectivitySettings getConnectivitySettingsUtil() {
		return mConnSettings;
	}

	public ConnectivityUsage getConnectivityUsagesUtil() {
		return mConnectivityUsage;
	}

	public ConnectivityInfo getConnectivityUtil() {
		return mConnInfo;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		return mDeviceCapabilities;
	}

	public PowerUtils getPowerUtil() {
		return mPowerUtils;
	}

	public SensorUtils getSensorUtil() {
		return mSensorUtils;
	}

	public StorageInfo getStorageUtil() {
		return mStorageInfo;
	}

	public SystemUtils getSystemUtils() {
		return mSystemUtils;
	}
}
