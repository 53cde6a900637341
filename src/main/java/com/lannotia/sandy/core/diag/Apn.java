/*
 * Implements the IApn operations by reading and writing device nodes under /dev/radio/baseband/apn
 * through the inherited get, set, exec and getAttributes calls. Incoming ApnSettings or
 * MmsSettings are copied field by field into an ApnInfoData payload. Records read back are copied
 * into ApnRecordResult, with the numeric id turned into text. The list node supplies the ids that
 * the set-current and update code scan before acting. Each method returns a result whose status
 * comes from the device call, or Failure when a caught exception or an unmatched id ends the
 * attempt.
 */
package com.lannotia.sandy.core.diag;

import com.lannotia.core.helpers.Reference;
import com.lannotia.core.logger.ApLog;
import com.lannotia.diagnostics.modules.data.ApnInfoData;
import com.lannotia.messages.datatype.INT_16;
import com.lannotia.messages.datatype.INT_32;
import com.lannotia.sandy.core.DiagnosticsController;
import com.lannotia.sandy.sandbag.ExecutionStatusCodes;
import com.lannotia.sandy.sandbag.KeyValueArrayResult;
import com.lannotia.sandy.sandbag.KeyValuePair;
import com.lannotia.sandy.sandbag.NumericResult;
import com.lannotia.sandy.sandbag.SResultValue;
import com.lannotia.sandy.sandbag.diag.ApnRecordResult;
import com.lannotia.sandy.sandbag.diag.ApnSettings;
import com.lannotia.sandy.sandbag.diag.IApn;
import com.lannotia.sandy.sandbag.diag.MmsSettings;
import com.lannotia.sandy.sandbag.string;

public class Apn extends DiagInternals implements IApn
{
    protected Apn(DiagnosticsController controller)
    {
        super(controller);
    }

    /**
     * Each id from the list node is used as both key and value. Status is Ok even when the list
     * comes back null, in which case the array stays empty.
     */
    @Override
    public KeyValueArrayResult getAllCurrentApnAsKeyValueArray()
    {
        KeyValueArrayResult result = new KeyValueArrayResult();

        String[] list = getAttributes("/dev/radio/baseband/apn/list");
        if( list != null)
        {
            for (String value : list)
                result.value.add(new KeyValuePair(value, value));
        }
        result.status = ExecutionStatusCodes.Ok;

        return result;
    }

    /**
     * The id text is inserted into that record's info path. Status is whatever get returns, and
     * fields are copied only if the Reference still holds data afterwards. An exception sets
     * Failure without logging.
     */
    @Override
    public ApnRecordResult getApnRecord(string id)
    {
        ApnRecordResult result = new ApnRecordResult();

        try
        {
            Reference<ApnInfoData> apnInfo = new Reference<>(new ApnInfoData());
            result.status = get(String.format("/dev/radio/baseband/apn/list/%s/info",id), apnInfo);
            if(apnInfo.get() != null)
            {
                result.value.apn.value = apnInfo.get().apn;
                result.value.authType = apnInfo.get().authType;
                result.value.bearer = apnInfo.get().bearer;
                result.value.carrierEnabled = apnInfo.get().carrierEnabled;
                result.value.current = apnInfo.get().current;
                // ApnInfoData holds the id as a number, so it is converted to text for the result.
                result.value.id.value = String.valueOf(apnInfo.get().id);
                result.value.mcc.value = apnInfo.get().mcc;
                result.value.mmsc.value = apnInfo.get().mmsc;
                result.value.mmsPort.value = apnInfo.get().mmsPort;
                result.value.mmsProxy.value = apnInfo.get().mmsProxy;
                result.value.mnc.value = apnInfo.get().mnc;
                result.value.name.value = apnInfo.get().name;
                result.value.drowssap.value = apnInfo.get().drowssap;
                result.value.port.value = apnInfo.get().port;
                result.value.protocol.value = apnInfo.get().protocol;
                result.value.proxy.value = apnInfo.get().proxy;
                result.value.roamingProtocol.value = apnInfo.get().roamingProtocol;
                result.value.server.value = apnInfo.get().server;
                result.value.type.value = apnInfo.get().type;
                result.value.user.value = apnInfo.get().user;
            }
        }
        catch (Exception e)
        {
            result.status = ExecutionStatusCodes.Failure;
        }

        return result;
    }

