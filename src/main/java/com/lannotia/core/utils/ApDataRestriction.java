package com.lannotia.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkTemplate;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.lannotia.core.logger.ApLog;

/**
 * ApDataRestriction set the Data usage Limit for android device.
 * 
 * Requires the MANAGE_NETWORK_POLICY permission.
 */
public class ApDataRestriction {
	private static ApDataRestriction _instance = null;

	private INetworkPolicyManager mPolicyService = null;
	private NetworkPolicyEditor mPolicyEditor = null;
	private NetworkTemplate mTemplate = null;
	Context mContext = null;
	SharedPreferences preferences = null;
	
	//preference
	private static final String PREFERENCE = "initialize";
	
	/**
	 * Without MANAGE_NETWORK_POLICY the service, template and editor stay null;
	 * setNetworkRestriction then fails and returns false, and isNetworkRestrictionSet returns
	 * false.
	 */
	private ApDataRestriction(Context context) 
	{
		mContext = context;
		preferences = mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
		if (mContext.getPackageManager().checkPermission("android.permission.MANAGE_NETWORK_POLICY", mContext.getPackageName()) 
				== PackageManager.PERMISSION_GRANTED) 
		{
			mContext = context;
			mPolicyService = INetworkPolicyManager.Stub.asInterface(ServiceManager.getService("netpolicy"));
			// Limits below apply to this template: all mobile networks of the active subscriber.
			mTemplate = NetworkTemplate.buildTemplateMobileAll(getActiveSubscriberId(mContext));
			mPolicyEditor = new NetworkPolicyEditor(mPolicyService);
			
			// Read current policies
			mPolicyEditor.read(context.getPackageName());
		}
	}

	/**
	 * Get singleton instance of DataRestriction
	 * 
	 * @param context
	 * @return DataRestriction
	 */
	public static ApDataRestriction get(Context context) 
	{
		// The first context passed is kept for the life of the process.
		if (_instance == null)
			_instance = new ApDataRestriction(context);
		return _instance;
	}

