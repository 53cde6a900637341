/*
 * Collects the serving GSM or LTE cell identity into a CellIdInfoData and returns it as
 * GZip-compressed JSON in UTF16LE. Operator fields come from TelephonyUtils in every case; the
 * cell ID, area code and scrambling or physical cell code are read from the TelephonyManager only
 * when both coarse and fine location permissions are granted. On newer platforms the registered
 * cell list is searched, otherwise the older cell location is used, mirroring BaseStationInfo but
 * without its SecurityException handling.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.ran;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.diagnostics.modules.data.CellIdInfoData;
import com.lannotia.tools.IToolService;

/**
 * GSM cell information.
 */
public class CellIdInfo extends GetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public CellIdInfo(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception 
    {
        final CellIdInfoData data = new CellIdInfoData();
        data.operator = TelephonyUtils.getNetworkOperator(mContext);
        data.operatorName = TelephonyUtils.getNetworkOperatorName(mContext);
        data.countryIsoCode = TelephonyUtils.getNetworkCountryIso(mContext);
        data.mcc = TelephonyUtils.getNetworkMcc(mContext);
        data.mnc = TelephonyUtils.getNetworkMnc(mContext);
        
        // Both permissions are required; if either is missing the cell fields keep their defaults
        // and only operator data is returned.
        if (AppUtils.checkCoarseLocationPermission(mContext) && AppUtils.checkFineLocationPermission(mContext))
        {
            final TelephonyManager tManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // JELLY_BEAN is API 16, so the cell list needs API 17 or later; a null list also falls
            // back to getCellLocation.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) && (tManager.getAllCellInfo() != null))
            {
                for (final CellInfo cellInfo : tManager.getAllCellInfo())
                {
                    // The first registered GSM or LTE cell wins; registered cells of other types
                    // are skipped and the loop continues to the next entry.
                    if (cellInfo.isRegistered())
                    {
                        if (cellInfo instanceof CellInfoGsm)
                        {
                            data.cellId = ((CellInfoGsm)cellInfo).getCellIdentity().getCid();
                            data.lac = ((CellInfoGsm)cellInfo).getCellIdentity().getLac();
                            data.psc = ((CellInfoGsm)cellInfo).getCellIdentity().getPsc();
                            break;
                        }
                        else if (cellInfo instanceof CellInfoLte)
                        {
                            // For LTE the same three fields are reused: the cell identity goes in
                            // cellId, the tracking area code in lac and the physical cell ID in
                            // psc.
                            data.cellId = ((CellInfoLte)cellInfo).getCellIdentity().getCi();
                            data.lac = ((CellInfoLte)cellInfo).getCellIdentity().getTac();
                            data.psc = ((CellInfoLte)cellInfo).getCellIdentity().getPci();
                            break;
                        }
                    }
                }
            }
            else
            {
                final CellLocation cellLocation = tManager.getCellLocation();
                // Only a GsmCellLocation fills the fields; other location types, or null, leave
                // them unset.
                if (cellLocation instanceof GsmCellLocation)
                {
                    data.cellId = ((GsmCellLocation)cellLocation).getCid();
                    data.lac = ((GsmCellLocation)cellLocation).getLac();
                    data.psc = ((GsmCellLocation)cellLocation).getPsc();
                }
            }
        }

        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.JSON);
        dataRecord.setData(CellIdInfoData.class, data);
        return dataRecord;
    }
}