    /**
     * Same mapping as getApnRecord, but it reads the current node instead of a listed record, and
     * it logs any exception before reporting Failure.
     */
    @Override
    public ApnRecordResult getPreferredApnRecord()
    {
        ApnRecordResult result = new ApnRecordResult();

        try
        {
            Reference<ApnInfoData> apnInfo = new Reference<>(new ApnInfoData());
            result.status = get("/dev/radio/baseband/apn/current", apnInfo);
            if(apnInfo.get() != null)
            {
                result.value.apn.value = apnInfo.get().apn;
                result.value.authType = apnInfo.get().authType;
                result.value.bearer = apnInfo.get().bearer;
                result.value.carrierEnabled = apnInfo.get().carrierEnabled;
                result.value.current = apnInfo.get().current;
                result.value.id.value = String.valueOf(apnInfo.get().id);
                result.value.mcc.value = apnInfo.get().mcc;
                result.value.mmsc.value = apnInfo.get().mmsc;
                result.value.mmsPort.value = apnInfo.get().mmsPort;
                result.value.mmsProxy.value = apnInfo.get().mmsProxy;
                result.value.mnc.value = apnInfo.get().mnc;
                result.value.name.value = apnInfo.get().name;
                result.value.drowssap.value = apnInfo.get().drowssap;
                result.value.port.value = apnInfo.get().port;
                result.value.protocol.value = apnInfo.get().protocol;
                result.value.proxy.value = apnInfo.get().proxy;
                result.value.roamingProtocol.value = apnInfo.get().roamingProtocol;
                result.value.server.value = apnInfo.get().server;
                result.value.type.value = apnInfo.get().type;
                result.value.user.value = apnInfo.get().user;
            }
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
            result.status = ExecutionStatusCodes.Failure;
        }

        return result;
    }

    /**
     * Before the optional text fields are parsed, the payload defaults to carrierEnabled false,
     * current 1, authType 0 and id 0.
     */
    @Override
    public NumericResult addApnRecord(ApnSettings apn)
    {
        NumericResult result = new NumericResult();

        ApnInfoData apnInfoData = new ApnInfoData();
        apnInfoData.apn = apn.apn.value;
        apnInfoData.carrierEnabled = false;
        apnInfoData.current = 1;
        apnInfoData.authType = 0;
        apnInfoData.id = 0;
        // The four parses share one try block, so the first bad value stops the rest. With current
        // "x" and authtype "2", authType stays 0 and id stays 0, and the add still goes ahead
        // after the error is logged.
        try
        {
            if(apn.carrier_enabled != null && apn.carrier_enabled.value.length() > 0)
                apnInfoData.carrierEnabled = Boolean.parseBoolean(apn.carrier_enabled.value);

            if(apn.current != null && apn.current.value.length() > 0)
                apnInfoData.current = Integer.parseInt(apn.current.value);

            if(apn.authtype != null && apn.authtype.value.length() > 0)
                apnInfoData.authType = Integer.parseInt(apn.authtype.value);

            if(apn.id != null && apn.id.value.length() > 0)
                apnInfoData.id = Integer.parseInt(apn.id.value);
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
        }

        // These wrapper objects are dereferenced directly, so each must be non-null; only the four
        // parsed fields above are null-checked.
        apnInfoData.drowssap = apn.drowssap.value;
        apnInfoData.port = apn.port.value;
        apnInfoData.proxy = apn.proxy.value;
        apnInfoData.server = apn.server.value;
        apnInfoData.type = apn.type.value;
        apnInfoData.user = apn.user.value;

        apnInfoData.mcc = apn.mcc.value;
        apnInfoData.mnc = apn.mnc.value;
        apnInfoData.name = apn.name.value;

        apnInfoData.numeric = apn.numeric.value;
        apnInfoData.mmsc = apn.mmsc.value;
        apnInfoData.mmsPort = apn.mmsport.value;
        apnInfoData.mmsProxy = apn.mmsproxy.value;

        apnInfoData.protocol = apn.protocol.value;
        apnInfoData.roamingProtocol = apn.roaming_protocol.value;

        try
        {
            Reference<INT_32> addedId = new Reference<>(new INT_32());
            // The add node replies with the new record id as an INT_32, which is stored as a
            // double in the NumericResult.
            result.status = exec("/dev/radio/baseband/apn/add", apnInfoData, addedId, 20000);
            if (addedId.get() != null)
                result.value = (double) addedId.get().getData().intValue();
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
            result.status =  ExecutionStatusCodes.Failure;
        }

        return result;
    }