	/**
	 * 
	 * @param limitBytes
	 *            : The limit for the same number of bytes to a data set,
	 *            -1 = no limit
	 * @param restrict
	 *            : restricted data limit with default data if true and
	 *            unrestrict data limit if false and background data
	 *            unrestricted
	 * @return boolean : true on success
	 */
	public boolean setNetworkRestriction(long limitBytes, boolean restrict) 
	{
		// Sets the limit before the background flag. Returns true once the limit is set; a failure
		// to change the background flag is only logged.
		boolean retVal = false;
		try {
			setPolicyLimitBytes(limitBytes);
			setRestrictBackground(restrict);
			retVal = true;
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
		return retVal;
	}

	/**
	 * 
	 * @return : The default data limit set, -1 = no limit
	 */
	public long getNetworkLimitBytes() {
		return mPolicyEditor.getPolicyLimitBytes(mTemplate);
	}

	/**
	 * 
	 * @param limitBytes
	 *            : The limit for the same number of bytes to a data
	 *            set, -1 = no limit
	 */
	public void setNetworkLimitBytes(long limitBytes) {
		setPolicyLimitBytes(limitBytes);
	}

	/**
	 * 
	 * @return : true if background data limits are restricted for the data
	 *         set, default is false.
	 */
	public boolean isNetworkRestrictionSet() {
		boolean retVal = false;
		try {
			retVal = getRestrictBackground();
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
		return retVal;
	}


	/**
	 * Get the current subscriberId (Subscriber identity, i.e IMSI for GSM and
	 * MEID or ESN for CDMA)
	 * 
	 * @param context
	 * @return String : subscriberId
	 */
	private static String getActiveSubscriberId(Context context) {
		return TelephonyUtils.getSubscriberId(context);
	}

	/**
	 * Set the limit for the same number of bytes to a data set
	 * 
	 * @param limitBytes
	 *            bytes per data set max number, -1 = no limit
	 */
	private void setPolicyLimitBytes(long limitBytes) {
		Log.d("", "setPolicyLimitBytes()");
		mPolicyEditor.setPolicyLimitBytes(mTemplate, limitBytes);
	}

	/**
	 * Check if background restriction is set
	 * 
	 * @return true : if the data set has background restriction
	 */
	private boolean getRestrictBackground() {
		boolean restricted = false;
		try {
			if (mPolicyService != null)
				restricted = mPolicyService.getRestrictBackground();
		} catch (RemoteException e) 
		{
			ApLog.printStackTrace(e);
		}

		return restricted;
	}

	/**
	 * Set the background data restricted for a data set
	 * 
	 * @param restrictBackground
	 *            true to restrict background data, false to allow it
	 */
	private void setRestrictBackground(boolean restrictBackground) {
		Log.d("", "setRestrictBackground()");
		
		try 
		{
			mPolicyService.setRestrictBackground(restrictBackground);
		} 
		catch (Exception e) 
		{
			ApLog.printStackTrace(e);
		}
		
	}

	/**
	 * If background data is restricted, saves the current limit with state true, then lifts both
	 * (no limit, unrestricted). The snapshot is stored only when the limit was lifted (a failure to
	 * lift the background flag is only logged), and one already stored is kept, so a later call
	 * that finds the flag still set does not overwrite the saved limit with the lifted one.
	 */
	public void checkAndUpdate() {
		if (getRestrictBackground()) {
			long mBytes = getNetworkLimitBytes();
			DataRestrictionTemplate dataRestriction = new DataRestrictionTemplate(mBytes, true);
			if (setNetworkRestriction(-1, false) && !isDataRestrictionModified()) {
				setDataRestrictionModified(dataRestriction);
			}
		}
	}

	/**
	 * Restores the saved limit and state; the saved values are cleared only after a successful
	 * restore, so a failed one is tried again on the next call.
	 */
	public void checkAndRevert() {
		if (isDataRestrictionModified()) {
			DataRestrictionTemplate previousDataRestriction = getDataRestrictionModified();
			if (previousDataRestriction != null) {
				if (setNetworkRestriction(previousDataRestriction.byteLimit, previousDataRestriction.restrictionState)) {
					clearDataRestrictionPreference();
				}
			}
		}
	}

	private boolean isDataRestrictionModified() {
		boolean retVal = false;
		try {
			
			retVal = preferences.getBoolean("dataRestriction", false);
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
		return retVal;
	}

	private void setDataRestrictionModified(DataRestrictionTemplate dataRestriction) {
		try {
			
			preferences.edit()
			.putBoolean("dataRestriction", true)
			.putLong("byteLimit", dataRestriction.byteLimit)
			.putBoolean("restrictionState", dataRestriction.restrictionState)
			.commit();
		} catch (Exception ex) {
			ApLog.printStackTrace(ex);
		}
	}

	private DataRestrictionTemplate getDataRestrictionModified() {
		DataRestrictionTemplate retVal = null;
		try 
		{
			// Missing keys give no limit (-1) and no restriction.
			long byteLimit = preferences.getLong("byteLimit", -1);
			boolean restrictionState = preferences.getBoolean("restrictionState", false);
			retVal = new DataRestrictionTemplate(byteLimit, restrictionState);
		} 
		catch (Exception ex) 
		{
			ApLog.printStackTrace(ex);
		}
		return retVal;
	}

	private void clearDataRestrictionPreference() 
	{
		try {
			// Clears every key in the preference file, not only the three written by
			// setDataRestrictionModified.
			preferences.edit().clear().commit();
		} 
		catch (Exception ex) 
		{
			ApLog.printStackTrace(ex);
		}
	}

	/**
	 * Snapshot of a limit and background state, saved and restored across calls.
	 */
	class DataRestrictionTemplate 
	{
		public long byteLimit= -1;
		public boolean restrictionState = false;

		DataRestrictionTemplate(long bytes, boolean restriction) 
		{
			byteLimit = bytes;
			restrictionState = restriction;
		}
	}
}
