package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * VoLTE status.
 */
public class VoLteStatus extends GetSetDMObject
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public VoLteStatus(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, final CommandResult.ICommandCallback callback) throws Exception
    {
        // The record is returned without any payload, and no VoLTE state is queried.
        return new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
    }

    @Override
    protected void setDetail(final short seqNo, final CommandResult.ICommandCallback callback, final DataRecord value) throws Exception
    {
        // the requested value is read but not applied
        final UINT_8 enabled = value.getData(UINT_8.class);
    }
}
