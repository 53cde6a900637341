/*
 * Reports and toggles whether the mobile data limit is enforced, as a one-byte UINT_8 flag. Both
 * getDetail and setDetail first require AppUtils.checkDataLimitPrivileged and throw
 * PlatformSignatureException when it fails, so without that privilege neither reading nor writing
 * reaches MobileDataUtils. Unlike DataEnabled, a refused write surfaces as an exception rather
 * than a NOT_SUPPORTED callback.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.core.exceptions.PlatformSignatureException;
import com.lannotia.core.utils.AppUtils;
import com.lannotia.core.utils.MobileDataUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.CommandResult;
import com.lannotia.diagnostics.mgmt.node.GetSetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.UINT_8;
import com.lannotia.tools.IToolService;

/**
 * Data limit enabled.
 */
public class DataLimitEnabled extends GetSetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataLimitEnabled(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    protected DataRecord getDetail(final short seqNo, final CommandResult.ICommandCallback callback) throws Exception 
    {
        // The privilege check runs before any record is built, so a refused read returns no record
        // at all.
        if (!AppUtils.checkDataLimitPrivileged(mContext))
        {
            throw new PlatformSignatureException();
        }

        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        final UINT_8 enabled = MobileDataUtils.isDataLimitEnabled(mContext) ? UINT_8.TRUE : UINT_8.FALSE;
        dataRecord.setData(UINT_8.class, enabled);
        return dataRecord;
    }

    @Override
    protected void setDetail(final short seqNo, final CommandResult.ICommandCallback callback, final DataRecord value) throws Exception
    {
        // The flag is decoded before the privilege check, so decoding happens even when the write
        // is then refused.
        final UINT_8 enabled = value.getData(UINT_8.class);
        if (!AppUtils.checkDataLimitPrivileged(mContext))
        {
            throw new PlatformSignatureException();
        }

        // Any non-zero value enables the limit; 0 disables it.
        MobileDataUtils.setDataLimitEnabled(mContext, enabled.getData().byteValue() != 0);
    }

}
