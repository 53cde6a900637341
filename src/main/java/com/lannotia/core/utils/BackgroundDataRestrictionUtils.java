/*
 * Reads and sets the device-wide background data restriction through the platform network policy
 * service, reached via a lazily created singleton. The first call to either public method builds
 * that instance, which looks up the service binder, builds a mobile template from the active
 * subscriber id and has a policy editor read policies for this package.
 */
package com.lannotia.core.utils;

import android.content.Context;
import android.net.INetworkPolicyManager;
import android.net.NetworkTemplate;
import android.os.ServiceManager;
import android.util.Log;

import com.lannotia.core.logger.ApLog;

public class BackgroundDataRestrictionUtils {
	private static BackgroundDataRestrictionUtils instance = null;
	private INetworkPolicyManager mPolicyService = null;
	private NetworkPolicyEditor mPolicyEditor = null;
	private NetworkTemplate mTemplate = null;
	Context mContext = null;

	private BackgroundDataRestrictionUtils(Context context) {
		mContext = context;
		mPolicyService = INetworkPolicyManager.Stub
				.asInterface(ServiceManager.getService("netpolicy"));
		mTemplate = NetworkTemplate
				.buildTemplateMobileAll(getActiveSubscriberId(mContext));
		mPolicyEditor = new NetworkPolicyEditor(mPolicyService);
		mPolicyEditor.read(context.getPackageName());

	}

	/**
	 * Only the context passed on the first call is kept; contexts given to later calls are
	 * ignored.
	 */
	private static BackgroundDataRestrictionUtils get(Context context) {
		if (instance == null) {
			instance = new BackgroundDataRestrictionUtils(context);
		}

		return instance;
	}

	private static String getActiveSubscriberId(Context context) {
		return TelephonyUtils.getSubscriberId(context);
	}

	public static boolean isRestrictedBackGroundDataEnabled(Context context) {
		boolean backGroundDataRestrictStatus = false;
		// Any failure, including one while building the instance, is logged and leaves the result
		// false.
		try {
			backGroundDataRestrictStatus = get(context).mPolicyService
					.getRestrictBackground();
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}

		return backGroundDataRestrictStatus;
	}

	public static void setRestrictedBackgroundDataEnabled(Context context,
			boolean enabled) {
		Log.d("", "setRestrictBackground()");
		// Failures are logged and swallowed, so the caller gets no sign that the setting was not
		// applied.
		try {
			get(context).mPolicyService.setRestrictBackground(enabled);
		} catch (Exception e) {
			ApLog.printStackTrace(e);
		}
	}

}