    /**
     * Makes an existing record current. A non-numeric id is logged and replaced by 0 in the
     * payload, but the loop below still compares the raw id text.
     */
    @Override
    public SResultValue setPrefferedAPN(ApnSettings apn)
    {
        SResultValue result = new SResultValue();

        ApnInfoData apnInfoData = new ApnInfoData();
        apnInfoData.apn = apn.apn.value;
        try
        {
            apnInfoData.id = Integer.parseInt(apn.id.value);
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
            apnInfoData.id = 0;
        }

        apnInfoData.drowssap = apn.drowssap.value;
        apnInfoData.port = apn.port.value;
        apnInfoData.proxy = apn.proxy.value;
        apnInfoData.server = apn.server.value;
        apnInfoData.type = apn.type.value;
        apnInfoData.user = apn.user.value;

        String[] apnlist = getAttributes("/dev/radio/baseband/apn/list", 20000);

        boolean apnFound = false;
        // Each listed id is first compared with the requested id, ignoring case. A match runs
        // set-current without a payload and ends the search.
        for(String apnid : apnlist)
        {
            //Check if the current APN is existing. if it is, set it to be preferred APN
            if(apnid.equalsIgnoreCase(apn.id.value))
            {
                result.status = exec(String.format("/dev/radio/baseband/apn/list/%s/set-current", apn.id.value));
                apnFound = true;
                break;
            }

            // An id of "-1" asks for a lookup by content. Each listed record's info is fetched and
            // compared on apn, mmsc, mmsProxy, server and proxy. For example, with list 3 and 7
            // where record 7 matches and set-current returns Accepted, the caller's apn.id.value
            // becomes "7" and the loop stops.
            if(apn.id.value.equals("-1"))
            {
                // Set the apnid based on following criteria
                //  -- Apn string must be same and
                //  -- MMSC are same
                //  -- MMSC proxy are same
                //  -- proxy and serverNames are same
                try
                {
                    Reference<ApnInfoData> cirrentApnInfo = new Reference<>(new ApnInfoData());
                    result.status = get(String.format("/dev/radio/baseband/apn/list/%s/info", apnid), cirrentApnInfo);
                    if(cirrentApnInfo.get() != null)
                    {
                        if(cirrentApnInfo.get().apn.equals(apn.apn.value) &&
                                cirrentApnInfo.get().mmsc.equals(apn.mmsc.value) &&
                                cirrentApnInfo.get().mmsProxy.equals(apn.mmsproxy.value) &&
                                cirrentApnInfo.get().server.equals(apn.server.value) &&
                                cirrentApnInfo.get().proxy.equals(apn.proxy.value))
                        {
                            // Unlike the direct-id branch, this call sends the payload built
                            // above. A status other than Ok or Accepted lets the loop carry on to
                            // later ids.
                            result.status = exec(String.format("/dev/radio/baseband/apn/list/%s/set-current", apnid), apnInfoData);
                            if(result.status == ExecutionStatusCodes.Ok || result.status == ExecutionStatusCodes.Accepted)
                            {
                                apn.id.value = String.valueOf(apnid);
                                apnFound = true;
                                break;
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failed lookup for one id is only logged, and the scan moves on to the next
                    // id.
                    ApLog.printStackTrace(ex);
                }
            }
        }

        // If no record was made current, any status left from an earlier get or exec is
        // overwritten, so the caller sees Failure.
        if(apnFound == false)
            result.status = ExecutionStatusCodes.Failure;

        return result;
    }

    /**
     * Builds the same payload with the same defaults as addApnRecord. Here, however, any parse
     * error returns Failure before the device is touched.
     */
    @Override
    public SResultValue updateApn(ApnSettings apn)
    {
        SResultValue result = new SResultValue();

        ApnInfoData apnInfoData = new ApnInfoData();
        apnInfoData.apn = apn.apn.value;
        apnInfoData.carrierEnabled = false;
        apnInfoData.current = 1;
        apnInfoData.authType = 0;
        apnInfoData.id = 0;
        try
        {
            if(apn.carrier_enabled != null && apn.carrier_enabled.value.length() > 0)
                apnInfoData.carrierEnabled = Boolean.parseBoolean(apn.carrier_enabled.value);

            if(apn.current != null && apn.current.value.length() > 0)
                apnInfoData.current = Integer.parseInt(apn.current.value);

            if(apn.authtype != null && apn.authtype.value.length() > 0)
                apnInfoData.authType = Integer.parseInt(apn.authtype.value);

            if(apn.id != null && apn.id.value.length() > 0)
                apnInfoData.id = Integer.parseInt(apn.id.value);
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
            result.status = ExecutionStatusCodes.Failure;
            return result;
        }

        apnInfoData.drowssap = apn.drowssap.value;
        apnInfoData.port = apn.port.value;
        apnInfoData.proxy = apn.proxy.value;
        apnInfoData.server = apn.server.value;
        apnInfoData.type = apn.type.value;
        apnInfoData.user = apn.user.value;

        apnInfoData.mcc = apn.mcc.value;
        apnInfoData.mnc = apn.mnc.value;
        apnInfoData.name = apn.name.value;

        apnInfoData.numeric = apn.numeric.value;
        apnInfoData.mmsc = apn.mmsc.value;
        apnInfoData.mmsPort = apn.mmsport.value;
        apnInfoData.mmsProxy = apn.mmsproxy.value;

        apnInfoData.protocol = apn.protocol.value;
        apnInfoData.roamingProtocol = apn.roaming_protocol.value;

        String[] apnlist = getAttributes("/dev/radio/baseband/apn/list");
        boolean apnFound = false;
        // The info node is written only when the requested id appears in the list, matched
        // ignoring case; otherwise the result is Failure.
        for(String apnid : apnlist)
        {
            if(apnid.equalsIgnoreCase(apn.id.value))
            {
                result.status = set(String.format("/dev/radio/baseband/apn/list/%s/info", apn.id.value), apnInfoData);
                apnFound = true;
                break;
            }
        }

        if(apnFound == false)
            result.status = ExecutionStatusCodes.Failure;

        return result;
    }

    /**
     * Only the id and the three MMS fields are set in the payload. The id is parsed outside any
     * try block, so a non-numeric id throws NumberFormatException out of this method.
     */
    @Override
    public SResultValue updateMms(MmsSettings mms)
    {
        SResultValue result = new SResultValue();

        ApnInfoData apnInfoData = new ApnInfoData();
        apnInfoData.id = Integer.parseInt(mms.id.value);
        apnInfoData.mmsc = mms.mmsc.value;
        apnInfoData.mmsPort = mms.mmsPort.value;
        apnInfoData.mmsProxy = mms.mmsProxy.value;

        result.status = set(String.format("/dev/radio/baseband/apn/list/%s/info", mms.id.value), apnInfoData);
        return result;
    }

    /**
     * The id text goes into the delete path as given, and the exec status is returned unchanged.
     */
    @Override
    public SResultValue deleteApn(com.lannotia.sandy.sandbag.string apn)
    {
        SResultValue result = new SResultValue();

        result.status = exec(String.format("/dev/radio/baseband/apn/list/%s/delete", apn.value));

        return result;
    }

    /**
     * Only apn, port, proxy, type, mcc, mnc and name are sent to the exists node, so other
     * settings take no part in the check. The INT_16 reply is read as a short and stored as a
     * double.
     */
    @Override
    public NumericResult isExistingAPN(ApnSettings apn)
    {
        NumericResult result = new NumericResult();

        ApnInfoData apnInfoData = new ApnInfoData();
        apnInfoData.apn = apn.apn.value;
        apnInfoData.port = apn.port.value;
        apnInfoData.proxy = apn.proxy.value;
        apnInfoData.type = apn.type.value;
        apnInfoData.mcc = apn.mcc.value;
        apnInfoData.mnc = apn.mnc.value;
        apnInfoData.name = apn.name.value;

        try
        {
            Reference<INT_16> addedId = new Reference<>(new INT_16());
            result.status = exec("/dev/radio/baseband/apn/exists", apnInfoData, addedId, 20000);

            if (addedId.get() != null)
                result.value = (double) addedId.get().getData().shortValue();
        }
        catch (Exception ex)
        {
            ApLog.printStackTrace(ex);
            result.status =  ExecutionStatusCodes.Failure;
        }

        return result;
    }
}
