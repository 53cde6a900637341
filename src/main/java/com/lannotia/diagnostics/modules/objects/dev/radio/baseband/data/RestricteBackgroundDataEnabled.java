package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.core.utils.BackgroundDataRestrictionUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Restricted background data enabled.
 */
public class RestricteBackgroundDataEnabled extends GetSetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public RestricteBackgroundDataEnabled(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, final CommandResult.ICommandCallback callback) throws Exception
    {
        // The UINT_8 is built directly from the helper's result instead of picking UINT_8.TRUE or
        // UINT_8.FALSE.
        final UINT_8 enabled = new UINT_8(BackgroundDataRestrictionUtils.isRestrictedBackGroundDataEnabled(mContext));
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        dataRecord.setData(UINT_8.class, enabled);
        return dataRecord;
    }

    @Override
    protected void setDetail(final short seqNo, final CommandResult.ICommandCallback callback, final DataRecord value) throws Exception
    {
        final UINT_8 enabled = value.getData(UINT_8.class);
        // No permission check guards this write, unlike DataEnabled and DataRoamingEnabled. Any
        // non-zero value enables the restriction.
        BackgroundDataRestrictionUtils.setRestrictedBackgroundDataEnabled(mContext, enabled.getData().byteValue() != 0);
    }

}
