/*
 * Queries alerts and sends alert feedback through a self-care service client that is identified by
 * the device IMEI and subscriber ID. Each call first builds those two IDs, then creates the client
 * from them on first use and reuses it. GetAlerts reports whether each requested alert is
 * triggered. For the second requested ID it also sums an abnormal-shutdown count from
 * fault-signature parameters, which ShutDownCount returns later. Application debug modes can force
 * the first or second result to true. Exceptions are caught, so failures show up as false results
 * or an unchanged count.
 */
package com.lannotia.smartcare.iqi;

import android.content.Context;

import com.lannotia.core.utils.DeviceId;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.sandy.sandbag.BooleanResult;
import com.lannotia.sandy.sandbag.iqi.IIqi;
import com.lannotia.smartcare.sandra.ValetApplication;
import com.lanvera.selfcare.api.Alert;
import com.lanvera.selfcare.api.AlertFeedback;
import com.lanvera.selfcare.api.FaultSignature;
import com.lanvera.selfcare.api.GetAlertsRequest;
import com.lanvera.selfcare.api.SelfCareService;
import com.lanvera.selfcare.api.SelfCareServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements {@link IIqi} on top of the Carrier IQ self-care service.
 */
public class Iqi  implements
		IIqi {
	/**
	 * Sum from the last parse that found the signature. It starts at 0 and is unchanged when no
	 * signature with the given ID is found.
	 */
	private int abnrmshtdown;
	private Context context;

	public static final String NOT_AVAILABLE = "Not Available";

	/**
	 * Created by the first call that has both IDs, then reused by GetAlerts and AlertFeedback.
	 */
	private SelfCareService selfCareService;

	public Iqi(Context con) {
		context = con;
	}

	/**
	 * This Method can be used to get alerts with alert id.
	 * @param alertId
	 * @return Boolean Value.
	 */
	@Override
	public BooleanResult GetAlerts(String alertId) {
		BooleanResult rslt = new BooleanResult();
		rslt.value = false;		
		String[] devData = GetDeviceInfo();		
		if (devData[0].length() > 0 && devData[1].length() > 0) {			
			// The one-element array never reaches index 1, so this path does not update the
			// shutdown count. fsig and key are passed empty.
			String[] alrtId = new String[1];
			alrtId[0] = alertId;
			boolean[] boolVal = GetAlerts(alrtId,"","");
			rslt.value = boolVal[0];
		}
		// Battery debug mode forces true even when the device IDs are missing.
		if(ValetApplication.getInstance().getBatteryDebugMode())
		{
			rslt.value = true;			
		}			
		return rslt;
	}
	
	/**
	 * This Method can be used to get alerts with Alert IDs.
	 * @param an array of Alert Id.
	 * @return: returns Boolean value.
	 */
	@Override
	public boolean[] GetAlerts(String[] alertId, String fsig, String key) {		
		// Entries default to false, so alerts that are not found and failed fetches both report
		// false.
		boolean[] alertFlag = new boolean[alertId.length];		
		try {			
			String[] devData = GetDeviceInfo();			
			// Both IDs must be non-empty, otherwise no service call is made.
			if (devData[0].length() > 0 && devData[1].length() > 0) {
				
				if(selfCareService == null)
					this.selfCareService =
					SelfCareServiceFactory.getInstance("DeviceHelp", devData[0],devData[1]);
				
				GetAlertsRequest get_request= new GetAlertsRequest();
				// Untriggered alerts are requested too, so an alert that exists but has not fired
				// is found and reported with its isTriggered value.
				get_request.setReturnUntriggered(true);
				List<Alert> sl = null;
				// A failed fetch leaves sl null, and matching is skipped.
				try {
					sl = this.selfCareService.getAlerts(get_request);
				} catch (Exception ex) {
					sl = null;
				}
				if (sl != null) {					
					// For each requested ID, the first alert whose ID matches ignoring case sets
					// that entry.
					for(int i=0; i< alertId.length; i++)
					{
						for (ListIterator<Alert> it = sl.listIterator(); it.hasNext();) {
							Alert sigAlt = it.next();
							if (sigAlt.getId().equalsIgnoreCase(alertId[i])) {
								alertFlag[i] = sigAlt.isTriggered();
								// Only the alert at index 1 feeds the shutdown count, from its
								// fault signatures with the given fsig and key.
								if(i==1)
								{
									RebootAlertshtdowncount(sigAlt.getFaultSignatures(),fsig,key);
								}
								break;
							}							
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		// These overrides apply after the service result, including when the service call failed.
		if(ValetApplication.getInstance().getBatteryDebugMode())
		{
			alertFlag[0] = true;
		}
		
		if(ValetApplication.getInstance().getOsDebugMode() && alertFlag.length > 1)
		{
			alertFlag[1] = true;
		}
		
		return alertFlag;
	}

	/**
	 * Finds the first signature whose ID matches fsig ignoring case, reads its parameter named
	 * key, and sums a value such as "{a=1,b=2}" into abnrmshtdown: 1 + 2 = 3.
	 */
	private void RebootAlertshtdowncount(List<FaultSignature> signatures, String fsig, String key) {		
		try
		{
		if (signatures != null ) {
			FaultSignature signature;
			String[] tokens = null;
			for (ListIterator<FaultSignature> it = signatures.listIterator(); it.hasNext();) {
				signature = it.next();
				if (signature.getID().equalsIgnoreCase(fsig)) {
					Map<String, Object> params = new HashMap<>();
					params = signature.getParams();
					Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
					tokens = new String[params.size()];
					while (iterator.hasNext()) {
						Entry<String, Object> paramPairs = iterator.next();
						if(paramPairs.getKey().equalsIgnoreCase(key))
						{
							if ((paramPairs.getValue() instanceof String))
							{
								// value looks like "{a=1,b=2}": strip the braces and split the pairs
								String value = (String)paramPairs.getValue();
								value = value.substring(1, value.length() - 1);
								tokens = value.split(",");
							}else if (!(paramPairs.getValue() instanceof Class)) {
								// This exception goes to the outer catch before the reset, so the
								// count keeps its previous value.
								throw new IllegalStateException("Expecting either String or Class as entry value");
							}
						}
					}
					break;
				}
				continue;
			}
			// If the signature is found but has no key parameter, tokens is an array of nulls of
			// the parameter count. Splitting the first null then throws after the reset, so the
			// count ends at 0; with no parameters the count is also 0.
			if(tokens != null)
			{
				abnrmshtdown = 0;
				for(int i=0;i<tokens.length; i++)
				{
					// Each token needs "=" followed by an integer. A token such as "a" or "a=x"
					// throws, and the catch keeps whatever partial sum was already added.
					String[] valueString = tokens[i].split("=");
					String value = valueString[1];					
					int no = Integer.valueOf(value);
					abnrmshtdown += no;
				}
			}
		}					
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This Method can be used to get number of abnormal shutdown
	 * @return: returns number of abnormal shutdown
	 */
	@Override
	public int ShutDownCount()
	{
		return abnrmshtdown;
	}

	/**
	 * This Method can be used to Send alert feedback details.
	 * @param: 3 parameters(array, Boolean, Boolean)
	 * @return: Boolean Value.
	 */
	@Override
	public BooleanResult AlertFeedback(String[] workFlowAndChnageMade, boolean alertActedUpon, boolean enteredWorkFlow) {
		BooleanResult rslt = new BooleanResult();
		rslt.value = false;
		String[] devData = GetDeviceInfo();
		try {
			if (devData[0].length() > 0 && devData[1].length() > 0) {				
				if(selfCareService == null){					
					this.selfCareService =
					SelfCareServiceFactory.getInstance("DeviceHelp",devData[0],devData[1]);
				}
				AlertFeedback aLFdbk = new AlertFeedback();
				// The array order is alert ID, workflow triggered, change made. With fewer than
				// three entries the call throws inside the try and nothing is sent.
				aLFdbk.setAlertId(workFlowAndChnageMade[0]);
				aLFdbk.setAlertActedUpon(alertActedUpon);
				aLFdbk.setWorkFlowTriggered(workFlowAndChnageMade[1]);
				aLFdbk.setChangeMade(workFlowAndChnageMade[2]);
				this.selfCareService.sendAlertFeedback(aLFdbk);
			}
		} catch (Exception ex) {			
		}
		return rslt;
	}
	/**
	 * Returns the IMEI with "imei:" removed and the subscriber ID, using "" for either when it is
	 * unavailable; for example "imei:123" becomes "123". A device ID without "imei" becomes "".
	 */
	private String[] GetDeviceInfo() {
		String[] devInfo = new String[2];
		String deviceId = DeviceId.getUniqueDeviceId(context);
		if (deviceId != null && deviceId.indexOf("imei") >= 0) {
			deviceId = deviceId.replace("imei:", "");
		} else {
			deviceId = "";
		}

		String subscriberId = TelephonyUtils.getSubscriberId(context);

		// A null subscriber ID, or the "Not Available" marker in any case, becomes "", which
		// callers treat as missing.
		if (subscriberId == null || subscriberId.equalsIgnoreCase(NOT_AVAILABLE)) {
			subscriberId = "";
		}

		devInfo[0] = deviceId;
		devInfo[1] = subscriberId;
		return devInfo;
	}
}
