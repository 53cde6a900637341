/*
 * Read-only value reporting the mobile data connection state as text. getData takes the string
 * from MobileDataUtils.getDataState and wraps it in a STRING_UNICODE inside an uncompressed binary
 * record.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.data;

import com.lannotia.core.utils.MobileDataUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Data state.
 */
public class DataState extends GetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataState(final IToolService toolService, final Node node)
    {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception 
    {
        final STRING_UNICODE state = new STRING_UNICODE();
        state.setData(MobileDataUtils.getDataState(mContext));
        // UTF16LE encoding is declared for this Unicode string, whereas DataTechnology and
        // VoiceTechnology send their strings with no encoding declared and GZip compression
        // instead.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.UTF16LE, DataRecord.DataCompression.None, DataRecord.DataSerialization.Binary);
        dataRecord.setData(STRING_UNICODE.class, state);
        return dataRecord;
    }

}
