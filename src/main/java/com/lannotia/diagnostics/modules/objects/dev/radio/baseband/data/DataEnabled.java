/*
 * Exposes the device's mobile data switch as a readable and writable value carried as a single
 * UINT_8. getDetail reports the current state as UINT_8.TRUE or UINT_8.FALSE, and setDetail turns
 * the switch on or off from the received byte. Both paths consult AppUtils.checkReadPhoneState:
 * the read passes its result along to MobileDataUtils, while the write only proceeds when it is
 * true.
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
 * Get/set mobile data enabled.
 */
public class DataEnabled extends GetSetDMObject
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataEnabled(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, final CommandResult.ICommandCallback callback) throws Exception
    {
        // Uncompressed binary record with no text encoding, since the payload is one byte.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        // The permission check result is handed to getDataEnabled as a flag rather than gating the
        // read, as setDetail does.
        final UINT_8 enabled = MobileDataUtils.getDataEnabled(mContext, AppUtils.checkReadPhoneState(mContext)) ? UINT_8.TRUE : UINT_8.FALSE;
        dataRecord.setData(UINT_8.class, enabled);
        return dataRecord;
    }

    @Override
    protected void setDetail(final short seqNo, final CommandResult.ICommandCallback callback, final DataRecord value) throws Exception
    {
        final UINT_8 enabled = value.getData(UINT_8.class);
        if (AppUtils.checkReadPhoneState(mContext))
        {
            // Any non-zero value enables data; 0 disables it.
            MobileDataUtils.setDataEnabled(mContext, enabled.getData().byteValue() != 0);
        }
        else
        {
            // Without the permission the setting is left untouched and the caller is told
            // NOT_SUPPORTED through the callback instead of by an exception.
            callback.onCommandCompleted(seqNo, CommandResult.NOT_SUPPORTED);
        }
    }

}
