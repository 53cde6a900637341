/*
 * Reads and writes the mobile data usage limit as a signed 64-bit INT_64 value. getDetail wraps
 * the current limit from MobileDataUtils in a GZip-compressed binary record; setDetail applies the
 * received limit and checks that the value reported back matches the request.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.core.utils.MobileDataUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.INT_64;
import com.lannotia.tools.IToolService;

/**
 * Data limit.
 */
public class DataLimit extends GetSetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataLimit(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, CommandResult.ICommandCallback callback) throws Exception 
    {
        final INT_64 limit = new INT_64();
        limit.setData(MobileDataUtils.getDataLimit(mContext));
        // GZip compression is used here, unlike the one-byte flag records in DataEnabled and
        // DataRoamingEnabled, which are sent uncompressed.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        dataRecord.setData(INT_64.class, limit);
        return dataRecord;
    }

    @Override
    protected void setDetail(final short seqNo, CommandResult.ICommandCallback callback, DataRecord value) throws Exception
    {
        final INT_64 limit = value.getData(INT_64.class);
        final long setLimit = MobileDataUtils.setDataLimit(mContext, limit.getData());
        // setDataLimit returns a limit value; if it differs from the request, for example 5000
        // requested and 4096 returned, the write is treated as failed by throwing.
        if (limit.getData() != setLimit)
        {
            throw new Exception();
        }
    }

}
