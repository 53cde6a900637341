/*
 * Collects CDMA base station details into a BaseStationInfoData and returns it as GZip-compressed
 * JSON. Operator name, code, country and MCC/MNC are filled first from TelephonyUtils; the CDMA
 * network, system and base station IDs plus coordinates then come from the TelephonyManager, via
 * the cell info list on newer platforms or the older cell location call otherwise. A
 * SecurityException from those telephony calls is swallowed, so the operator fields are still
 * returned. Only reading is offered, as a GetDMObject.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.ran;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.BaseStationInfoData;
import com.lannotia.tools.IToolService;

/**
 * CDMA base station information.
 */
public class BaseStationInfo extends GetDMObject
    {
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public BaseStationInfo(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception 
    {
        final BaseStationInfoData data = new BaseStationInfoData();
        // Operator fields are filled before any location call so they survive a SecurityException
        // raised below.
        data.operator = TelephonyUtils.getNetworkOperator(mContext);
        data.operatorName = TelephonyUtils.getNetworkOperatorName(mContext);
        data.countryIsoCode = TelephonyUtils.getNetworkCountryIso(mContext);
        data.mcc = TelephonyUtils.getNetworkMcc(mContext);
        data.mnc = TelephonyUtils.getNetworkMnc(mContext);
        
        final TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        try
        {
        // JELLY_BEAN is API 16, so the list path needs API 17 or later; a null list also sends
        // control to the legacy getCellLocation branch.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) && (tManager.getAllCellInfo() != null))
        {
            for (final CellInfo cellInfo : tManager.getAllCellInfo())
            {
                // Only the first registered CDMA cell is used, and the break keeps later entries
                // from overwriting it; unregistered cells and other radio types are ignored.
                if ( cellInfo.isRegistered() && (cellInfo instanceof CellInfoCdma))
                { 
                    final CellInfoCdma cellinfo = (CellInfoCdma)cellInfo;
                    data.networkId = cellinfo.getCellIdentity().getNetworkId();
                    data.systemId = cellinfo.getCellIdentity().getSystemId();
                    data.baseStationId = cellinfo.getCellIdentity().getBasestationId();
                    data.latitude = cellinfo.getCellIdentity().getLatitude();
                    data.longtitude = cellinfo.getCellIdentity().getLongitude();
                    break;
                }
            }
        }
        else
        {
            final CellLocation cdmaCellLocation = tManager.getCellLocation();
            // Only a CdmaCellLocation fills the fields; any other location type, or null, leaves
            // them unset.
            if (cdmaCellLocation instanceof CdmaCellLocation)
            {
                data.networkId = ((CdmaCellLocation)cdmaCellLocation).getNetworkId();
                data.systemId = ((CdmaCellLocation)cdmaCellLocation).getSystemId();
                data.baseStationId = ((CdmaCellLocation)cdmaCellLocation).getBaseStationId();
                data.latitude = ((CdmaCellLocation)cdmaCellLocation).getBaseStationLatitude();
                data.longtitude = ((CdmaCellLocation)cdmaCellLocation).getBaseStationLongitude();
            }
        }
        }
        catch (final SecurityException e)
        {
            // Without location permission the CDMA fields stay at their defaults.
        }

        // This constructor takes no text encoding, unlike CellIdInfo, which declares UTF16LE for
        // its JSON.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        dataRecord.setData(BaseStationInfoData.class, data);
        return dataRecord;
    }

}
