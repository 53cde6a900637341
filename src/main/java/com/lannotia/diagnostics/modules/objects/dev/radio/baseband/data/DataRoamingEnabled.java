/*
 * Reads and writes the data roaming setting as a one-byte UINT_8 flag. getDetail answers from
 * MobileDataUtils.isDataRoamingEnabled with no permission check, while setDetail only changes the
 * setting when AppUtils.checkSecureSettings passes and otherwise reports NOT_SUPPORTED through the
 * callback.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.MobileDataUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Data roaming enabled.
 */
public class DataRoamingEnabled extends GetSetDMObject
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataRoamingEnabled(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, final CommandResult.ICommandCallback callback) throws Exception            
    {
        // Uncompressed binary record without text encoding, matching the one-byte flags in
        // DataEnabled and DataLimitEnabled.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        final UINT_8 enabled = MobileDataUtils.isDataRoamingEnabled(mContext) ? UINT_8.TRUE : UINT_8.FALSE;
        dataRecord.setData(UINT_8.class, enabled);
        return dataRecord;
    }

    @Override
    protected void setDetail(final short seqNo, final CommandResult.ICommandCallback callback, final DataRecord value) throws Exception
    {
        final UINT_8 enabled = value.getData(UINT_8.class);
        // The write is gated on the secure-settings check rather than the read-phone-state check
        // that DataEnabled uses.
        if (AppUtils.checkSecureSettings(mContext))
        {
            // Any non-zero value enables roaming data; 0 disables it.
            MobileDataUtils.setDataRoamingEnabled(mContext, enabled.getData().byteValue() != 0);
        }
        else
        {
            // A refused write leaves roaming unchanged and completes with NOT_SUPPORTED instead of
            // throwing.
            callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
        }
    }

}
