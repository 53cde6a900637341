/*
 * Read-only value reporting the current data radio technology as text, taken from
 * TelephonyUtils.getDataTechnology and wrapped in a STRING_UNICODE.
 */
package com.lannotia.diagnostics.modules.objects.dev.radio.baseband.ran;

import com.lannotia.core.utils.TelephonyUtils;
import com.lannotia.diagnostics.messages.data.DataRecord;
import com.lannotia.diagnostics.mgmt.node.GetDMObject;
import com.lannotia.diagnostics.mgmt.node.Node;
import com.lannotia.messages.datatype.STRING_UNICODE;
import com.lannotia.tools.IToolService;

/**
 * Data technology.
 */
public class DataTechnology extends GetDMObject 
{
    /**
     * ctor.
     * @param toolService tool service for this DM object
     * @param node wrapper to the represented node 
     */
    public DataTechnology(IToolService toolService, Node node)
    {
        super(toolService, node);
    }

    @Override
    public DataRecord getData() throws Exception 
    {
        final STRING_UNICODE technology = new STRING_UNICODE();
        technology.setData(TelephonyUtils.getDataTechnology(mContext));
        // The string is sent GZip-compressed with no text encoding declared, unlike DataState,
        // which declares UTF16LE and no compression.
        final DataRecord dataRecord = new DataRecord(DataRecord.DataEncoding.NONE, DataRecord.DataCompression.GZip, DataRecord.DataSerialization.Binary);
        dataRecord.setData(STRING_UNICODE.class, technology);
        return dataRecord;
    }

}
